/*
 * Drives indoor positioning from beacon scans and step events and forwards every result to
 * registered listeners. start() begins beacon scanning, and init() builds the step detector,
 * fingerprint locator, data loader, listener list and compass. Each scan goes to one fingerprint
 * locator method, chosen by PositionState.phase and MapFragment.Algorithm. The locator's callbacks
 * turn points into Position objects, and most also feed or reset the PositionTracker singleton.
 * Step events move that tracker by dx and dy. init() must run before any callback or addListener,
 * because it creates the listener list and the locator they use.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.manager;

import android.content.Context;
import android.text.TextUtils;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.outlinelibrary.fragment.MapFragment;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositionListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositioningEngine;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.tracker.PositionTracker;
import com.midaza.outlinelibrary.positionsdk.positioning.pdr.StepDetector;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerCallback;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerDataLoader;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerprintLocator;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;
import com.midaza.outlinelibrary.positionsdk.positioning.orientation.CompassSensor;
import com.midaza.outlinelibrary.utils.PLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 定位管理类
 * 蓝牙、传感器定位、初始定位、绑定监听回调 接口
 */

public class PositioningManager {

    /**
     * Log tag passed to every PLog call in this class.
     */
    public static final String tag = "b";

    /**
     * Created in init(); until then it is null and addListener, removeListener and the notify
     * methods would throw NullPointerException.
     */
    private List<PositioningListener> listeners;
    /**
     * Comes from the BeaconPositioner singleton in start(), so repeated starts reuse the same
     * scanner.
     */
    private PositioningEngine bleScanner;
    private FingerprintLocator fingerprintLocator;
    private FingerDataLoader fingerprintClient;
    private StepDetector stepDetector;

    private Context context;

    /**
     * Last valid non-sensor result; a zero coordinate or empty floor marks it as "no position".
     */
    private Position lastPosition;
    /**
     * Last step-based result, replaced at most once per 400 ms.
     */
    private Position lastSensorPosition;

    private Queue<List<BeaconInfo2>> scanQueue = new LinkedList<List<BeaconInfo2>>();
    private int counter = 0;

    /**
     * Static switch read in onPointUpdated: true resets the tracker origin, false feeds the
     * tracker and reports both raw and tracked points.
     */
    public static boolean triangleMode = true;

    //开始蓝牙扫描
    public void start(Context context) {
        this.context = context;
        // The scanner is initialised and given bleListener before start(), so no scan arrives
        // without a handler.
        bleScanner = BeaconPositioner.getInstance();
        bleScanner.init(context);
        bleScanner.setPositionListener(bleListener);
        bleScanner.start();
    }

    //初始化
    public void init(Context context, int type) {
        PLog.d(context,tag, "init: type "+ type);
        // Unregisters the old detector on re-init so only one detector reports into
        // sensorListener.
        if (stepDetector != null) {
            stepDetector.unregister();
        }
        stepDetector = new StepDetector(context);
        stepDetector.setListener(sensorListener);

        fingerprintLocator = new FingerprintLocator(context);
        fingerprintLocator.setListener(fingerListener);
        fingerprintClient = new FingerDataLoader(context, fingerprintListener);
        // A fresh list, so any listeners added before a repeated init() are dropped.
        listeners = new ArrayList<>();

        // Both start as the zero "no position" value that the notify methods filter on.
        lastPosition = new Position(0, 0, "");
        lastSensorPosition = new Position(0, 0, "");
        CompassSensor.getInstance().init(context, 1);
        CompassSensor.getInstance().start();
    }

    //开始初始定位
    public boolean beginInitialLocate() {
        // Phase 1 routes scans to initial locating, and step events are rejected with error 10012
        // until the phase changes; the result is always true.
        PositionState.phase = 1;
        return true;
    }

    //绑定监听回调
    public void addListener(PositioningListener positioningListener) {
        // Duplicate registrations are ignored, so each listener is called once per result.
        if (!listeners.contains(positioningListener)) {
            listeners.add(positioningListener);
        }
    }

    public void removeListener(PositioningListener positioningListener) {
        if (listeners.contains(positioningListener)) {
            listeners.remove(positioningListener);
        }
    }

    /**
     * Null entries are skipped, so one null listener does not stop the others.
     */
    private void notifyError(int errorCode) {
        for (PositioningListener listener : listeners) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    }

