/*
 * Computes the device heading from accelerometer and magnetometer readings and reports it to
 * listeners on a fixed timer. init must run before start, because start registers the sensors that
 * init looks up. Sensor events only refresh the stored azimuth. A self-repeating Handler message
 * pushes the latest value to each listener in the list every updateIntervalMs milliseconds, so
 * listeners get periodic samples rather than every event. A single lazily created instance is
 * shared through getInstance.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 罗盘传感器
 */


public class CompassSensor {

    public static final String TAG = "a";

    /**
     * 单例
     */
    private CompassSensor() {

    }

    //回调
    private List<OrientationListener> listeners = new ArrayList<>();

    /**
     * 加速度传感器
     */
    private Sensor accelerometer;
    /**
     * 地磁传感器
     */
    private Sensor magnetometer;

    private SensorManager sensorManager;

    //默认的回调间隔
    private int updateIntervalMs = 500;

    /**
     * 获得到的方位角
     */
    private double azimuth;

    /**
     * The instance is created under the class lock on the first call, and every later call returns
     * that same object.
     */
    public static CompassSensor getInstance() {
        if (instance == null) {
            synchronized (CompassSensor.class) {
                if (instance == null) {
                    instance = new CompassSensor();
                }
            }
        }

        return instance;
    }

    private static CompassSensor instance;


    /**
     * 旋转矩阵
     */
    private float[] rotationMatrix = new float[9];
    /**
     * getOrientation writes the azimuth in radians to slot 0. The other two slots are filled but
     * not read here.
     */
    private float[] orientationValues = new float[3];

    /**
     * 重力加速度
     */
    private float[] gravityValues = null;
    /**
     * Both arrays stay null until their sensor has delivered an event, and updateOrientation does
     * nothing until both are set.
     */
    private float[] geomagneticValues = null;

    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                //加速传感器
                case Sensor.TYPE_ACCELEROMETER:
                    gravityValues = event.values;
                    break;
                //磁场传感器
                case Sensor.TYPE_MAGNETIC_FIELD:
                    geomagneticValues = event.values;
                    break;
                default:
                    // Events from any other sensor type return without recomputing the heading.
                    return;
            }

            updateOrientation();//计算本机方位角
        }
    };

    private void updateOrientation() {
        if (gravityValues != null && geomagneticValues != null) {
            //通过加速度传感器和地磁传感器得到根据地理坐标系的旋转矩阵
            if (SensorManager.getRotationMatrix(rotationMatrix, null, gravityValues, geomagneticValues)) {
                //通过旋转矩阵获取设备的方向，返回的是设备方向的三个角度
                SensorManager.getOrientation(rotationMatrix, orientationValues);
                //azimuth: 手机朝向与正北方向的夹角，单位为弧度。若值为0，则表明正对正北方向。若是90°（及约为1.5706弧度）时是东；若为-90°是西。180°（或-180°）时是南
                azimuth = Math.toDegrees(orientationValues[0]);//将单位转换为度
                // Moves the -180 to 180 range from getOrientation into 0 to 360, so -90 (west)
                // becomes 270.
                if (azimuth < 0) {
                    azimuth += 360.0; //如果是负数转成整数角度得出0--360的方向
                }
                if (azimuth > 360.0) {
                    azimuth = azimuth - 360.0;
                }

            }
        }
    }

    /**
     * 通知到所有监听器上去
     */
    private void notifyListeners() {
        for (OrientationListener listener : listeners) {
            if (listener != null) {
                // Listeners receive the last computed azimuth, which stays 0 until both sensors
                // have reported and a rotation matrix was obtained.
                listener.onOrientationChanged(azimuth);
            }
        }
    }

    /**
     * 初始化
     */
    public void init(Context context, int updateIntervalMs) {
        this.sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);//获取传感器管理类
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);//获取加速度传感器(单位M/S^2)
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);//获取地磁传感器(单位μT)

        // Sets only the delay between listener callbacks, not the sensor sampling rates chosen in
        // start.
        this.updateIntervalMs = updateIntervalMs;
    }

    public void start() {
        // The two sensors register with different rate hints, and neither is tied to
        // updateIntervalMs.
        sensorManager.registerListener(sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(sensorListener, this.magnetometer, SensorManager.SENSOR_DELAY_UI);
        // Starts the notification loop. Each further call to start posts another message and adds
        // a second loop.
        handler.sendEmptyMessage(1000);
    }

    /**
     * No Looper is passed, so the handler binds to the looper of the thread that creates the
     * instance. On Android that thread must have a looper, or construction throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000://事件回调
                    //循环发送自己
                    handler.sendEmptyMessageDelayed(1000, updateIntervalMs);

                    //回调出去
                    notifyListeners();

                    break;

            }
        }
    };

    public double getAzimuth() {
        return azimuth;
    }
}
