/*
 * Wraps the position SDK's manager as one shared instance that turns its raw results into scored
 * locations for the app. start initialises the SDK, registers a Bluetooth state receiver and adds
 * the internal listener; stop removes the listener and unregisters the receiver. Each SDK result
 * goes through that listener, which filters it and scores it against state kept from earlier
 * results (trust, inertial anchor, last coordinate). It then hands a LocationBean to the location
 * listener and passes the raw Position to the PositionCallback. Bluetooth turning on restarts the
 * SDK's initial locate, and setLocationListener must be called before any scored location is
 * delivered.
 */
package com.midaza.outlinelibrary.location;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.outlinelibrary.bean.LocationBean;
import com.midaza.outlinelibrary.callback.OnLocationGetListener;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.manager.PositionState;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;
import com.midaza.outlinelibrary.positionsdk.positioning.tracker.PositionTracker;
import com.midaza.outlinelibrary.utils.PLog;

import java.util.ArrayList;

public class PositioningManager {
    public static final String TAG = "a";
    public static boolean positioningFlag;
    private static PositioningManager instance;
    private int positioningMode = 2;
    public static boolean enabled;
    /**
     * SDK-level manager that shares this class's simple name, hence the fully qualified type.
     */
    public com.midaza.outlinelibrary.positionsdk.positioning.manager.PositioningManager positionSdk = new com.midaza.outlinelibrary.positionsdk.positioning.manager.PositioningManager();
    private Position lastPosition = null;
    /**
     * Starts as the no-op EMPTY callback so results can be forwarded without a null check;
     * setCallback ignores null to keep that true.
     */
    private PositionCallback resultCallback = PositionCallback.EMPTY;
    /**
     * Reference point for scoring Inertial results, taken from the last triangle result; it is (0,
     * 0) when that result carried none.
     */
    private Coordinate inertialAnchor = new Coordinate(0.0D, 0.0D);
    /**
     * Position of the last scored result; non-inertial results earn a bonus for staying close to
     * it.
     */
    private Coordinate lastCoordinate = new Coordinate(0.0D, 0.0D);
    /**
     * Trust of the most recent Triangle or InertialTriangleOrign result, 0 until one arrives; it
     * scales every distance bonus.
     */
    private double trust;
    private double lastScore;

    // Score bonus for the given distance; 0 beyond 10
    private double distanceWeight(double distance) {
        double weight = 0.0D;
        // For example, a distance of 2.5 falls in the (2, 3] band and yields 56, while 12 yields
        // 0.
        if (distance < 1.0D) {
            weight = 70.0D;
        } else if (1.0D < distance && distance <= 2.0D) {
            weight = 63.0D;
        } else if (2.0D < distance && distance <= 3.0D) {
            weight = 56.0D;
        } else if (3.0D < distance && distance <= 5.0D) {
            weight = 35.0D;
        } else if (5.0D < distance && distance <= 8.0D) {
            weight = 21.0D;
        } else if (8.0D < distance && distance <= 10.0D) {
            weight = 14.0D;
        }

        return weight;
    }

    private PositioningManager() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static PositioningManager getInstance() {
        if (instance == null) {
            instance = new PositioningManager();
        }

        return instance;
    }

