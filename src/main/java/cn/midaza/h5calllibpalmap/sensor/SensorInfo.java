/*
 * Holds the two three-axis readings that DeviceSensor fills in place.
 */
package cn.midaza.h5calllibpalmap.sensor;

import java.util.Locale;

/**
 * The latest accelerometer and gyroscope readings; toString() is a JavaScript object literal.
 */
public class SensorInfo {
    public float[] acce = new float[3];
    public float[] gyro = new float[3];

    @Override
    public String toString() {
        // %f prints six decimals, so 9.81 becomes 9.810000, and Locale.US keeps the decimal point
        // a dot.
        return String.format(Locale.US,
                "{\"acce\":{\"x\":%f,\"y\":%f,\"z\":%f},\"gyro\":{\"x\":%f,\"y\":%f,\"z\":%f}}",
                acce[0], acce[1], acce[2], gyro[0], gyro[1], gyro[2]);
    }
}
