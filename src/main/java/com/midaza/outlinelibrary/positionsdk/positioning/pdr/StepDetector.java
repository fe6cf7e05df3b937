/*
 * Detects walking steps from the accelerometer magnitude and reports each step to a StepListener
 * with a compass-based offset. The constructor registers at game rate and unregister removes the
 * listener. Each reading passes through onSensorValues and onMagnitude, which uses isPeak to track
 * rises, falls, the peak and the valley. A peak counts as a step when at least 250 ms have passed
 * and the peak-to-valley swing lies between the adaptive stepAmplitude and 6. Swings of at least
 * minRise also feed a four-slot window whose average sets the next stepAmplitude.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.pdr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

//步态识别
public class StepDetector {
    /**
     * Static, like the lastAcc fields, so the latest reading from any instance can be read without
     * a reference to it.
     */
    public static double lastMagnitude = 0;
    public static final String TAG = "b";
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * The no-op default lets onStep be called safely even before setListener.
     */
    private StepListener listener = StepListener.NO_OP;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent ev) {
            onSensorValues(ev.values);
        }
    };

    public static float lastAccX = 0;
    public static float lastAccY = 0;
    public static float lastAccZ = 0;
    float[] accelValues = new float[3];

    //步态识别
    double[] window = new double[4];//滑动窗口
    int windowCount = 0; //窗口中已有数据个数
    boolean above = false; //当前是否处于上升
    int aboveCount = 0; //连续上升次数
    int peakRun = 0; //波峰前的连续上升次数

    boolean wasAbove = false; //上一次是否处于上升
    /**
     * Must equal the length of window, because the shifting and averaging index up to windowSize -
     * 1.
     */
    int windowSize = 4; //窗口大小
    double peakValue = 0;
    double valleyValue = 0;
    long lastStepTime = 0;
    long prevStepTime = 0;

    long currentTime = 0;

    double magnitude = 0; //加速度大小
    double prevMagnitude = 0;
    float minRise = 1.3f;
    /**
     * Starting step threshold, which nextAmplitude adapts once the window has filled.
     */
    double stepAmplitude = 2;
    int stepCount = 0;
    int stepCountMark = 0;
    int stepsSinceMark = 0;

    //根据窗口平均振幅计算步伐振幅阈值
    private double amplitudeThresholdFor(double[] dataSet, int size) {
        double sum = 0;
        for (int k = 0; k < size; k++) {
            sum += dataSet[k];
        }
        // The average over four swings picks the tier; for example, {5, 5, 4, 6} averages 5 and
        // yields 2.3.
        double averageSwing = sum / this.windowSize;
        if (averageSwing >= 8.0) {
            return 4.3;
        }
        if (averageSwing >= 7.0 && averageSwing < 8.0) {
            return 3.3;
        }
        if (averageSwing >= 4.0 && averageSwing < 7.0) {
            return 2.3;
        }
        if (averageSwing >= 3.0 && averageSwing < 4.0) {
            return 2.0;
        }
        if (averageSwing < 3.0) {
            return 1.3;
        }

        return 1.3;
    }
    //重置波峰检测状态
    private void resetPeak(){
        above = false;
        peakRun = 0;
        wasAbove = false;
        // Clearing windowCount after every step makes the window refill from slot 0, so the
        // average is only used again after four more swings.
        windowCount = 0;
    }

    private void onMagnitude(double m) {
        // The first reading only seeds the previous value; an exact 0 is also treated as unseeded.
        if (this.prevMagnitude == 0) {
            this.prevMagnitude = m;
            return;
        }

        if (isPeak(m, prevMagnitude)) {
            // Keeps the time of the last accepted peak so both checks below measure the gap from
            // it.
            prevStepTime = lastStepTime;
            currentTime = System.currentTimeMillis();

            // For example, a peak of 12.5 and a valley of 9.8 give a swing of 2.7, which lies
            // within [2, 6], so after 300 ms this counts as a step.
            if (currentTime - prevStepTime >= 250
                    && (peakValue - valleyValue >= stepAmplitude)
                    && peakValue - valleyValue <= 6) {
                lastStepTime = currentTime;
                stepCount += 1;
                stepsSinceMark = stepCount - stepCountMark;
                //处理偏移
                double offsetX = InertialOffset.offsetX();
                double offsetY = InertialOffset.offsetY();
                listener.onStep(stepCount, offsetX, offsetY);
                resetPeak();
            }

            // Also runs after a counted step, so that swing lands in window[0] after the reset. A
            // swing of at least 1.3 that was too small to count still moves lastStepTime, which
            // delays the next step by 250 ms.
            if (currentTime - prevStepTime >= 250
                    && (peakValue - valleyValue >= minRise)) {
                lastStepTime = currentTime;
                // Until the window is full, the current threshold is returned unchanged.
                this.stepAmplitude = nextAmplitude(peakValue - valleyValue);
            }
        }

        this.prevMagnitude = m;
    }

    private void registerSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Registering happens at construction, so events can arrive before setListener; the NO_OP
     * listener absorbs them.
     */
    public StepDetector(Context context) {
        registerSensor(context);
    }

    //停止步态识别，注销传感器监听
    public void unregister() {
        sensorManager.unregisterListener(sensorListener);
    }

    //判断加速度波峰
    private boolean isPeak(double m, double prevMagnitude) {
        // A peak is a change from rising to falling after at least two rises, or after any rise to
        // 20 or more. For the sequence 9, 10, 11, 10.5, the peak is 11. A valley is the previous
        // value at a change from falling to rising.
        wasAbove = above;
        if (m >= prevMagnitude) {
            above = true;
            aboveCount += 1;
        } else {
            // The run length is saved before aboveCount is zeroed so that the peak test can use
            // it.
            peakRun = aboveCount;
            aboveCount = 0;
            above = false;
        }

        if ((!above && wasAbove) && (peakRun >= 2 || prevMagnitude >= 20)) {
            peakValue = prevMagnitude;
            return true;
        }

        if (!wasAbove && above) {
            valleyValue = prevMagnitude;
        }

        return false;
    }

    private double nextAmplitude(double swing) {
        double oldAmplitude = stepAmplitude;

        int tempCount = windowCount;
        // With a full window, the threshold comes from the current contents; then the oldest swing
        // is dropped and the new one appended.
        if (tempCount >= windowSize) {
            oldAmplitude = amplitudeThresholdFor(window, windowSize);
            for (int i = 1; i < windowSize; i++) {
                window[i - 1] = window[i];
            }
            window[windowSize - 1] = swing;
        } else {
            Log.d(TAG, "Peak_Valley_Thread: tempCount " + windowCount);
            window[tempCount] = swing;
            windowCount += 1;
        }

        return oldAmplitude;
    }

    public void setListener(StepListener listener) {
        // A null listener is ignored, so the previous one stays.
        if (listener != null)
            this.listener = listener;
    }

    public interface StepListener {
        StepListener NO_OP = new StepListener() {
            @Override
            public void onStep(int stepCount, double dx, double dy) {

            }
        };

        void onStep(int stepCount, double dx, double dy);
    }

    public void onSensorValues(float[] event_values) {
        // Only the first three values are read, so an event needs at least three.
        accelValues[0] = event_values[0];
        lastAccX = event_values[0];
        accelValues[1] = event_values[1];
        lastAccY = event_values[1];
        accelValues[2] = event_values[2];
        lastAccZ = event_values[2];

        // This includes gravity, so a device at rest reads about 9.8.
        magnitude = Math.sqrt(accelValues[0]*accelValues[0] + accelValues[1]*accelValues[1] + accelValues[2]*accelValues[2]);
        lastMagnitude = magnitude;
        onMagnitude(magnitude);
    }
}