    /**
     * Euclidean distance in the positions' own units: (0, 0) to (3, 4) gives 5.
     */
    public double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2.0D) + Math.pow(y1 - y2, 2.0D));
    }

    /**
     * Same bands as distanceWeight, but always 0 while no triangle result has set trust.
     */
    private double distanceWeightIfTrusted(double distance) {
        double weight = 0.0D;
        if (this.trust != 0.0D) {
            if (distance < 1.0D) {
                weight = 70.0D;
            } else if (1.0D < distance && distance <= 2.0D) {
                weight = 63.0D;
            } else if (2.0D < distance && distance <= 3.0D) {
                weight = 56.0D;
            } else if (3.0D < distance && distance <= 5.0D) {
                weight = 35.0D;
            } else if (5.0D < distance && distance <= 8.0D) {
                weight = 21.0D;
            } else if (8.0D < distance && distance <= 10.0D) {
                weight = 14.0D;
            }
        }

        return weight;
    }

    public void setPositioningMode(int mode) {
        this.positioningMode = mode;
    }

    /**
     * The receiver must be created before registration, since registerBluetoothReceiver registers
     * whatever the field holds.
     */
    public void start(Context context) {
        this.positionSdk.init(context, 2);
        this.bluetoothReceiver = new BluetoothStateReceiver();
        this.registerBluetoothReceiver(context);
        this.positionSdk.addListener(this.positioningListener);
    }

    public void setCallback(PositionCallback callback) {
        if (callback != null) {
            this.resultCallback = callback;
        }

    }

    public void setLocationListener(OnLocationGetListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * Also triggered by the Bluetooth receiver when the adapter reports STATE_ON.
     */
    public void restartScan() {
        this.positionSdk.beginInitialLocate();
    }

    public void resumePositioning(Context context) {
        this.positionSdk.start(context);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * for instance on stop without start; that case is only logged.
     */
    public void stop(Context context) {
        this.positionSdk.removeListener(this.positioningListener);
        try {
            context.unregisterReceiver(this.bluetoothReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Receiver Not Register");
        }
    }

    private class BluetoothStateReceiver extends BroadcastReceiver {
        private BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PLog.d(TAG, "onReceive: " + action);
            if (TextUtils.equals(action, "android.bluetooth.adapter.action.STATE_CHANGED")) {
                // A missing state extra defaults to Integer.MIN_VALUE, which matches no case and
                // is ignored.
                switch (intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE)) {
                    case BluetoothAdapter.STATE_OFF:
                        PLog.d(TAG, "STATE_OFF 手机蓝牙关闭,此时停止扫描即可，但是状态不要转换  开关 ");
                        // Bluetooth off only drops pending scans and leaves the positioning phase
                        // unchanged. Bluetooth on (STATE_ON) starts the initial locate again.
                        PositionState.pendingScans.clear();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        PLog.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        PLog.d(TAG, "STATE_ON 手机蓝牙开启，此时重新开始扫描  开关 ");
                        PositioningManager.this.restartScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        PLog.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                }
            }

        }
    }

    private PositioningListener positioningListener = new PositioningListener() {
        @Override
        public void onPositioningResult(Position position) {
            if (position != null) {
                // Drops results with a zero coordinate on either axis or with no floor id.
                if (position.getX() != 0.0D && position.getY() != 0.0D && !TextUtils.isEmpty(position.getFloorId())) {
                    // Accepts results on the beacon positioner's current floor, and Triangle or
                    // InertialTriangleOrign results on any floor.
                    if (position.getFloorId().equals(BeaconPositioner.getInstance().floorId) || position.getType().equals("Triangle") || position.getType().equals("InertialTriangleOrign")) {
                        // The first accepted result moves the shared phase from 1 to 2.
                        if (PositionState.phase == 1) {
                            PositionState.phase = 2;
                        }

                        // Scored delivery needs an active tracker (or an InertialTriangleOrign
                        // result), a location listener, and a type other than TriangleNoTrust.
                        if ((PositionTracker.getInstance().isActive() || position.getType().equals("InertialTriangleOrign")) && PositioningManager.this.locationListener != null && !position.getType().equalsIgnoreCase("TriangleNoTrust")) {
                            double positionScore;
                            LocationBean locationBean = new LocationBean();
                            locationBean.setX(position.getX());
                            locationBean.setY(position.getY());
                            locationBean.setFloor(position.getFloorId());
                            // InertialTriangleOrign uses its own trust: score 20 with trust 0.5
                            // gives 20 + 70 × 0.5 = 55. Inertial results are weighed by distance
                            // from inertialAnchor and other results by distance from
                            // lastCoordinate, both scaled by the stored trust. For example, anchor
                            // (10, 10) and position (13, 14) are 5 apart, giving weight 35, so
                            // trust 0.8 adds 28.
                            if (position.getType().equals("InertialTriangleOrign")) {
                                positionScore = position.getScore() + 70.0D * position.getTrust();
                            } else {
                                double distance;
                                if (position.getType().equals("Inertial")) {
                                    distance = PositioningManager.this.distance(position.getX(), position.getY(), PositioningManager.this.inertialAnchor.x, PositioningManager.this.inertialAnchor.y);
                                    positionScore = position.getScore() + PositioningManager.this.distanceWeight(distance) * PositioningManager.this.trust;
                                } else {
                                    distance = PositioningManager.this.distance(position.getX(), position.getY(), PositioningManager.this.lastCoordinate.x, PositioningManager.this.lastCoordinate.y);
                                    positionScore = position.getScore() + PositioningManager.this.distanceWeightIfTrusted(distance) * PositioningManager.this.trust;
                                }
                            }

                            locationBean.setScore(positionScore);
                            PositioningManager.this.locationListener.locationGetListener(locationBean);
                            // Clears the SDK's static triangle-mode flag after each delivered
                            // location.
                            com.midaza.outlinelibrary.positionsdk.positioning.manager.PositioningManager.triangleMode = false;
                            // Trust and anchor are refreshed only after scoring, so a Triangle
                            // result is scored with the trust left by the previous triangle
                            // result.
                            if (position.getType().equalsIgnoreCase("Triangle") || position.getType().equalsIgnoreCase("InertialTriangleOrign")) {
                                PositioningManager.this.trust = position.getTrust();
                                PositioningManager.this.lastScore = position.getScore();
                                if (position.getTriangleNoTrust() != null) {
                                    PositioningManager.this.inertialAnchor = new Coordinate(position.getTriangleNoTrust().x, position.getTriangleNoTrust().y);
                                } else {
                                    PositioningManager.this.inertialAnchor = new Coordinate(0.0D, 0.0D);
                                }
                            }

                            // Updated for every delivered result so the next non-inertial result
                            // is measured from this one.
                            PositioningManager.this.lastCoordinate = new Coordinate(position.getX(), position.getY());
                            Log.i("cpcp", "score:" + position.getScore());
                        }

                        // The raw callback has a looser gate than the scored listener:
                        // keepPreviousBeacons alone is enough, and TriangleNoTrust results can
                        // pass here.
                        if (PositionTracker.getInstance().isActive() || position.getType().equals("InertialTriangleOrign") || BeaconPositioner.keepPreviousBeacons) {
                            PositioningManager.this.resultCallback.onPosition(position);
                            PositioningManager.this.lastPosition = position;
                        }
                    }
                }
            }
        }

        @Override
        public void onError(int errorCode) {
            PositioningManager.this.resultCallback.onError(errorCode);
        }

        @Override
        public void onTenPositionResult(ArrayList<Bounds> tenPositionResult) {
            // Forwards the SDK's list of bounds unchanged.
            PositioningManager.this.resultCallback.onTenPositions(tenPositionResult);
        }
    };
    private BluetoothStateReceiver bluetoothReceiver;
    private OnLocationGetListener locationListener;

    private void registerBluetoothReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        // Same action string that onReceive checks.
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        context.registerReceiver(this.bluetoothReceiver, filter);
    }

    /**
     * Receives the raw Position results, lists of Bounds and SDK error codes forwarded by the
     * internal listener.
     */
    public interface PositionCallback {
        PositioningManager.PositionCallback EMPTY = new PositioningManager.PositionCallback() {
            @Override
            public void onTenPositions(ArrayList<Bounds> tenPositionResult) {
            }

            @Override
            public void onPosition(Position position) {
            }

            @Override
            public void onError(int errorCode) {
            }
        };

        void onTenPositions(ArrayList<Bounds> tenPositionResult);

        void onPosition(Position position);

        void onError(int errorCode);
    }
}
