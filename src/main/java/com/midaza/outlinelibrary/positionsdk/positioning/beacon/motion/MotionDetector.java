/*
 * Singleton that reads the default gyroscope and, on each sensor event, decides whether the device
 * is moving by comparing the Euclidean norm of the reading with a threshold. init must run before
 * startWorking, which registers the listener at game rate; without init, startWorking only logs a
 * warning. Each event first forwards the raw values to every callback in the list, then the moving
 * flag. The same check also updates the shared moving field that isMove returns.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.beacon.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动探测器
 */
public class MotionDetector {

    public static final String TAG = "a";
    private SensorManager sensorManager;
    private Sensor sensor;
    private List<MotionCallback> listeners;
    private boolean initialized = false;
    private boolean moving = false;
    /**
     * Compared with the norm of all event values. For example, (0.3, 0.3, 0.2) gives sqrt(0.22) ≈
     * 0.469, which is below 0.48, so the device counts as still.
     */
    private double threshold = 0.48;

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            BeaconLogger.debug(TAG, "onAccuracyChanged: ");
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] values = event.values;
             notifyAcceleration(values);
             // isAboveThreshold updates the moving field as a side effect, so isMove reflects the
             // latest event even when no callback is registered.
             notifyMoveState(isAboveThreshold(values));
        }

        // 传感器向量的模大于等于阈值即视为在运动
        private boolean isAboveThreshold(float[] values) {
            float sum = 0.0f;
            for (float value : values){
                sum += value*value;
            }
            if(Math.sqrt(sum) >= threshold){
                moving = true;
                return true;
            }else{
                moving = false;
                return false;
            }
        }
    };

    private MotionDetector() {
    }


    private static MotionDetector instance;

    /**
     * Lazily creates the one shared detector. The second null check inside the lock stops two
     * threads that both saw null from each building one.
     */
    public static MotionDetector getInstance() {
        if (instance == null) {
            synchronized (MotionDetector.class) {
                if (instance == null) {
                    instance = new MotionDetector();
                }
            }
        }
        return instance;
    }

    private void notifyMoveState(boolean isMove){
        for (MotionCallback callback : listeners){
            if(callback != null) callback.onMoveChanged(isMove);
        }
    }

    private void notifyAcceleration(float[] values) {
        for (MotionCallback callback : listeners) {
            if (callback != null) {
                callback.onAcceleration(values);
            }
        }
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public void init(Context context) {
        BeaconLogger.debug(TAG, "init: ");
        // Each init call replaces the callback list with a new empty one, so any earlier callbacks
        // are dropped.
        listeners = new ArrayList<>();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        initialized = true;
    }

    public void startWorking() {
        if (!initialized) {
            BeaconLogger.warn(TAG, "startWorking: 未初始化，开始工作失败");
            return ;
        }
        BeaconLogger.info(TAG, "startWorking: 开始工作");
        // Registration only happens here; constructing the singleton or calling init alone
        // produces no events.
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public boolean isMove(){
        BeaconLogger.info(TAG,"isMove: " + moving);
        // Before init, reports true whatever the readings, so the device never looks stationary
        // until detection is set up.
        return initialized ? moving : true;
    }
}