    /**
     * Loaded simple beacon points are handed to the locator; a failed load is ignored.
     */
    private FingerDataLoader.FingerLoadListener fingerprintListener= new FingerDataLoader.FingerLoadListener() {
        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onFingersLoaded(String jsonData) {
            // The fingerprint JSON is only logged here and is not passed to the locator.
            PLog.d(context,tag, "loadFingersDataResult success ");
        }

        @Override
        public void onSimpleBeaconPointsLoaded(String data) {
            fingerprintLocator.setSimpleBeacons(data);
        }

    };

    private PositionListener bleListener = new PositionListener() {
        @Override
        public void onTypeChanged(int type) {
            // A type change is only logged.
            PLog.d(context,tag, "onBleScanError: ");
        }


        // Phase 1 with Algorithm 1 goes to locateByFingerprint, and phase 2 with Algorithm 1 goes
        // to locateAndRecord. Algorithm 0 in either phase breaks out to locateByMapPoints. Any
        // other algorithm or phase drops the scan. For example, phase 2 with Algorithm 0 hits the
        // break and reaches the final call.
        @Override
        public void onBeaconsUpdated(List<BeaconInfo2> beacons) {
            // 1: 初始定位, 2: 继续定位
            if (PositionState.phase == 1) {
                PLog.d(context,tag, "初始定位点");
                switch (MapFragment.Algorithm) {
                    case 0:
                        break;
                    case 1: {
                        fingerprintLocator.locateByFingerprint(beacons);
                        return;
                    }
                    default:
                        return;
                }
            } else if (PositionState.phase == 2) {
                PLog.d(context,tag, "继续定位");
                switch (MapFragment.Algorithm) {
                    case 0:
                        break;
                    case 1: {
                        fingerprintLocator.locateAndRecord(beacons);
                        return;
                    }
                    default:
                        return;
                }
            } else {
                return;
            }

            // Reached only when Algorithm is 0 and the phase is 1 or 2.
            fingerprintLocator.locateByMapPoints(beacons);
        }
    };


    long lastTime = 0;

    private StepDetector.StepListener sensorListener = new StepDetector.StepListener() {
        @Override
        public void onStep(int stepCount, double dx, double dy) {
            // Steps taken during initial locating are not applied to the tracker; listeners get
            // error 10012 instead.
            if (PositionState.phase == 1) {
                notifyError(10012);
                return;
            }
            // The tracker applies the step offset; a null result means no position yet, and
            // nothing is reported.
            Coordinate2 point = PositionTracker.getInstance().moveBy(dx, dy);
            if (point != null) {
                // The floor comes from the static FingerConfig.floorId, not from the step event.
                Position position = new Position(point.getX(), point.getY(), FingerConfig.floorId);
                position.setType("Inertial");
                position.setFloorId(FingerConfig.floorId);
                notifySensorResult(position);
            }
        }
    };

