/*
 * Holds seven package-visible doubles named for a Kalman filter's gain, covariances, noise terms
 * and gain limits, so code in the same package reads and writes them directly. Serializable lets a
 * whole set be saved or sent as one object.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.local.algorithm.kalman;

import java.io.Serializable;

public class KalmanParameter implements Serializable {

    /**
     * Starts at 0 like the covariances and gain limits, so a fresh instance carries no earlier
     * state.
     */
    double kalmanGain = 0;
    /**
     * `forecastCovar`-预测的方差
     */
    double forecastCovar = 0;
    /**
     * `lastCovar`-上次预测的方差
     */
    double lastCovar = 0;
    /**
     * `processNoiseCovar`-过程噪声
     */
    double processNoiseCovar = 0.000001;
    /**
     * `measureNoiseCovar`-测量噪音
     */
    double measureNoiseCovar = 0.1;

    double minGain = 0;
    double optimalGain = 0;


    @Override
    public String toString() {
        return "KalmanParameter{" +
                "kalmanGain=" + kalmanGain +
                ", forecastCovar=" + forecastCovar +
                ", lastCovar=" + lastCovar +
                ", processNoiseCovar=" + processNoiseCovar +
                ", measureNoiseCovar=" + measureNoiseCovar +
                ", minGain=" + minGain +
                ", optimalGain=" + optimalGain +
                '}';
    }


}
