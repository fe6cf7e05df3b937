/*
 * Shows a top-anchored, non-cancelable progress dialog that listens on the shared MyObservable
 * while visible and turns DOWNLOAD_MAPTARGET_PROGRESS events into one averaged progress bar value.
 * show() resets the bar and the per-task map and subscribes, and dismiss() unsubscribes. Each
 * event carries a task key and a fractional progress, which calculateOverallProgress merges with
 * the other tasks' last known values.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.widget.ProgressBar;

import com.garretix.waicproject.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;

public class DownloadingDialog extends AppCompatDialog implements Observer{
    private ProgressBar progressBar;
    public static final int MAXPROGRESS=100; //最大值
    /**
     * Keyed by the event key as text, so a null key is stored as "null"; entries persist until the
     * next show().
     */
    private HashMap<String,Float> progressMap=new HashMap<>(); //记录监听的每个下载任务的进度

    public DownloadingDialog(Context context) {
        super(context,R.style.dialog);
    }

    public DownloadingDialog(Context context, int themeResId){
        super(context,themeResId);
    }
    protected DownloadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        setContentView(R.layout.dialog_downloading_layout);
        getWindow().setGravity(Gravity.TOP);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs first because it triggers onCreate on first display, which is what
        // assigns progressBar.
        progressBar.setProgress(0);
        progressMap.clear();

        // Subscribing only while shown means events sent before show() or after dismiss() never
        // reach this dialog.
        MyObservable.getInstance().addObserver(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        MyObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        ObservBean observBean= (ObservBean) arg;
        // MyObservable delivers every event type to all observers, so anything but download
        // progress is ignored here.
        if(observBean.getId()== ObservEnum.DOWNLOAD_MAPTARGET_PROGRESS.getId()){
            // The value must be a Float fraction; multiplying the averaged fraction by 100 below
            // maps 0.0 to 1.0 onto a 0 to 100 bar.
            Float progress= (Float) observBean.getValue();

            //计算下载任务的整体进度
            Float overallProgress=calculateOverallProgress(String.valueOf(observBean.getKey()),progress);
            progressBar.setProgress((int) (overallProgress*100));
        }
    }

    /**
     * 计算下载任务的整体进度
     */
    private Float calculateOverallProgress(String key,Float progress){

        Float overallProgress=0f; //更新后的整体进度
        Float subProgress=0f;  //多个下载任务的每个任务进度值

        //将key对应的进度值存放到Map里面
        if(!progressMap.containsKey(key)){
            // A new key starts at 0 so it counts in the average, then takes its real value in the
            // loop below.
            progressMap.put(key,0.0f);
        }

        //累计全部下载文件的进度值
        Iterator iterator=progressMap.keySet().iterator();
        while (iterator.hasNext()){
            String k= (String) iterator.next();
            subProgress=progressMap.get(k);

            // Only the reporting task's entry is replaced; every other task keeps its stored
            // value. Example: A stored 0.5, new key B reports 0.2, so the sum is 0.7 over 2 tasks,
            // giving 0.35 and a bar value of 35.
            if(k.equals(key)){
                subProgress=progress;
                progressMap.put(key,subProgress); //更新记录进度的Map
            }
            overallProgress+=subProgress;

        }

        //对整体进度进行平均分
        overallProgress/=progressMap.size();
        return overallProgress;
    }
}
