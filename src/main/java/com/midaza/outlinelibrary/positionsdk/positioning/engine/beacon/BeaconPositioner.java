/*
 * Ranges beacons through the AltBeacon BeaconManager, turns each ranging result into BeaconInfo2
 * records, estimates the current floor and fans results out to several listeners. Calls must run
 * in order: init(context) stores the context and builds the manager and region, start() binds the
 * service, and onBeaconServiceConnect then registers this object and starts ranging. Each
 * didRangeBeaconsInRegion call filters by major according to PostionInit.type, buffers scans in
 * short histories, runs estimateFloor and notifies the ScanListener and, through dispatchBeacons,
 * the PositionListener. stop() and release() unbind and reset the shared static PositionState.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import com.midaza.outlinelibrary.callback.OnFloorGetListener;
import com.midaza.outlinelibrary.callback.OnLocationError;
import com.midaza.outlinelibrary.fragment.MapFragment;
import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositionListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositioningEngine;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.manager.PositionState;
import com.midaza.outlinelibrary.positionsdk.positioning.options.BeaconScanOptions;
import com.midaza.outlinelibrary.utils.PLog;
import com.midaza.outlinelibrary.utils.PostionInit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @hide
 */
public class BeaconPositioner implements BeaconConsumer, RangeNotifier, PositioningEngine {

    public static final String TAG = "a";

    /**
     * Static and shared by every instance; estimateFloor notifies these together with the instance
     * listener whenever it reports a floor.
     */
    public static ScanListener globalFloorListener;
    public static OnFloorGetListener floorGetListener;
    private Context context;
    private OnLocationError locationErrorListener;

    public static boolean scanEnabled = true;

    private static BeaconPositioner instance = null;


    private Region region;

    private ScanListener listener;

    private PositionListener positionListener;

    // 过滤参数
    final String proximityUuid = "AB8190D5-D11E-4941-ACC4-42F30510B408";
    final String defaultUuid = "AB8190D5-D11E-4941-ACC4-42F30510B408";

    final String beaconLayout = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25";
    String uuidKey = "uuid";
    String majorKey = "major";
    String minorKey = "minor";
    long scanPeriod = 1000;
    final String rangingUniqueId = "exampleRangingUniqueId";

    private BeaconManager beaconManager = null;

    private ArrayList<BeaconInfo2> currentBeacons = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When true, the previous scan's beacons are added to each callback's filteredBeacons, so a
     * beacon seen in both scans appears twice and carries two weights in estimateFloor.
     */
    public static boolean keepPreviousBeacons = true;
    public static boolean filterEnabled = true;
    /**
     * Counts ScanListener callbacks made while notifyEnabled is true; only the first
     * MapFragment.RESOUNT_COUNT of them deliver uniqueBeacons.
     */
    public int callbackCount = 0;
    public boolean notifyEnabled = false;

    /**
     * previousBeacons is the last scan that passed warm-up; filteredBeacons is previous plus
     * current, rebuilt on each non-empty callback and used for the floor vote and later
     * dispatches.
     */
    private ArrayList<BeaconInfo2> previousBeacons = new ArrayList<>();
    private ArrayList<BeaconInfo2> filteredBeacons = new ArrayList<>();
    /**
     * Sliding window of at most seven raw floor picks used for the majority vote in estimateFloor.
     */
    private ArrayList<String> floorHistory = new ArrayList<>();
    /**
     * Up to four recent scans, merged by minor into mergedBeacons; that merged list is dispatched
     * only on the first scan past warm-up.
     */
    private ArrayList<ArrayList<BeaconInfo2>> scanHistory = new ArrayList<>();
    private ArrayList<BeaconInfo2> mergedBeacons = new ArrayList<>();
    private boolean firstScan = true;
    public static int lastBeaconCount = 0;
    private int scanCount = 0;

    ArrayList<BeaconInfo2> uniqueBeacons = new ArrayList<>();
    /**
     * recentScans holds the last MapFragment.RESOUNT_COUNT sorted scans; uniqueBeacons is their
     * union with one entry per major/minor pair, newest reading first.
     */
    ArrayList<ArrayList<BeaconInfo2>> recentScans = new ArrayList<>();

    /**
     * Last smoothed floor key reported to listeners; null until estimateFloor first finds a mapped
     * minor.
     */
    public String floorId;

    /**
     * 单例
     *
     * @return 实例
     */
    public static BeaconPositioner getInstance() {
        // Lazily creates one shared instance with double-checked locking; the public constructor
        // still allows separate instances, which share only the static fields.
        if (instance == null) {
            synchronized (BeaconPositioner.class) {
                if (instance == null) {
                    instance = new BeaconPositioner();
                }
            }
        }

        return instance;
    }

    public BeaconPositioner() {
    }

