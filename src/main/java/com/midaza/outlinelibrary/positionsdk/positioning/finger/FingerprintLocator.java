/*
 * Turns lists of scanned beacons into positions by two separate paths and hands each result to a
 * FingerCallback. The fingerprint path (locateByFingerprint, locateAndRecord) resolves a floor id
 * from the minor-to-floor map set by setSimpleBeacons. It then scores stored fingerprint entries
 * from MidazaPositioning.getmFingers(), averages the best ten by score and snaps the result to the
 * nearest stored entry. The map-point path (locateByMapPoints) matches scans to
 * MidazaPositioning.mPoints by major and minor and interpolates by distance. setListener must come
 * before any locate call, because results are passed to the listener without a null check.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.manager.PositionState;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Beacon2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FingerFloor;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FloorList;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FloorNames;
import com.midaza.outlinelibrary.positionsdk.positioning.local.algorithm.kalman.KalmanParameter;
import com.midaza.outlinelibrary.utils.PLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FingerprintLocator {
    public static final String TAG = "e";
    private Context context;
    private FingerCallback listener;
    /**
     * Only a finished fingerprint load has an effect here: it copies currentFloorId into
     * lastFloorId, while the failure and simple-point callbacks do nothing.
     */
    private FingerDataLoader.FingerLoadListener scanCallback = new FingerDataLoader.FingerLoadListener() {
        @Override
        public void onFingersLoaded(String text) {
            lastFloorId = currentFloorId;
        }

        @Override
        public void onLoadFailed() {
        }

        @Override
        public void onSimpleBeaconPointsLoaded(String text) {
        }
    };
    /**
     * Floor id written by each calculateFingerprintPosition run that gets past floor resolution,
     * and passed to the listener with every fingerprint result.
     */
    private String currentFloorId;
    private String lastFloorId;
    /**
     * Minor-to-floor-name map parsed in setSimpleBeacons; while it is null or empty,
     * resolveFloorId falls back to FingerConfig.floorId.
     */
    private FloorNames simpleBeacons;
    /**
     * Reassigned from MidazaPositioning.getmFingers() at the start of each fingerprint run, so the
     * most recently loaded database is the one scored.
     */
    private FloorList fingerprintDb;
    private FingerDataLoader loader; // 数据加载器

    private HandlerThread handlerThread;
    private Handler handler;

    // 地图点位数据

    private JSONArray mapPoints;


    private int sampleCount = 0;
    private List<Coordinate2> pendingResults = new ArrayList<>();
    private boolean ready = false;


    private int errorCount = 0;

    /**
     * Construction starts the worker thread and the data loader at once, so each instance owns a
     * running HandlerThread.
     */
    public FingerprintLocator(Context context) {
        init(context);
    }


    /**
     * Scores a floor by its best single match, not a sum. Each match gives (max(20 - |scan rssi -
     * stored rssi|, 0))^2 / (scan rssi + offset)^2. For example, scan -60 and stored -65 give 15^2
     * / (-50)^2 = 0.09. The score is also stored on the floor through setScale.
     */
    private double calculateWeight(FingerFloor floor, List<BeaconInfo2> samples) {
        // Starting at 0 means a floor with no qualifying match scores 0, which makes the caller
        // drop it.
        double score = 0;
        // restPoints caps the matches counted at floor.getCount(), the count stored by
        // calculateFingerprintPosition; the outer loop stops once they are used up.
        int restPoints = floor.getCount();

        for (int i = 0; i < samples.size(); i++) {
            if (restPoints <= 0) {
                break;
            }

            // 寻找与扫描信标匹配的指纹点
            BeaconInfo2 sample = samples.get(i);
            HashMap<Integer, Beacon2> points = floor.getBeacons();
            // Every stored beacon with the sample's minor counts as a match; major is not
            // compared.
            for(Integer key: points.keySet()){
                Beacon2 point = points.get(key);
                if (point.getMinor() == sample.getMinor()) {
                    restPoints--;
                    double distance = sample.getRssi() - point.getRssi();
                    // Differences of 20 dB or more give 0, e.g. scan -60 against stored -85 is 25
                    // apart and contributes nothing.
                    distance = Math.max(20 - Math.abs(distance), 0);

                    // The divisor offset is +10 when the scan is stronger than -70 dBm, otherwise
                    // -20: scan -80 against stored -75 gives 15^2 / (-100)^2 = 0.0225, so weak
                    // scans score lower for the same difference.
                    double allWeight = sample.getRssi() + (sample.getRssi() > -70 ? 10 : -20);
                    double weight = distance*distance/(allWeight*allWeight);
                    if (weight > score) {
                        score = weight;
                    }
                }
            }
        }

        // The stored scale is what the descending sort and the candidate weighting in
        // calculateFingerprintPosition read back.
        floor.setScale(score);
        return score;
    }

    /**
     * 查询Beacon2数据对应的楼层号
     */
    private String lookupFloor(Beacon2 beacon2) {
        // Also yields null when the minor is absent from the map, which TextUtils.equals in
        // resolveFloorId treats as equal to another null.
        if (simpleBeacons == null ||
                simpleBeacons.getNames() == null ||
                simpleBeacons.getNames().isEmpty() ||
                beacon2 == null) {
            return null;
        }

        return simpleBeacons.getNames().get(beacon2.getMinor());
    }


    /**
     * 初始化工作线程
     */
    private void init(Context context) {
        this.context = context;
        // The worker thread is started before its looper is asked for, because getLooper needs a
        // started thread.
        handlerThread = new HandlerThread("FingerPrint");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper());
        // The loader reports back through scanCallback, which updates lastFloorId on a successful
        // fingerprint load.
        loader = new FingerDataLoader(context, scanCallback);

    }
    /**
     * Builds one Position from the points kept by matchMapPoints: score is a base from the point
     * count plus an rssi bonus, and trust is confidence / 20, e.g. three points averaging -70 dBm
     * give score 9 + 16 = 25 and trust 0.8. Sorts the caller's list in place.
     */
    private Position calculatePosition(List<BeaconInfo2> matchPoints) {
        Position positionResult = new Position();

        // Base score by number of matched points: 4 or more give 10, 3 give 9, 2 give 6, 1 gives
        // 3.
        if (matchPoints.size() >= 4) {
            positionResult.setScore(10d);
        } else if (matchPoints.size()==3) {
            positionResult.setScore(9d);
        } else if (matchPoints.size()==2) {
            positionResult.setScore(6d);
        } else if (matchPoints.size()==1) {
            positionResult.setScore(3d);
        } else {
            positionResult.setScore(0d);
        }

        //排序，按照距离升序排序
        Collections.sort(matchPoints, new Comparator<BeaconInfo2>() {
            @Override
            public int compare(BeaconInfo2 o1, BeaconInfo2 o2) {
                double gap = o1.getDistance() - o2.getDistance();
                if (gap > 0) {
                    return 1;
                } else if (gap < 0) {
                    return -1;
                }
                return 0;
            }
        });

        // 6 is kept when the two- or multi-point rssi falls in the weakest band, giving trust 0.3.
        double confidence = 6;
        switch (matchPoints.size()) {
            // An empty list yields the origin, an empty floor id and trust 0; locateByMapPoints
            // returns before reaching this case.
            case 0:
                positionResult.setX(0);
                positionResult.setY(0);
                positionResult.setFloorId("");
                confidence = 0;
                break;
            case 1:
                positionResult.setX(matchPoints.get(0).getLocationX());
                positionResult.setY(matchPoints.get(0).getLocationY());
                positionResult.setFloorId(matchPoints.get(0).getExtra());
                double rssi = matchPoints.get(0).getRssi();
                // The three bands cover every rssi: -62 or stronger adds 12, -72 up to -62 adds 8,
                // below -72 adds 2.
                if (rssi >= -62) {
                    positionResult.setScore(positionResult.getScore() + 12d);
                    confidence = 12;
                } else if (rssi >= -72 && rssi < -62) {
                    positionResult.setScore(positionResult.getScore() + 8d);
                    confidence = 8;
                } else if (rssi < -72) {
                    positionResult.setScore(positionResult.getScore() + 2d);
                    confidence = 2;
                }
                break;
            case 2:
                // Each coordinate is weighted by the other point's distance, so the nearer point
                // dominates: x0 = 0 at d0 = 1 and x1 = 10 at d1 = 3 give (0·3 + 10·1) / 4 = 2.5.
                // The 1e-7 keeps the denominator nonzero.
                double x = (matchPoints.get(0).getLocationX() * matchPoints.get(1).getDistance() + matchPoints.get(1).getLocationX() * matchPoints.get(0).getDistance()) / (matchPoints.get(0).getDistance() + matchPoints.get(1).getDistance() + 0.0000001);
                double y = (matchPoints.get(0).getLocationY() * matchPoints.get(1).getDistance() + matchPoints.get(1).getLocationY() * matchPoints.get(0).getDistance()) / (matchPoints.get(0).getDistance() + matchPoints.get(1).getDistance() + 0.0000001);
                positionResult.setX(x);
                positionResult.setY(y);
                positionResult.setFloorId(matchPoints.get(0).getExtra());
                double avgRssi = (matchPoints.get(0).getRssi() + matchPoints.get(1).getRssi()) / 2d;
                if (avgRssi >= -67d) {
                    positionResult.setScore(positionResult.getScore() + 16d);
                    confidence = 16;
                } else if (avgRssi >= -77 && avgRssi < -67) {
                    positionResult.setScore(positionResult.getScore() + 12d);
                    confidence = 12;
                } else if (avgRssi < -77) {
                    positionResult.setScore(positionResult.getScore() + 6d);
                }
                break;
            default:
                double rssiSum = 0;
                int s;
                // Only the three nearest are used when there are exactly three or the nearest is
                // under a third of the second's distance (0.5 against 2.0 gives 0.25); otherwise
                // the four nearest, and any further points are ignored.
                if (matchPoints.size() == 3 || matchPoints.get(0).getDistance() / matchPoints.get(1).getDistance() < 0.33) {
                    s = 3;
                } else {
                    s = 4;
                }

                for (int i = 0; i < s; i++) {
                    rssiSum += matchPoints.get(i).getRssi();
                }
                // The average covers only the s points used for the coordinates, not every matched
                // point.
                double rssiAvg = rssiSum / s;
                if (rssiAvg >= -67) {
                    positionResult.setScore(positionResult.getScore() + 20d);
                    confidence = 20;
                } else if (rssiAvg >= -75 && rssiAvg < -67) {
                    positionResult.setScore(positionResult.getScore() + 16d);
                    confidence = 16;
                } else if (rssiAvg >= -82 && rssiAvg < -75) {
                    positionResult.setScore(positionResult.getScore() + 12d);
                    confidence = 12;
                } else if (rssiAvg < -82) {
                    positionResult.setScore(positionResult.getScore() + 6d);
                }
                // Inverse-distance weights: distances 1, 2 and 4 give 1, 0.5 and 0.25, normalised
                // to about 0.571, 0.286 and 0.143. The 1e-7 keeps distance 0, which matchMapPoints
                // sets within 1.6 m, finite at 1e7, so such a point takes nearly all the weight.
                double totalWeight = 0.0000001;

                for (int i = 0; i < s; i++) {
                    totalWeight = totalWeight + 1 / (matchPoints.get(i).getDistance() + 0.0000001);
                }
                double totalX = 0;
                double totalY = 0;
                for (int i = 0; i < s; i++) {
                    double weight = 1 / (matchPoints.get(i).getDistance() + 0.0000001);
                    // Each term also adds 1e-7, so the sum is offset by s · 1e-7 on each axis.
                    totalX = totalX + 0.0000001 + matchPoints.get(i).getLocationX() * (weight / totalWeight);
                }
                for (int i = 0; i < s; i++) {
                    double weight = 1 / (matchPoints.get(i).getDistance() + 0.0000001);
                    totalY = totalY + 0.0000001 + matchPoints.get(i).getLocationY() * (weight / totalWeight);
                }

                positionResult.setX(totalX);
                positionResult.setY(totalY);
                positionResult.setFloorId(matchPoints.get(0).getExtra());
                break;
        }
        // confidence never exceeds 20, so trust stays between 0 and 1.
        positionResult.setTrust(confidence/20);
        return positionResult;

    }

    //滤波算法
    private KalmanParameter algorithm = new KalmanParameter();
    /**
     * Receives each non-null result of locateAndRecord, in call order.
     */
    ArrayList<Bounds> history = new ArrayList<>();

    /**
     * 通过id和楼层 和目标信标进行不规则定点算法
     */
    private List<BeaconInfo2> matchMapPoints(List<BeaconInfo2> scanRecords) throws JSONException {

        //粗度量距离
        ArrayList<BeaconInfo2> matchPoints = new ArrayList<>();
        // Collects every matched reading before the floor filter below narrows them to one floor.
        ArrayList<BeaconInfo2> pointsWithoutCompare = new ArrayList<>();

        for (int i = 0; i < scanRecords.size(); i++) {
            int major = scanRecords.get(i).getMajor();
            int minor = scanRecords.get(i).getMinor();
            int rssi = scanRecords.get(i).getRssi();
            double distance = scanRecords.get(i).getDistance();
            //判断Beacon信号强度、距离范围是否合法
            if (rssi > -89 && rssi < 0 && distance > 0.0 && distance < 8.0) {
                // Only readings with rssi strictly between -89 and 0 and distance strictly between
                // 0 and 8 reach this loop.
                for (int j = 0; j < mapPoints.length(); j++) {
                    // getJSONObject, getInt and the getters below throw JSONException on a missing
                    // key; it propagates to locateByMapPoints, which abandons the run.
                    int pointId = mapPoints.getJSONObject(j).getInt("Major");
                    int pointMinor = mapPoints.getJSONObject(j).getInt("Minor");
                    //匹配地图点位的Major与Minor
                    if (major == pointId && minor == pointMinor) {
                        // The scan record itself is changed and kept, so the caller's objects
                        // carry the new distance, floor and coordinates afterwards. A reading
                        // matching several entries is added once per match, each time the same
                        // object holding the last entry's values.
                        BeaconInfo2 matchPoint = scanRecords.get(i);
                        //去除天花板高度
                        if (matchPoint.getDistance() <= 1.6) {
                            matchPoint.setDistance(0.0);
                        } else {
                            // Treats 1.6 as the vertical offset to the beacon: a measured 2.0
                            // becomes sqrt(4 − 2.56) = 1.2.
                            matchPoint.setDistance(Math.sqrt(Math.pow(matchPoint.getDistance(), 2) - Math.pow(1.6, 2)));
                        }
                        matchPoint.setExtra(mapPoints.getJSONObject(j).getString("FloorId"));
                        matchPoint.setLocationX(mapPoints.getJSONObject(j).getDouble("LocationX"));
                        matchPoint.setLocationY(mapPoints.getJSONObject(j).getDouble("LocationY"));
                        pointsWithoutCompare.add(matchPoint);
                    }
                }
            }
        }
        // Keeps only points whose floor (getExtra()) equals the nearest point's floor, so one result
        // never blends floors. Distance ties keep the earliest point.
        if (pointsWithoutCompare.size() > 0) {
            BeaconInfo2 shortestLength = pointsWithoutCompare.get(0);
            double distance = pointsWithoutCompare.get(0).getDistance();
            for (int i = 1; i < pointsWithoutCompare.size(); i++) {
                if (pointsWithoutCompare.get(i).getDistance() < distance) {
                    shortestLength = pointsWithoutCompare.get(i);
                    distance = pointsWithoutCompare.get(i).getDistance();
                }
            }
            for (int i = 0; i < pointsWithoutCompare.size(); i++) {
                if (pointsWithoutCompare.get(i).getExtra().equals(shortestLength.getExtra())) {
                    matchPoints.add(pointsWithoutCompare.get(i));
                }
            }
        }
        return matchPoints;
    }

    /**
     * 匹配指纹定位算法，采用加权平均计算当前点坐标
     *
     * @param beaconList 所有扫描结果
     */
    private Bounds calculateFingerprintPosition(List<BeaconInfo2> beaconList) {
        // 选择尺度最大的10个楼层，在这10个楼层内比较距离
        final List<FingerFloor> selectFloors;
        // Returns coordinates in minX and minY and the mean candidate score in maxX, or null when
        // inputs are null, the floor id is empty or no entry scores above 0.
        selectFloors = new ArrayList<>();
        Bounds result = new Bounds(0, 0, 0, 0);
        fingerprintDb = MidazaPositioning.getmFingers();
        if (beaconList != null && fingerprintDb != null) {
            // 查询当前最新简略算法对应的楼层号
            String floorId = resolveFloorId(convertBeacons(beaconList));
            if (TextUtils.isEmpty(floorId)) {
                PLog.d(context, TAG, "根据简略点位数据计算楼层ID为空");
                return null;
            }

            // 每一次定位后的楼层
            currentFloorId = floorId;

            // 筛选出beaconList中有匹配beacon的楼层
            int matchCount;
            List<FingerFloor> floors=fingerprintDb.getFloors();

            // Counts every pair of stored beacon and scan reading with equal minors, so a minor
            // repeated in the scan is counted once per repetition.
            for (int i = 0; i < floors.size(); i++) {
                FingerFloor floor = floors.get(i);
                matchCount = 0;

                // 计算每一个楼层有多少匹配的beacon
                HashMap<Integer, Beacon2> points = floor.getBeacons();
                for (Integer key : points.keySet()) {
                    Beacon2 point = points.get(key);
                    for (int j = 0; j < beaconList.size(); j++) {
                        if (point.getMinor() == beaconList.get(j).getMinor()) {
                            matchCount += 1;
                        }
                    }
                }
                //参与了的楼层才被选出
                if (matchCount > 0) {
                    // Stores the match count through setCount. calculateWeight
                    // later stores the score through setScale.
                    floor.setCount(matchCount);
                    selectFloors.add(floor);
                }
            }

            // 计算每一个楼层的权重，并移除积分是0的楼层
            for (int i = selectFloors.size() - 1; i >= 0; i--) {
                // Walking backwards keeps removals from shifting indices not yet visited.
                if (calculateWeight(selectFloors.get(i), beaconList) == 0) {
                    selectFloors.remove(i);
                }
            }
            //按权重降序排序
            Collections.sort(selectFloors, new Comparator<FingerFloor>() {
                @Override
                public int compare(FingerFloor left, FingerFloor right) {
                    // Orders by scale descending; equal scales compare as 0.
                    if (right.getScale() - left.getScale() > 0) {
                        return 1;
                    } else if (left.getScale() - right.getScale() == 0) {
                        return 0;
                    }
                    return -1;
                }
            });
            //选择selectFloors.size()和前十名中最少的作为候选楼层
            ArrayList<Bounds> bestMatch = new ArrayList<>();
            // At most 10 candidates take part, the highest-scoring ones after sorting.
            int size = Math.min(10, selectFloors.size());
            //没有候选楼层，返回null
            if (size == 0) {
                return null;
            }

            // Candidate Bounds hold the floor's two coordinates and its weight in maxX. The
            // weighted average below reads them back through getMinX(), getMinY() and getMaxX().
            for (int i = 0; i < size; i++) {
                bestMatch.add(new Bounds(selectFloors.get(i)
                                .getFloor().getX(),
                                selectFloors.get(i).getFloor().getY(),
                        selectFloors.get(i).getScale(),0));
            }
            // The listener gets the raw candidates before they are averaged.
            listener.onPointsLoaded(bestMatch);

            // 计算最优匹配值之和
            double sum = 0;
            // sum is positive because zero scores were removed, so every weight lies in (0, 1]:
            // candidates at (0,0) with 0.09 and (10,0) with 0.03 get 0.75 and 0.25, giving x =
            // 2.5.
            for (int i = 0; i < bestMatch.size(); i++) {
                sum = sum + bestMatch.get(i).getMaxX();
            }

            for (int i = 0; i < bestMatch.size(); i++) {
                double weight = bestMatch.get(i).getMaxX() / sum;
                result.setMinX(result.getMinX() + bestMatch.get(i).getMinX() * weight);
                result.setMinY(result.getMinY() + bestMatch.get(i).getMinY() * weight);
            }

            // 再在所有楼层位置中选择距离结果最短的楼层
            double shortestDistance;
            // Snaps to the nearest of all entries, not only the candidates; the strict comparison
            // keeps the earliest index on ties. floors is non-empty here because the candidates
            // came from it.
            int floorIndex = 0;
            shortestDistance = Math.sqrt(Math.pow(floors.get(floorIndex)
                    .getFloor().getX() - result.getMinX(), 2) + Math.pow(floors.get(floorIndex)
                    .getFloor().getY() - result.getMinY(), 2));

            for (int i = 0; i < floors.size(); i++) {
                double newDistance = Math.sqrt(Math.pow(floors.get(i)
                        .getFloor().getX() - result.getMinX(), 2) + Math.pow(floors.get(i)
                        .getFloor().getY()  - result.getMinY(), 2));
                if (newDistance < shortestDistance) {
                    floorIndex = i;
                    shortestDistance = newDistance;
                }
            }
            result.setMinX(floors.get(floorIndex)
                    .getFloor().getX() );
            result.setMinY(floors.get(floorIndex)
                    .getFloor().getY() );
            // maxX carries the mean score of the candidates, e.g. 0.06 for the two above.
            result.setMaxX(sum / bestMatch.size());
        } else {
            return null;
        }
        return result;
    }

    /**
     * 根据简略点位数据计算当前所在的楼层ID
     */

    public String resolveFloorId(List<Beacon2> beacons) {
        // Returns FingerConfig.floorId when the map or the beacon list is missing or empty, and
        // null when every beacon is missing from the map.
        if (simpleBeacons == null ||
                simpleBeacons.getNames() == null ||
                simpleBeacons.getNames().isEmpty() ||
                beacons == null ||
                beacons.isEmpty()) {
            PLog.d(context, TAG, "简略点位数据为空，使用默认09QT01F01" );
            return FingerConfig.floorId;
        }

        HashMap<Integer, String> beacons2 = simpleBeacons.getNames();

        if (beacons != null && beacons.size() != 0) {
            // 移除不在简略点位数据中的Beacon
            for (int i = 0; i < beacons.size(); i++) {
                if (!beacons2.containsKey(beacons.get(i).getMinor())) {
                    beacons.remove(i);
                    i--;
                }
            }
        } else {
            PLog.d(context, TAG, "简略点位数据为空，使用默认09QT01F01" );
            return FingerConfig.floorId;
        }

        if (beacons.isEmpty()) {
            PLog.d(context, TAG, "去重后简略点位数据为空");
            return null;
        }

        String floorId = null;
        // Needs more than five beacons after removal: six beacons mapping to A, B, B, B, B, C give
        // B, while five mapping to A, B, B, B, B give A.
        if (beacons.size() > 5 &&
                TextUtils.equals(lookupFloor(beacons.get(1)), lookupFloor(beacons.get(2))) &&
                TextUtils.equals(lookupFloor(beacons.get(2)), lookupFloor(beacons.get(3))) &&
                TextUtils.equals(lookupFloor(beacons.get(3)), lookupFloor(beacons.get(4)))) {
            // 第二到第五个Beacon楼层一致时，选取第二个Beacon对应的floorId
            floorId = lookupFloor(beacons.get(1));
        } else {
            // 选取第一个Beacon对应的floorId
            floorId = lookupFloor(beacons.get(0));
        }
        
        return floorId;
    }

    /**
     * 设置算法结果的回调函数
     */
    public void setListener(FingerCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置简化的Beacon位置信息
     */
    public void setSimpleBeacons(String buffer) {
        // Each call replaces the previous map; a parse result of null makes resolveFloorId fall
        // back to the default floor.
        PLog.d(context, TAG, "setSimpleBeacons: " );
        simpleBeacons = FingerJsonParser.parseFloorImages(buffer);
    }

    /**
     * 筛选扫描到的Beacon数据并转换成Beacon2集合
     *
     * @param beacons 扫描到的Beacon数据
     */
    public List<Beacon2> convertBeacons(List<BeaconInfo2> beacons) {
        List<Beacon2> result = new ArrayList<>();
        // Only readings that BeaconFilter.filterBeacons returns are converted, and each keeps just
        // its minor, rssi and timestamp.
        List<BeaconInfo2> finalReadings = BeaconFilter.filterBeacons(beacons);
        BeaconInfo2 reading = null;
        for (int i = 0; i < finalReadings.size(); i++) {
            reading = finalReadings.get(i);
            Beacon2 beacon = new Beacon2(reading.getMinor(), reading.getRssi());
            beacon.setTimestamp(reading.getTimestamp());
            result.add(beacon);
        }


        PLog.d(context, TAG, "============================= 扫描到的Beacon数量 ： " +result.size());


        return result;
    }

    /*
     * 功能: 使用指纹定位算法进行定位操作
     * 过程: 1. 筛选合乎条件的有效信标
     *       2. 定位算法计算坐标
     */
    public void locateByFingerprint(List<BeaconInfo2> scanResults) {
        fingerprintDb = MidazaPositioning.getmFingers();

        if (scanResults != null && fingerprintDb != null) {
            // The phase is set before computing, so it changes even when no result follows.
            PositionState.phase = 1;

            // 执行定位算法
            Bounds bounds;
            bounds = calculateFingerprintPosition(scanResults);

            // A run without a floor id or candidates reports nothing.
            if(bounds == null) {
                return;
            }

            // Reports the coordinates of the nearest stored entry together with the floor id set
            // during this run.
            listener.onBeaconsLoaded(new Coordinate2(bounds.getMinX(), bounds.getMinY()), currentFloorId);
        }
    }

    /*
     * 使用地图点位定位方式进行定位，走不规则点定位算法
     * @param scanResults 扫描到的Beacon信号集合
     */
    public void locateByMapPoints(List<BeaconInfo2> scanResults){
        // Re-read on every call, so newly published map points take effect on the next scan.
        mapPoints = MidazaPositioning.mPoints;

        if (scanResults != null && mapPoints != null ) {
            PositionState.phase = 1;
            List<BeaconInfo2> matchPoints;
            Position position;
            try {
                matchPoints = matchMapPoints(scanResults);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // No callback is made when no reading matched a map point.
            if (matchPoints == null || matchPoints.size() == 0) {
                return;

            }

            position = calculatePosition(matchPoints);
            if(position == null) {
                return;
            }
            // The Bounds slots carry x and y first, then score and trust.
            listener.onPointUpdated(new Bounds(position.getX(), position.getY(), position.getScore(),position.getTrust()),position.getFloorId());
        }else if (BeaconPositioner.getInstance().getLocationErrorListener() != null && mapPoints == null) {
            BeaconPositioner.getInstance().getLocationErrorListener().locationError("地图点位获取失败");
        }

    }

    /**
     * 根据简略点位数据定位并将结果存储
     */
    public void locateAndRecord(List<BeaconInfo2> beaconList) {
        // 执行定位算法
        Bounds p = calculateFingerprintPosition(beaconList);
        // A null result is neither recorded nor reported.
        if(p == null) {
            return;
        }
        // The result is recorded before the listener runs, so history already holds it during the
        // callback.
        history.add(p);

        if (p != null) {
            listener.onPointLoaded(p, currentFloorId);
        }
    }



}