    private FingerCallback fingerListener = new FingerCallback() {

        @Override
        public void onPointUpdated(Bounds originPoint, String floor) {
            // Bounds is used here as a packed result: minX and minY are the point, maxX the score
            // and maxY the trust. A zero coordinate or empty floor is treated as no fix and
            // dropped.
            if (originPoint.getMinX()==0 || originPoint.getMinY()==0 || floor.isEmpty()){
                return;
            }
            // Raw point is reported first as "TriangleNoTrust", then passed through the tracker
            // and reported again as "Triangle" with score and trust.
            if (!triangleMode) {
                Coordinate2 position = new Coordinate2(originPoint.getMinX(), originPoint.getMinY());
                Position trianglePosition = new Position(originPoint.getMinX(), originPoint.getMinY(), floor);
                trianglePosition.setType("TriangleNoTrust");
                notifyResult(trianglePosition);

                PositionTracker posTracker = PositionTracker.getInstance();
                posTracker.updatePosition(position);
                Position pos = new Position(posTracker.getPosition().getX(), posTracker.getPosition().getY(), floor);
                pos.setScore(originPoint.getMaxX());
                pos.setType("Triangle");
                pos.setTrust(originPoint.getMaxY());
                pos.setTriangleNoTrust(new Coordinate(originPoint.getMinX(), originPoint.getMinY()));
                notifyResult(pos);
            } else {
                // In triangle mode the point becomes the tracker's new origin and is reported as
                // "InertialTriangleOrign" with its score and trust.
                Coordinate2 position = new Coordinate2(originPoint.getMinX(), originPoint.getMinY());

                PositionTracker.getInstance().setOrigin(context, position);
                PositionTracker.getInstance().setOrigin(context, position);

                Position pos1 = new Position(position.getX(), position.getY(), floor);
                pos1.setScore(originPoint.getMaxX());
                pos1.setType("InertialTriangleOrign");
                pos1.setTrust(originPoint.getMaxY());
                pos1.setTriangleNoTrust(new Coordinate(originPoint.getMinX(), originPoint.getMinY()));
                notifyResult(pos1);
            }
        }

        @Override
        public void onPointsLoaded(ArrayList<Bounds> list) {
            // The whole list goes to every listener; unlike notifyError, there is no null check
            // here.
            for (PositioningListener listener : listeners) {
                listener.onTenPositionResult(list);
            }
        }

        @Override
        public void onPointLoaded(Bounds originPoint, String floor) {

            // Raw fingerprint point is reported as "FingerNoTrust", then fed to the tracker and
            // reported again as "InertialFinger". There is no zero check here; notifyResult
            // filters invalid points instead.
            Position position = new Position(originPoint.getMinX(), originPoint.getMinY(), floor);
            position.setType("FingerNoTrust");
            notifyResult(position);

            Coordinate2 point = new Coordinate2(position.getX(), position.getY());
            PositionTracker tracker = PositionTracker.getInstance();
            tracker.updatePosition(point);
            Position pos = new Position(tracker.getPosition().getX(), tracker.getPosition().getY(), floor);
            pos.setType("InertialFinger");
            notifyResult(pos);
        }

        @Override
        public void onBeaconsLoaded(Coordinate2 originPoint, String floor) {

            PositionTracker.getInstance().setOrigin(context, originPoint);

            if (originPoint != null) {

                PositionTracker.getInstance().setOrigin(context, originPoint);

                // The loaded point is reported as "InertialFingerOrign" after resetting the
                // tracker origin.
                Position pos1 = new Position(originPoint.getX(), originPoint.getY(), floor);
                pos1.setType("InertialFingerOrign");
                notifyResult(pos1);
            }
        }

    };

    /**
     * A valid result replaces lastPosition. An invalid one keeps the previous result until 5000 ms
     * have passed since its timestamp, then resets it to zero. Listeners are called only while
     * lastPosition is valid. For example, a valid fix at t followed by an invalid one at t+3000
     * re-sends the fix at t. An invalid one at t+6000 clears it and nobody is called.
     */
    private void notifyResult(Position position) {

        PLog.d(context, tag,"NotifyResult: type = " + position.getType() + ", position :" + position.toString());

        if (position == null|| position.getX()==0||position.getY()==0||TextUtils.isEmpty(position.getFloorId())) {
            if (System.currentTimeMillis() - lastPosition.getTimeStamp() > 5000) {
                //超时5秒没有定位之后就恢复初始
                lastPosition = new Position(0, 0, "");
            }
        } else {
            lastPosition = position;
        }
        for (PositioningListener listener : listeners) {
            if (listener != null&& lastPosition.getX()!=0&&lastPosition.getY()!=0&&!TextUtils.isEmpty(lastPosition.getFloorId())) {
                listener.onPositioningResult(lastPosition);
            }
        }
    }

    /**
     * Unlike notifyResult, listeners are called on every step even when lastSensorPosition is
     * zero. A valid step replaces it only if more than 400 ms have passed since its timestamp;
     * otherwise the previous one is re-sent. For example, steps 200 ms and 500 ms after the last
     * accepted one re-send the old position, then replace it.
     */
    private void notifySensorResult(Position position) {
        PLog.d(context,tag, "notifySensorResult:type" + position.getType() + " position " + position.toString());

        long timeOffset = System.currentTimeMillis() - lastSensorPosition.getTimeStamp();
        if (position.getX()!=0&&position.getY()!=0&&!TextUtils.isEmpty(position.getFloorId())) {
            if (timeOffset > 400) {
                lastSensorPosition = position;
            }
        } else {
            if (timeOffset > 5000) {
                lastSensorPosition = new Position(0, 0, "");
            }
        }
        for (PositioningListener listener : listeners) {
            if (listener != null) {
                listener.onPositioningResult(lastSensorPosition);
            }
        }

    }

}