    /**
     * Picks a key from MidazaPositioning.buidBeacons, looked up by minor as a string, for the
     * current beacons. It smooths the pick with a vote over recent picks and notifies all three
     * listeners.
     */
    private void estimateFloor() {

        // Returns without notifying when the map is null or empty, so floorId keeps its last
        // value.
        HashMap<String, String> buidMap = MidazaPositioning.buidBeacons;
        if (buidMap==null||buidMap!=null&&buidMap.keySet().size()==0){
            return;
        }

        HashMap<String, ArrayList<Double>> floorBeacons = new HashMap<>();

        // Inverse-RSSI weights normalised over all filtered beacons, including ones with no mapped
        // key. Example: RSSI −50 and −100 give 1/50=0.02 and 1/100=0.01, sum 0.03, so weights
        // 0.667 and 0.333.
        double sum = 0;

        for (int k = 0; k < filteredBeacons.size(); k++) {
            double r = Math.abs(filteredBeacons.get(k).getRssi());
            sum += 1 / r;
        }

        for (int i = 0; i < filteredBeacons.size(); i++) {
            // Looks the key up by the minor as a decimal string; beacons whose minor is absent
            // from the map add to sum but join no group.
            String key = filteredBeacons.get(i).getMinor() + "";
            double rssi = Math.abs(filteredBeacons.get(i).getRssi());
            double weight = (1 / rssi) / sum;
            String buid = buidMap.get(key);
            if (buid!=null){
                ArrayList<Double> list = floorBeacons.get(buid);
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(weight);
                floorBeacons.put(buid, list);
            }
        }

        String floor = null;
        double maxWeight = 0;

        // Picks the key with the highest mean weight, not the highest total: a key with one weight
        // 0.5 (mean 0.5) beats one with 0.3 and 0.2 (mean 0.25). On a tie the first key in HashMap
        // order wins because the comparison is strict.
        for (String key : floorBeacons.keySet()) {
            double weightSum = 0;
            for (int i = 0; i < floorBeacons.get(key).size(); i++) {
                weightSum += floorBeacons.get(key).get(i);
            }

            double weightMean = weightSum / floorBeacons.get(key).size();

            if (weightMean > maxWeight) {
                maxWeight = weightMean;
                floor = key;
            }

        }

        if (floor != null) {

            String newFloor = null;

            // The first pick is adopted directly and reported; later picks go through the
            // seven-entry vote.
            if (floorHistory.size() == 0) {
                floorId = floor;
                floorHistory.add(floor);
            } else {
                // Dropping the oldest entry before adding keeps the window at seven. Example:
                // picks A,A,B,A,B,B,B give A=3 and B=4, so B is chosen.
                if (floorHistory.size() >= 7) {
                    floorHistory.remove(0);
                }
                floorHistory.add(floor);

                HashMap<String, Integer> buildCount = new HashMap<>();
                for (int i = 0; i < floorHistory.size(); i++) {
                    if (buildCount.get(floorHistory.get(i)) == null) {
                        buildCount.put(floorHistory.get(i), 1);
                    } else {
                        buildCount.put(floorHistory.get(i), buildCount.get(floorHistory.get(i)) + 1);
                    }
                }

                // Highest count wins; ties are decided by HashMap iteration order since only a
                // strictly larger count replaces the current choice.
                int max = 0;

                for (String key : buildCount.keySet()) {
                    int count = buildCount.get(key);

                    if (count > max) {
                        max = count;
                        newFloor = key;
                    }
                }


                // No listener is notified when the voted key matches the current floorId, so
                // callbacks fire only on the first pick and on changes.
                if (newFloor != null && floorId == newFloor) {
                    return;
                }

                floorId = newFloor;
            }

            if (listener != null) {
                this.listener.onFloorIdGetListener(floorId);
            }
            if (globalFloorListener != null) {
                globalFloorListener.onFloorIdGetListener(floorId);
            }
            if (floorGetListener != null) {
                floorGetListener.floorGetListener(floorId);
            }
        }
    }

