/*
 * Thread-safe queue that reports two events to a single listener. onEmpty fires when an item is
 * offered while the queue is marked as drained. onTimeout fires when no poll follows a successful
 * poll within the timeout. A Handler on the given Looper carries the timeout message: each
 * successful poll restarts it, a poll that finds nothing cancels it and re-arms onEmpty, and clear
 * drops pending messages and the looper reference. If no listener is set, selfPublish stays true,
 * so the first offer after one is set fires onEmpty.
 */
package navigation.easyar.cn.arnavigationapp_android.common.queue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ManifestBeanQueue extends ConcurrentLinkedQueue {
    public static final String TAG = "ManifestBeanQueue";
    private WeakReference<Looper> looperWeakReference;
    private long timeout = 5000;//单位毫秒
    private Handler handler;
    private final int MSG_TIMEOUT = 0;
    /**
     * True until onEmpty has been sent, and reset only when poll finds the queue empty, so onEmpty
     * fires once per drain.
     */
    private boolean selfPublish = true;

    public ManifestBeanQueue(long timeout, Looper looper) {
        this.timeout = timeout;
        looperWeakReference = new WeakReference<>(looper);
        // The timeout message is handled on the looper's thread, so onTimeout runs there and not
        // on the thread that called poll.
        handler = new Handler(looperWeakReference.get()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        //超时
                        if (queueOperationListener != null) {
                            Log.e(TAG, "超时，队列调用onTimeout回调函数");
                            queueOperationListener.onTimeout();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public boolean offer(Object o) {
        boolean result = super.offer(o);
        if (selfPublish && queueOperationListener != null) {
            //需要刷新
            Log.e(TAG, "队列调用onEmpty回调函数");
            queueOperationListener.onEmpty();
            selfPublish = false;
        }
        return result;
    }

    @Override
    public Object poll() {
        // Cancelling the earlier countdown times only the latest poll; with a timeout of 5000,
        // non-null polls at 0 and 3000 ms give a single onTimeout at 8000 ms if nothing else is
        // polled.
        handler.removeMessages(MSG_TIMEOUT);
        Object packet = super.poll();
        if (packet != null) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_TIMEOUT), timeout);//每次出栈开始心跳计时
        } else {
            selfPublish = true;
        }
        return packet;
    }

    @Override
    public void clear() {
        super.clear();
        // Removing every message stops a pending onTimeout from firing after the queue has been
        // emptied.
        handler.removeCallbacksAndMessages(null);
        looperWeakReference.clear();
    }

    public void setQueueOperationListener(QueueOperationListener queueOperationListener) {
        this.queueOperationListener = queueOperationListener;
    }

    private QueueOperationListener queueOperationListener;

    public interface QueueOperationListener {
        void onTimeout();//清空队列后，这个超时就没有意义

        void onEmpty();
    }
}
