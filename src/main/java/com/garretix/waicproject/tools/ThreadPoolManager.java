/*
 * Runs background work through two queues. execte puts tasks on an unbounded waiting queue, and a
 * dispatcher loop running inside the pool takes them off and submits them to a ThreadPoolExecutor
 * with a ten-slot bounded queue. When that queue and the maximum thread count are both full, the
 * rejection handler puts the task back on the waiting queue. HANDLER_MAIN is exposed for posting
 * work to the main thread.
 */
package com.garretix.waicproject.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private static final String TAG="alice";

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    /**
     * CPU count minus one, clamped to 2..4. With 8 CPUs, min(7,4)=4 and max(2,4)=4; with 2 CPUs,
     * min(1,4)=1 and max(2,1)=2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    /**
     * With 8 CPUs the pool may grow to 8*2+1 = 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;

    private static final int KEEP_ALIVE_SECONDS = 30;

    public static final Handler HANDLER_MAIN = new Handler(Looper.getMainLooper());

    private static volatile ThreadPoolManager instance;

    private LinkedBlockingQueue taskQuene;

    private Runnable runable;

    private RejectedExecutionHandler handler;

    private final ThreadPoolExecutor threadPoolExecutor;

    private ThreadPoolManager() {
        taskQuene = new LinkedBlockingQueue();
        // Moves queued tasks into the pool, one at a time
        runable = new Runnable() {
            @Override
            public void run() {
                // This loop never returns, so it permanently holds one pool thread, leaving one
                // thread fewer for submitted tasks.
                while (true) {
                    Runnable futrueTask = null;
                    try {
                        Log.i(TAG, "等待队列     " + taskQuene.size());
                        // take() blocks until a task arrives; if interrupted, the task stays null
                        // and the loop logs it and waits again.
                        futrueTask = (Runnable) taskQuene.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (futrueTask != null) {
                        threadPoolExecutor.execute(futrueTask);
                    } else {
                        Log.i(TAG, "futrueTask 为空");
                    }
                    Log.i(TAG, "线程池大小      " + threadPoolExecutor.getPoolSize());
                }
            }
        };
        // Rejected tasks go back into the waiting queue
        handler = new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    // The waiting queue has no capacity bound, so put does not block here, and the
                    // task is dispatched again on a later pass of the loop.
                    taskQuene.put(r);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), handler);
        // Submitted first, so the dispatcher takes the first core thread before any other task.
        threadPoolExecutor.execute(runable);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only enqueues; the task runs once the dispatcher hands it to the executor, and remove can
     * reach it only after that handoff.
     */
    public void execte(Runnable runnable) throws InterruptedException {
        taskQuene.put(runnable);
    }

    public void remove(Runnable runnable) {
        if (threadPoolExecutor!=null) {
            threadPoolExecutor.remove(runnable);
        }
    }
}