    /**
     * Creates the manager on first use with a parser for beaconLayout and a 1000 ms foreground
     * scan period; it needs context, so init must run before this, stop or release.
     */
    private BeaconManager getBeaconManager() {
        if (beaconManager == null) {
            // 创建 新 Beacon 管理实例
            beaconManager = BeaconManager.getInstanceForApplication(context.getApplicationContext());
            beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(beaconLayout));
            beaconManager.setForegroundScanPeriod(this.scanPeriod);
        }
        return beaconManager;
    }

    /**
     * Writes the static field, so the listener applies to every instance.
     */
    public void setFloorGetListener(OnFloorGetListener floorGetListener) {
        this.floorGetListener = floorGetListener;
    }

    public void setLocationErrorListener(OnLocationError errorListener) {
        this.locationErrorListener = errorListener;
    }

    /**
     * 设置扫描结果监听器
     *
     * @param listener 监听器
     */
    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPositionListener(PositionListener listener) {
        positionListener = listener;
    }

    @Override
    public void setOptions(BeaconScanOptions options) {
    }

    /**
     * Forwards only while PositionState.phase is 1 or 2; any other phase, including the 0 set by
     * stop, drops the list.
     */
    void dispatchBeacons(List<BeaconInfo2> beacons) {
        switch (PositionState.phase) {
            case 1:
                if (positionListener != null) {
                    positionListener.onBeaconsUpdated(beacons);
                }
                break;
            case 2:
                if (positionListener != null) {
                    positionListener.onBeaconsUpdated(beacons);
                }
                break;
        }
    }

    /**
     * Uses the beaconManager field directly, which stays null until init has run getBeaconManager.
     * Ranging begins only when the service connects and onBeaconServiceConnect runs.
     */
    @Override
    public boolean start() {
        // 控制Beacon管理开启- 绑定Beacon服务
        beaconManager.bind(this);
        return true;
    }

    @Override
    public boolean init(Context context) {
        this.context = context;
        getBeaconManager();
        // 创建Beacon的感应域
        this.region = new Region(rangingUniqueId, Identifier.parse(proximityUuid), null, null);
        return false;
    }

    @Override
    public boolean stop() {
        // Clears the current scan and resets the shared PositionState before unbinding, so
        // dispatchBeacons stays silent afterwards; filters, histories and floor state are kept for
        // a later start.
        currentBeacons.clear();

        PositionState.phase = 0;
        PositionState.pendingScans.clear();

        try {
            if (getBeaconManager().isBound(this)) {
                // 停止Beacon感应
                getBeaconManager().stopRangingBeaconsInRegion(region);
                // 移除定位接口
                getBeaconManager().removeRangeNotifier(this);
                // 感应域绑定解除
                getBeaconManager().unbind(this);
            }
            // Returns true also when the manager was not bound.
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int i) {
        // BeaconConsumer callback through which the manager binds its service using this object's
        // context.
        return context.bindService(intent, serviceConnection, i);
    }

    @Override
    public boolean release() {
        return stop();
    }

    public OnLocationError getLocationErrorListener() {
        return this.locationErrorListener;
    }

    /**
     * 处理每次扫描到的Beacon
     *
     * @param iBeacons 扫描到的Beacon
     * @param region 感应域
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> iBeacons, Region region) {

        HashMap<String, String> buildBeacons = MidazaPositioning.buidBeacons;

        List<Beacon> beaconList = new ArrayList<>(iBeacons);


        new ArrayList<>(BeaconTracker.getInstance(context).getTrackedBeacons());


        PLog.d(TAG, "TrackedBeacon:" + beaconList.size());

        // A fresh list per callback, so lists already stored in the histories are never cleared by
        // later scans.
        currentBeacons = new ArrayList<>();


        for (int i = 0; i < beaconList.size(); i++) {
            Beacon temp = beaconList.get(i);

            BeaconInfo2 info = new BeaconInfo2();

            info.setMajor(temp.getId2().toInt());
            info.setMinor(temp.getId3().toInt());
            info.setProximityUuid(temp.getId1().toString().toUpperCase());
            info.setRssi(temp.getRssi());
            info.setFlags(temp.getTxPower());


            // Distance estimate 10^((|RSSI|−59)/20): RSSI −79 gives 10^1 = 10, RSSI −59 gives 1.
            info.setDistance(Math.pow(10, (Math.abs(info.getRssi()) - 59) / 20.0));

            // Tags the beacon with the key mapped to its minor, from the same map estimateFloor
            // uses.
            String building = buildBeacons.get(info.getMinor() + "");
            if (building != null) {
                info.setExtra(building);
            }

            // Only beacons whose major matches the value selected by PostionInit.type are kept;
            // any other type keeps none, and the callback then returns before touching any state.
            switch (PostionInit.type) {
                case 0:
                    if (info.getMajor() == 0x2746) {
                        currentBeacons.add(info);
                    }
                    break;
                case 1:
                    if (info.getMajor() == 0x2747) {
                        currentBeacons.add(info);
                    }
                    break;
            }


            PLog.d(TAG, "Major = " + info.getMajor() + ", Minor = " + info.getMinor() + ", ProximityUUID = " + info.getProximityUuid()
                    + ", RSSI = " + info.getRssi() + ",Distance = " + info.getDistance());

        }

        // An empty scan changes nothing: histories, warm-up count and listeners are all skipped.
        if (currentBeacons.size() == 0) {
            return;
        }

        filteredBeacons.clear();

        if (keepPreviousBeacons) {
            filteredBeacons.addAll(previousBeacons);
        }

        filteredBeacons.addAll(currentBeacons);


        // Removing only when the size exceeds three lets the history reach four scans.
        if (scanHistory.size() > 3) {
            scanHistory.remove(0);
        }
        scanHistory.add(currentBeacons);

        scanCount++;

        // Warm-up: the history grows by one per non-empty scan, so the first two return here after
        // updating filteredBeacons and scanHistory, and the third passes; previousBeacons is not
        // updated during warm-up.
        if (scanHistory.size() < 3 && scanCount <= 5) {
            return;
        }

        mergedBeacons.clear();

        // Merges the history oldest to newest by minor alone; a later reading's RSSI overwrites
        // the stored entry, and because entries are the scan objects themselves, that setRssi also
        // changes the entry inside the older scan list.
        for (int i = 0; i < scanHistory.size(); i++) {
            ArrayList<BeaconInfo2> tempArray = scanHistory.get(i);
            for (int j = 0; j < tempArray.size(); j++) {
                BeaconInfo2 temp = tempArray.get(j);
                boolean flag = false;
                for (int k = 0; k < mergedBeacons.size(); k++) {
                    BeaconInfo2 tempInfo = mergedBeacons.get(k);
                    if (tempInfo.getMinor() == temp.getMinor()) {
                        mergedBeacons.get(k).setRssi(temp.getRssi());
                        flag = true;
                    }
                }

                if (!flag) {
                    mergedBeacons.add(temp);
                }
            }
        }

        // previousBeacons refers to the same list that is sorted next, so it is seen sorted too.
        previousBeacons = currentBeacons;
        lastBeaconCount = previousBeacons.size();

        // Sorts the current scan by RSSI, strongest first (−60 before −75); the same list is
        // stored in scanHistory, previousBeacons, recentScans and PositionState.pendingScans.
        Collections.sort(currentBeacons, new Comparator<BeaconInfo2>() {
            @Override
            public int compare(BeaconInfo2 o1, BeaconInfo2 o2) {
                if (o1!=null&&o2!=null){
                    return o2.getRssi() - o1.getRssi();
                }else {
                    return 0;
                }
            }
        });

        if (recentScans.size() == MapFragment.RESOUNT_COUNT) {
            recentScans.remove(0);
        }
        recentScans.add(currentBeacons);

        estimateFloor();


        uniqueBeacons.clear();

        // Walks recentScans newest first and keeps the first entry per major/minor pair, so each
        // beacon's newest reading wins.
        for (int i = recentScans.size() - 1; i >= 0; i--) {
            ArrayList<BeaconInfo2> tempArray = recentScans.get(i);
            for (int j = 0; j < tempArray.size(); j++) {

                BeaconInfo2 temp = tempArray.get(j);

                boolean flag = false;
                for (int k = 0; k < uniqueBeacons.size(); k++) {
                    BeaconInfo2 tempInfo = uniqueBeacons.get(k);
                    if (tempInfo.getMajor() == temp.getMajor() && tempInfo.getMinor() == temp.getMinor()) {
                        flag = true;
                    }
                }

                if (!flag) {
                    uniqueBeacons.add(temp);
                }
            }
        }


        // Drops the oldest before adding, so the shared queue holds at most five scans.
        if (PositionState.pendingScans.size() == 5) {
            PositionState.pendingScans.poll();
        }

        PositionState.pendingScans.add(currentBeacons);

        // While notifyEnabled is set, the first MapFragment.RESOUNT_COUNT callbacks also get
        // uniqueBeacons; the counter keeps rising afterwards but delivers nothing more.
        if (this.listener != null && notifyEnabled) {
            if (callbackCount < MapFragment.RESOUNT_COUNT) {
                this.listener.onBeaconScanListener(uniqueBeacons);
            }
            callbackCount++;
        }


        // Every scan past warm-up also goes to the ScanListener, sorted strongest first.
        if (this.listener != null) {
            this.listener.onBeaconScanListener(currentBeacons);
        }

        // The first dispatch past warm-up carries the merged multi-scan list; later ones carry
        // previous-plus-current beacons.
        if (firstScan) {
            dispatchBeacons(mergedBeacons);

            firstScan = false;
        } else {
            if (filteredBeacons.size() != 0) {
                dispatchBeacons(filteredBeacons);
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Runs once the manager's service is bound after start(); registers this object for range
     * callbacks and starts ranging in the region built by init.
     */
    @Override
    public void onBeaconServiceConnect() {
        try {

            getBeaconManager().addRangeNotifier(this);
            // 开启Beacon感应
            getBeaconManager().startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counterpart of bindService, delegated to the stored context.
     */
    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        context.unbindService(serviceConnection);
    }
}
