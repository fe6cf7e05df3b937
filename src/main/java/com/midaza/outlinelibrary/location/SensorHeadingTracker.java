/*
 * Listens to the device orientation sensor and passes each reading to a HeadingCallback. start and
 * stop register and unregister the listener, and both do nothing when no such sensor was found.
 * Each event's azimuth is negated and brought into 0–360, and a private heading field is eased
 * toward it. The callback then receives the event with the azimuth brought back into 0–360.
 */
package com.midaza.outlinelibrary.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.animation.AccelerateInterpolator;

public class SensorHeadingTracker {

    private HeadingCallback callback;

    public void setCallback(HeadingCallback callback) {
        this.callback = callback;
    }

    private float heading;

    private Activity activity;

    private SensorManager sensorManager;

    private AccelerateInterpolator interpolator;

    private Sensor orientationSensor;

    private final HeadingSensorListener sensorListener = new HeadingSensorListener();

    /**
     * Adding 720 keeps Java's remainder non-negative for angles down to -720: -30 becomes 690 %
     * 360 = 330.
     */
    private float normalizeAngle(float angle) {

        return (angle + 720f) % 360f;
    }

    public SensorHeadingTracker(Activity context) {

        this.activity = context;

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        interpolator = new AccelerateInterpolator();

        try {

            // The sensor stays null if none exists or the lookup throws, which start and stop
            // check.
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        } catch (Exception e) {

            e.printStackTrace();

        }
    }

    public void start() {

        if (orientationSensor != null) {

            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    public void stop() {

        if (orientationSensor != null) {

            sensorManager.unregisterListener(sensorListener);
        }
    }

    private class HeadingSensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {

            // Events are ignored entirely until a callback is set.
            if (callback == null) {

                return;
            }

            if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

                float head = -1 * event.values[0];

                head = normalizeAngle(head);

                if (heading != head) {

                    float normalizedHeading = head;

                    // Take the shorter way round the circle
                    if (normalizedHeading - heading > 180.0) {

                        normalizedHeading -= 360.0f;

                    } else if (normalizedHeading - heading < -180.0) {

                        normalizedHeading += 360.0f;

                    }
                    float diff = normalizedHeading - heading;
                    float threshold = 1.f;
                    if (Math.abs(diff) > threshold) {
                        diff = diff > 0 ? threshold : -threshold;

                    }
                    // AccelerateInterpolator's default curve is t², so an input of 0.3 becomes
                    // 0.09: a heading of 10 with target 20 moves to 10.9.
                    heading = heading + (normalizedHeading - heading) * interpolator.getInterpolation(Math.abs(diff) > threshold ? 0.4f : 0.3f);
                    heading = normalizeAngle(heading);
                }
                // Negating again undoes the earlier negation: azimuth 30 became 330 and is
                // reported as 30.
                head = normalizeAngle(-1 * head);

                callback.onHeadingChanged(event,head);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        }
    /**
     * Receives the raw sensor event and the angle in degrees, from 0 up to but not including 360.
     */
    public interface HeadingCallback {


        void onHeadingChanged(SensorEvent sensorEvent,double angle);
    }
}
