/*
 * Acts as a short timed screen: after 2000 ms it starts IndoorHomeActivity and finishes. While
 * open, it observes the shared MyObservable and logs the string value of OBSERVABLE_TEST events.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.garretix.waicproject.R;

import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;

public class IndoorTestActivity extends AppCompatActivity implements Observer {
    public static final String TAG = "IndoorTestActivity";
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_test);
        MyObservable.getInstance().addObserver(this);

        // The handler is bound to the main looper, so the posted runnable already runs on the UI
        // thread and the nested runOnUiThread executes at once.
        handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "时间:" + System.currentTimeMillis());
                        Intent intent = new Intent(IndoorTestActivity.this, IndoorHomeActivity.class);
                        IndoorTestActivity.this.startActivity(intent);
                        finish();
                    }
                });

            }
        }, 2000);

    }

    @Override
    public void update(Observable o, Object arg) {
        // The cast to a String bean is unchecked; only OBSERVABLE_TEST values are read as String.
        ObservBean<String> observBean = (ObservBean<String>) arg;
        if ((observBean.getId() == ObservEnum.OBSERVABLE_TEST.getId())) {
            Log.e(TAG, observBean.getValue());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyObservable.getInstance().deleteObserver(this);
        // Clears the pending 2-second hop, so leaving early does not start IndoorHomeActivity from
        // a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

}
