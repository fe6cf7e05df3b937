/*
 * Registers for three motion sensors and forwards their events to one SensorChangeListener.
 * startAll registers this object for each of those sensors the device has. onSensorChanged copies
 * accelerometer and gyroscope values into one shared SensorInfo and sends it on, and it turns
 * rotation-vector events into a compass heading for onOrientationChange. Callbacks continue until
 * stopAll removes every registration.
 */
package cn.midaza.h5calllibpalmap.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer, gyroscope and rotation vector: readings go to onSensorChange, the heading
 * (degrees, 0..360) to onOrientationChange.
 */
public class DeviceSensor implements SensorEventListener {
    private SensorManager sensorManager;
    private SensorChangeListener listener;
    /**
     * One instance is reused for every event, so the listener always sees the latest of both
     * readings and must copy them if it wants to keep a snapshot.
     */
    private SensorInfo sensorInfo = new SensorInfo();
    private float[] rotationMatrix = new float[9];
    private float[] orientation = new float[3];

    public DeviceSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setSensorChangeListener(SensorChangeListener listener) {
        this.listener = listener;
    }

    public void startAll() {
        // Clearing first keeps one registration per sensor when startAll is called again.
        stopAll();
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR};
        for (int type : types) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            // A sensor the device lacks is skipped, so its case in onSensorChanged never runs.
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    public void stopAll() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events that arrive with no listener set are dropped, but the sensors stay registered.
        if (listener == null) {
            return;
        }
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, sensorInfo.acce, 0, 3);
                listener.onSensorChange(sensorInfo);
                break;
            case Sensor.TYPE_GYROSCOPE:
                System.arraycopy(event.values, 0, sensorInfo.gyro, 0, 3);
                listener.onSensorChange(sensorInfo);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                SensorManager.getOrientation(rotationMatrix, orientation);
                // orientation[0] is the azimuth in radians, from -π to π. In degrees, -90 becomes
                // (-90 + 360) % 360 = 270, and 90 stays 90.
                listener.onOrientationChange((Math.toDegrees(orientation[0]) + 360) % 360);
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface SensorChangeListener {
        void onSensorChange(SensorInfo sensorInfo);

        void onOrientationChange(double yaw);
    }
}
