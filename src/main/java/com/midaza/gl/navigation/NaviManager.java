/*
 * Runs one indoor navigation session. Route requests go to a RouteOperate, and the listener
 * installed by setNavigateRequestListener stores the parts and drawing features it reports.
 * updatePosition snaps each reported position to the closest part on a private HandlerThread,
 * builds a NaviInfo and delivers it to listeners on the main thread. Mock playback and the
 * auto-resume countdown run as NaviHandler messages on that same thread, so they are serialised
 * with position updates. start needs parts from onParts first; clear and destroy tear down the
 * thread, and the next handler request starts a new one.
 */
package com.midaza.gl.navigation;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.locationtech.jts.geom.CoordinateArrays;
import org.locationtech.jts.geom.CoordinateList;
import org.locationtech.jts.geom.GeometryFactory;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.navigation.entity.NaviInfo;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;
import com.midaza.gl.navigation.listener.OnNavigateRequestListener;
import com.midaza.gl.navigation.listener.OnNavigateUpdateListener;
import com.midaza.gl.navigation.route.RouteOperate;
import com.midaza.gl.utils.Logger2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

class NaviManager implements INavigateManager {

    /**
     * Message codes understood by NaviHandler: MESSAGE_MOCK emits the next sampled node,
     * MESSAGE_RESUME advances the auto-resume countdown.
     */
    private static final int MESSAGE_MOCK = 0;
    private static final int MESSAGE_RESUME = 1;

    /**
     * start sets this to its argument, and stop and clear reset it to false, so the initial true
     * has effect only before the first start, stop or clear.
     */
    private boolean mockMode = true;
    private boolean paused = false;
    private boolean navigating = false;
    private boolean autoResume = false;

    /**
     * Milliseconds between mock ticks; NaviHandler reads it on every tick, so a change takes
     * effect on the next one.
     */
    private long mockTimeDuration = 1000;
    /**
     * Milliseconds a paused session waits before auto-resuming; pause never sets it below 3000.
     */
    private long resumeDelay = 3000;

    /**
     * Nodes sampled by start for mock playback, consumed in order through NaviHandler's mockIndex.
     */
    private List<NodeInfo> mockNodes = new ArrayList<>();

    /**
     * Created lazily on the navigation thread; stop nulls it, so the next getMockHandler returns a
     * fresh handler with zeroed counters.
     */
    private NaviHandler mockHandler = null;

    /**
     * Parts of the current route as delivered by onParts; updatePosition looks parts up by
     * PartInfo.getIndex, so each part's index must equal its position here.
     */
    private List<PartInfo> partInfos = new ArrayList<>();
    /**
     * Starts as the same list object as partInfos and is replaced by the travelled parts after
     * each updatePosition; both per-floor builders read it.
     */
    private List<PartInfo> adjustedParts = new ArrayList<>();
    /**
     * Copies returned by getAllPartInfo, built once per route and dropped in onParts.
     */
    private List<PartInfo> allPartInfoCache = new ArrayList<>();
    /**
     * Lazily filled by getAllFloorId and emptied by clear.
     */
    private List<String> floorIds = new ArrayList<>();

    /**
     * Cleared and refilled on every getRouteByFloorId(floorId, style) call.
     */
    private HashMap<String, FeatureCollection> routeFloorFeatures = new HashMap<>(); // 当前楼层路段集合 Map
    /**
     * Cleared and refilled on every getPassRoute call.
     */
    private HashMap<String, FeatureCollection> passFloorFeatures = new HashMap<>(); // 已走过的路段楼层集合 Map

    /**
     * Created on first use; destroy drops it.
     */
    private GeometryFactory geometryFactory = null;

    private OnNavigateRequestListener requestListener = null;
    /**
     * Holds no null and no duplicate entries, because add and remove check first.
     */
    private List<OnNavigateUpdateListener> updateListeners = new ArrayList<>();

    private RouteOperate requestManager = null;

    /**
     * workHandler and mockHandler share workThread's looper, so position updates and mock or
     * resume ticks never run at the same time.
     */
    private Handler workHandler = null;             // 工作线程
    private HandlerThread workThread = null;

    /**
     * Used only to deliver onNavigateUpdate on the main thread; mock and auto-resume callbacks run
     * on the navigation thread instead.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Filled by onFeatures and returned as the live list by getFeatures.
     */
    private ArrayList<Feature> routeFeatures = new ArrayList<>();               // 路线集合,用于绘制
    private ArrayList<FeatureCollection> featureCollections = new ArrayList<>();

    /**
     * Stored from onRouteParts.
     */
    private List<PartInfo> passParts = new ArrayList<>();

    /**
     * Filled by onRouteFeatures and returned as the live list by getPassFeatures.
     */
    private ArrayList<Feature> passFeatures = new ArrayList<>();

    // Public

    public NaviManager(RouteOperate op) {
        // A null RouteOperate turns every request method into a no-op and makes validateInit
        // return false.
        requestManager = op;
    }

    // [INavigateManager]

    @Override
    public void addNavigateUpdateListener(OnNavigateUpdateListener listener) {
        // Skips null and already registered listeners, so each listener receives each event once.
        if (listener == null || updateListeners.contains(listener)) {
            return;
        }
        updateListeners.add(listener);
    }

    @Override
    public void clear() {
        // stop comes first so mock messages are removed and the flags are reset before the
        // handlers are dropped; quitting the thread also discards any queued position updates.
        stop();
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (mockHandler != null) {
            mockHandler.removeCallbacksAndMessages(null);
            mockHandler = null;
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        // partInfos and adjustedParts may be the same list object (see onParts), so clearing one
        // empties both.
        partInfos.clear();
        routeFloorFeatures.clear();
        passFloorFeatures.clear();
        adjustedParts.clear();
        floorIds.clear();
        mockNodes.clear();
        paused = false;
        navigating = false;
        // Unlike the field's initial value, a cleared manager is not in mock mode until start sets
        // it again.
        mockMode = false;
    }

    @Override
    public void destroy() {
        // After this, every request method does nothing and validateInit returns false; a new
        // NaviManager is needed.
        clear();
        requestListener = null;
        updateListeners.clear();
        geometryFactory = null;
        if (requestManager != null) {
            requestManager.release();
            requestManager = null;
        }
    }

    @Override
    public FeatureCollection getRouteByFloorId(String floorId) {
        return null;
    }

    @Override
    public FeatureCollection getRouteByFloorId(String floorId, String style) {
        // Rebuilds every floor from adjustedParts on each call, then looks up one floor; returns
        // null for a floor with no parts.
        HashMap<String, FeatureCollection> map = buildFloorFeatures(style);
        return map.get(floorId);
    }

    @Override
    public FeatureCollection getPassRoute(String floorId, String style) {
        // Built from adjustedParts, which after an updatePosition holds the travelled parts ending
        // at the snap point.
        HashMap<String, FeatureCollection> map = buildPassFloorFeatures(style);
        return map.get(floorId);
    }


    @Override
    public List<String> getAllFloorId() {
        // Computed once and reused until clear empties it. Only consecutive repeats collapse, so
        // parts on floors A, A, B, A give [A, B, A].
        if (floorIds.isEmpty()) {
            if (partInfos == null) {
                return floorIds;
            }
            String mark = "";
            for (PartInfo part: partInfos) {
                if (part == null) {
                    continue;
                }
                String floor = part.getFloorId();
                if (!floor.equals(mark)) {
                    floorIds.add(floor);
                }
                mark = floor;
            }
        }
        return floorIds;
    }

    @Override
    public List<NodeInfo> makeMockPointArray(double averageTime) {
        // Samples from the current partInfos without storing the result, unlike start, which keeps
        // its sample in mockNodes.
        return NavigateFactory.sampleNodes(averageTime, partInfos);
    }

    @Override
    public void pause(boolean autoResume, long delay) {
        // Resets the countdown before the guard below, so calling pause while already paused
        // restarts the wait; getMockHandler may start the navigation thread here.
        if (mockMode) {
            getMockHandler().resetPausedElapsed();
        }
        // Only a running session that is not already paused can pause.
        if (!navigating || paused) {
            return;
        }
        paused = true;
        this.autoResume = autoResume;
        // Example: delay 500 becomes 3000, which resumes on the third one-second tick; delay 4500
        // resumes on the fifth tick, after 5000 ms.
        resumeDelay = delay < 3000 ? 3000 : delay;
        // The first countdown tick is sent even without autoResume; NaviHandler then ignores it
        // and stops the chain.
        getMockHandler().sendEmptyMessageDelayed(MESSAGE_RESUME, 1000);
        // Listeners are called on the thread that called pause.
        for (OnNavigateUpdateListener l: updateListeners) {
            l.onPauseNavi();
        }
    }

    @Override
    public void removeNavigateUpdateListener(OnNavigateUpdateListener listener) {
        if (listener == null || !updateListeners.contains(listener)) {
            return;
        }
        updateListeners.remove(listener);
    }

    @Override
    public void resume() {
        // Does nothing unless a session is running and paused; NaviHandler calls this on the
        // navigation thread when the countdown ends.
        if (!navigating || !paused) {
            return;
        }
        paused = false;
        // Resets the countdown so that a later pause starts again from zero.
        getMockHandler().resetPausedElapsed();
        if (mockMode) {
            // Removes any pending tick before sending a new one so only one mock chain runs;
            // mockIndex is kept, so playback continues from the node where it paused.
            getMockHandler().removeMessages(MESSAGE_MOCK);
            getMockHandler().sendEmptyMessage(MESSAGE_MOCK);
        }
        for (OnNavigateUpdateListener l: updateListeners) {
            l.onResumeNavi();
        }
    }

    @Override
    public void setMockTimeDuration(long duration) {
        // Overwritten by start's timeInterval when mock mode starts.
        mockTimeDuration = duration;
    }

    @Override
    public long getTimeDuration() {
        return mockTimeDuration;
    }

    @Override
    public boolean isNavigating() {
        return navigating;
    }

    @Override
    public boolean isPause() {
        return paused;
    }

    @Override
    public void setNavigateRequestListener(OnNavigateRequestListener listener) {
        // Each call installs a new RouteOperate listener that writes results into this manager;
        // the callbacks read requestListener when they fire, so a null listener only skips the
        // notifications.
        requestListener = listener;
        if (requestManager !=  null) {
            requestManager.setListener(new RouteOperate.Listener() {
                @Override
                public void onError(NavigateException e) {
                    if (requestListener != null) {
                        requestListener.onRequestFailed(e);
                    }
                }

                @Override
                public void onParts(List<PartInfo> list) {
                    // clear ends any running session, quits the navigation thread and empties
                    // floorIds and the mock nodes before the new parts are stored.
                    clear();
                    // partInfos and adjustedParts become the same list object.
                    partInfos = list;
                    // Makes getAllPartInfo copy the new parts instead of returning copies of the
                    // previous route.
                    allPartInfoCache.clear();
                    adjustedParts = list;
                    if (requestListener != null) {
                        requestListener.onRequestSucceed();
                    }
                }

                @Override
                public void onRouteParts(List<PartInfo> list) {
                    // Stored without clearing or stopping the current session.
                    passParts = list;
                    if (requestListener != null) {
                        requestListener.onRequestPassSucceed();
                    }
                }


                @Override
                public void onFeatures(ArrayList<Feature> features) {
                    // 由路段生成用于绘制的路线 features
                    routeFeatures.clear();
                    // Joins the two-point segments into drawable polylines. Each feature
                    // contributes only its first two coordinates, so every feature needs at least
                    // two.
                    List<org.locationtech.jts.geom.Coordinate> nVertices = new CoordinateList();
                    for (int i = 0; i < features.size(); i++) {
                        org.locationtech.jts.geom.Coordinate[] vertices = CoordinateArrays.copyDeep(features.get(i).getGeometry().getCoordinates());
                        int listSize = nVertices.size();
                        // Seeds the list with the first segment. Every path adds coordinates in
                        // pairs, so listSize-2 is always valid below.
                        if (nVertices.size() == 0) {
                            nVertices.add(vertices[0]);
                            nVertices.add(vertices[1]);
                        } else {
                            org.locationtech.jts.geom.Coordinate v = nVertices.get(listSize - 1);
                            org.locationtech.jts.geom.Coordinate v1 = nVertices.get(listSize - 2);
                            float angleBase = calcBearing
                                    (vertices[0].x, vertices[0].y, vertices[1].x, vertices[1].y);
                            // Measured from the run's last vertex back to the one before it, so a
                            // segment that goes straight on differs from it by about 180 degrees
                            // and one that doubles back by about 0.
                            float angleLast = calcBearing(v.x, v.y, v1.x, v1.y);
                            float angle = angleBase - angleLast;
                            // && binds tighter than ||. Example: the previous edge runs
                            // (0,0)→(0,1), so angleLast is 180. A next segment (0,1)→(0,2) has
                            // bearing 0, difference 180, and closes the run. A turn (0,1)→(1,1)
                            // has bearing 90, difference 90, and is appended.
                            if (Math.abs(angle) < 1f || 179 < Math.abs(angle) && 181 > Math.abs(angle)) {
                                Feature feature = new Feature();
                                feature.setGeometry(getGeometryFactory().createLineString(
                                        nVertices.toArray(new org.locationtech.jts.geom.Coordinate[nVertices.size()])));
                                routeFeatures.add(feature);
                                // The current segment is still added below, so it starts the next
                                // run.
                                nVertices.clear();
                            }
                            // Snaps this segment's start onto the end of the previous run by
                            // writing into a copy of this feature's vertices, so joined segments
                            // leave no gap.
                            if (vertices[0].x != v.x || vertices[0].y != v.y) {
                                vertices[0].x = v.x;
                                vertices[0].y = v.y;
                            }
                            // Joined runs repeat each inner vertex, for example A, B, B, C.
                            nVertices.add(vertices[0]);
                            nVertices.add(vertices[1]);
                        }
                        // Reached in both branches, so a single input feature also produces a
                        // route feature, and an empty list leaves routeFeatures empty.
                        if (i == features.size() - 1){
                            Feature feature = new Feature();
                            feature.setGeometry(getGeometryFactory().createLineString(
                                    nVertices.toArray(new org.locationtech.jts.geom.Coordinate[nVertices.size()])));
                            routeFeatures.add(feature);
                            nVertices.clear();
                        }
                    }
                }


                @Override
                public void onRouteFeatures(ArrayList<Feature> features) {
                    // 由路段生成用于绘制的路线 features
                    passFeatures.clear();
                    // Same segment joining as onFeatures, but the result goes into passFeatures.
                    List<org.locationtech.jts.geom.Coordinate> nVertices = new CoordinateList();
                    for (int i = 0; i < features.size(); i++) {
                        org.locationtech.jts.geom.Coordinate[] vertices = CoordinateArrays.copyDeep(features.get(i).getGeometry().getCoordinates());
                        int listSize = nVertices.size();
                        if (nVertices.size() == 0) {
                            nVertices.add(vertices[0]);
                            nVertices.add(vertices[1]);
                        } else {
                            org.locationtech.jts.geom.Coordinate v = nVertices.get(listSize - 1);
                            org.locationtech.jts.geom.Coordinate v1 = nVertices.get(listSize - 2);
                            float angleBase = calcBearing
                                    (vertices[0].x, vertices[0].y, vertices[1].x, vertices[1].y);
                            float angleLast = calcBearing(v.x, v.y, v1.x, v1.y);
                            float angle = angleBase - angleLast;
                            // Same rule as onFeatures: a run is closed where the next segment's
                            // bearing differs by less than 1 degree or by 179 to 181 degrees.
                            if (Math.abs(angle) < 1f || 179 < Math.abs(angle) && 181 > Math.abs(angle)) {
                                Feature feature = new Feature();
                                feature.setGeometry(getGeometryFactory().createLineString(
                                        nVertices.toArray(new org.locationtech.jts.geom.Coordinate[nVertices.size()])));
                                passFeatures.add(feature);
                                nVertices.clear();
                            }
                            // Snaps the segment's start onto the previous run's last vertex in the
                            // deep copy, as in onFeatures.
                            if (vertices[0].x != v.x || vertices[0].y != v.y) {
                                vertices[0].x = v.x;
                                vertices[0].y = v.y;
                            }
                            nVertices.add(vertices[0]);
                            nVertices.add(vertices[1]);
                        }
                        if (i == features.size() - 1){
                            Feature feature = new Feature();
                            feature.setGeometry(getGeometryFactory().createLineString(
                                    nVertices.toArray(new org.locationtech.jts.geom.Coordinate[nVertices.size()])));
                            passFeatures.add(feature);
                            nVertices.clear();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void updatePartInfoByFeature(Feature f) {
        if (requestManager != null){
            // Does nothing without a RouteOperate.
            requestManager.onFeature(f);
        }
    }

    @Override
    public void requestRoute(double fromX, double fromY, String floorId, double toX, double toY, String toFloorId) {
        if (requestManager != null) {
            // Results are stored only by the RouteOperate listener installed in
            // setNavigateRequestListener.
            requestManager.navigateByLocation(fromX, fromY, floorId, toX, toY, toFloorId);
        }
    }

    @Override
    public void requestRoute(Coordinate origin, String originId, List<Coordinate> dStops, String dId) {
        if (requestManager != null) {
            // Results are stored only by the RouteOperate listener installed in
            // setNavigateRequestListener.
            requestManager.navigateByCoordinates(origin, originId, dStops, dId);
        }
    }
    @Override
    public void requestPassRoute(Coordinate origin, String originId, List<Coordinate> dStops, String dId) {
        if (requestManager != null) {
            // The planned route is stored by onRouteParts and onRouteFeatures of the listener from
            // setNavigateRequestListener.
            requestManager.planByCoordinates(origin, originId, dStops, dId);
        }
    }

    @Override
    public void start(boolean mockMode, double averageSpeed, long timeInterval) {
        // Needs parts from onParts; without them the call is ignored and the state is left
        // unchanged.
        if (partInfos == null || partInfos.isEmpty()) {
            return;
        }
        // Ends any previous session, so a restart discards the old mock handler and its position
        // in playback.
        stop();
        this.mockMode = mockMode;
        if (this.mockMode) {
            mockNodes.clear();
            mockNodes = NavigateFactory.sampleNodes(averageSpeed, partInfos, true, 1.0);
            mockTimeDuration = timeInterval;
            getMockHandler().resetMockIndex();
            getMockHandler().resetPausedElapsed();
            // The first node is emitted right away, then one every timeInterval ms.
            getMockHandler().sendEmptyMessage(MESSAGE_MOCK);
        }
        // Without mock mode this only marks the session as running; positions then come in through
        // updatePosition.
        navigating = true;
        paused = false;
    }

    @Override
    public void stop() {
        // Removing all messages ends both the mock loop and any pending auto-resume countdown; the
        // thread itself keeps running.
        if (mockHandler != null) {
            mockHandler.removeCallbacksAndMessages(null);
            getMockHandler().resetMockIndex();
            getMockHandler().resetPausedElapsed();
            mockHandler = null;
        }
        autoResume = false;
        paused = false;
        navigating = false;
        // Leaves the manager out of mock mode until the next start.
        mockMode = false;
    }

    /**
     * Last snapped point, written by updatePosition and read by buildPartsFromNodes, both on the
     * navigation thread.
     */
    double[] adsorbPoint;
    @Override
    public void updatePosition(final String floorId, final double x, final double y, final double angle) {
        // The work runs on the navigation thread, in order with any mock ticks.
        getWorkHandler().post(new Runnable() {
            @Override
            public void run() {
                // A coordinate of exactly 0 on either axis counts as no fix, so such positions are
                // dropped.
                if (TextUtils.isEmpty(floorId) || x == 0 || y == 0) {
                    return;
                }
                if (partInfos.isEmpty()) {
                    return;
                }

                final NaviInfo naviInfo = new NaviInfo();

                double minDistance = Double.MAX_VALUE;
                // Seeded from part 0 even when that part is on another floor; when no part matches
                // floorId, minValueIndex stays 0 and part 0 is used.
                double minAngle = Math.abs(partInfos.get(0).getAngle() - angle);
                int minValueIndex = 0;
                for (PartInfo s: partInfos) {
                    if (s == null || !floorId.equals(s.getFloorId())) {
                        continue;
                    }
                    double thisDistance = s.calcDistanceFromSegment(x, y);
                    double thisAngle = Math.abs(s.getAngle() - angle);

                    // Distances within 0.01 count as equal, and then the smaller heading
                    // difference wins. Differences are not wrapped, so headings 350 and 10 differ
                    // by 340.
                    if (thisDistance < minDistance || Math.abs(thisDistance - minDistance) <= 0.01 && thisAngle <= minAngle) {
                        minValueIndex = s.getIndex();
                        minDistance = thisDistance;
                        minAngle = thisAngle;
                    }

                }

                // Correct only while each part's getIndex equals its position in partInfos.
                PartInfo part = partInfos.get(minValueIndex);

                naviInfo.setFloorId(part.getFloorId());

                naviInfo.setOriginalX(x);
                naviInfo.setOriginalY(y);

                naviInfo.setDistance(part.calcDistanceFromSegment(x, y));
                adsorbPoint = part.getAdsorbPoint(x, y);
                naviInfo.setOnLineX(adsorbPoint[0]);
                naviInfo.setOnLineY(adsorbPoint[1]);
                // Distance from the snap point to the end of the snapped part.
                naviInfo.setRemainLength(part.getDistanceFromEndNode(adsorbPoint[0], adsorbPoint[1]));
                naviInfo.setTotalRemainLength(naviInfo.getRemainLength() + part.getDistance());

                naviInfo.setAdsorbPart(part);
                naviInfo.setNextAction(part.getNextAction());

                StringBuilder sb = new StringBuilder();
                int iRemain = (int) naviInfo.getRemainLength();
                // 3.2808399 is feet per metre, so remainLength is read as metres and cut to whole
                // metres before converting.
                int ft = (int) ((double) iRemain * 3.2808399);
                // Example: 12.7 gives iRemain 12 and "Go straight for 39 ft"; 4.9 gives iRemain 4
                // and "After 13 ft " followed by the next action; 0.6 gives iRemain 0 and the
                // action alone.
                if (iRemain >= 10) {
                    sb.append("Go straight for ").append(ft).append(" ft");
                } else {
                    if (iRemain != 0) {
                        sb.append("After ").append(ft).append(" ft ");
                    }
                    sb.append(part.getNextAction().toString());
                }
                naviInfo.setNaviTip(sb.toString());

                // Example: with three parts snapped to part 1, passed is [S0, S1] and unpassed is
                // [E1, E2].
                for (int i = 0; i < partInfos.size(); i++) {
                    PartInfo p = partInfos.get(i);
                    if (p == null) {
                        continue;
                    }
                    if (i < minValueIndex) {
                        naviInfo.addPassedNode(p.getStartNode());
                    } else if (i > minValueIndex) {
                        naviInfo.addUnPassedNode(p.getEndNode());
                    } else {
                        naviInfo.addPassedNode(p.getStartNode());
                        naviInfo.addUnPassedNode(p.getEndNode());
                    }
                }

                // Replaces adjustedParts with the travelled path up to the snap point, which later
                // route and pass-route builds draw.
                buildPartsFromNodes(naviInfo.getPassedNodeArray());

                // Listeners get the update on the main thread, unlike the mock callbacks.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (OnNavigateUpdateListener l: updateListeners) {
                            l.onNavigateUpdate(naviInfo);
                        }
                    }
                });
            }
        });
    }

    @Override
    public boolean validateInit() {
        // True only while a RouteOperate is held and it reports itself available.
        return requestManager != null && requestManager.isAvailable();
    }


    /**
     * Groups adjustedParts into one LineString for each consecutive run on one floor, keyed by
     * floor id; a floor entered twice gets two features. Each part adds both its ends, so the
     * coordinates run A, B, B, C.
     */
    private HashMap<String, FeatureCollection> buildFloorFeatures(String style) {
        routeFloorFeatures.clear();
        String mark = "";
        String floorKey;
        Feature feature = null;
        List<org.locationtech.jts.geom.Coordinate> vertices = new ArrayList<>();
        for (PartInfo part: adjustedParts) {
            if (part == null) {
                continue;
            }
            NodeInfo sNode = part.getStartNode();
            NodeInfo eNode = part.getEndNode();
            if (sNode == null || eNode == null) {
                continue;
            }

            floorKey = part.getFloorId();
            if (!floorKey.equals(mark)) {
                // The previous run's feature is the last one added to its floor's collection, and
                // its geometry is set only now that the run has ended.
                FeatureCollection previousFloorFeatures = routeFloorFeatures.get(mark);
                if (previousFloorFeatures != null && !vertices.isEmpty()) {
                    List<Feature> features = previousFloorFeatures.getFeatures();
                    if (features != null && !features.isEmpty()) {
                        Feature befFeature = features.get(features.size() - 1);
                        if (befFeature != null) {
                            befFeature.setGeometry(getGeometryFactory().createLineString(
                                    vertices.toArray(new org.locationtech.jts.geom.Coordinate[vertices.size()])));
                        }
                    }
                }
                FeatureCollection ff;
                // Reuses the collection when the route comes back to a floor.
                if (!routeFloorFeatures.containsKey(floorKey) || (ff = routeFloorFeatures.get(floorKey)) == null) {
                    ff = new FeatureCollection();
                    routeFloorFeatures.put(floorKey, ff);
                }
                feature = new Feature();
                feature.setId(style);
                ff.addFeature(feature);
                vertices = new ArrayList<>();
            }
            vertices.add(new org.locationtech.jts.geom.Coordinate(sNode.getX(), sNode.getY(), sNode.getZ()));
            vertices.add(new org.locationtech.jts.geom.Coordinate(eNode.getX(), eNode.getY(), eNode.getZ()));
            mark = floorKey;
        }
        // The final run has no floor change after it, so its geometry is set here.
        if (feature != null && !vertices.isEmpty()) {
            feature.setGeometry(getGeometryFactory().createLineString(vertices.toArray(new org.locationtech.jts.geom.Coordinate[vertices.size()])));
        }
        return routeFloorFeatures;
    }

    // 楼层走过的路线集合
    private HashMap<String, FeatureCollection> buildPassFloorFeatures(String style) {
        // Uses the same per-floor grouping as buildFloorFeatures but writes into
        // passFloorFeatures.
        passFloorFeatures.clear();
        String mark = "";
        String floorKey;
        Feature feature = null;
        List<org.locationtech.jts.geom.Coordinate> vertices = new ArrayList<>();
        for (PartInfo part: adjustedParts) {
            if (part == null) {
                continue;
            }
            NodeInfo sNode = part.getStartNode();
            NodeInfo eNode = part.getEndNode();
            if (sNode == null || eNode == null) {
                continue;
            }

            floorKey = part.getFloorId();
            if (!floorKey.equals(mark)) {
                FeatureCollection previousFloorFeatures = passFloorFeatures.get(mark);
                if (previousFloorFeatures != null && !vertices.isEmpty()) {
                    List<Feature> features = previousFloorFeatures.getFeatures();
                    if (features != null && !features.isEmpty()) {
                        Feature befFeature = features.get(features.size() - 1);
                        if (befFeature != null) {
                            befFeature.setGeometry(getGeometryFactory().createLineString(
                                    vertices.toArray(new org.locationtech.jts.geom.Coordinate[vertices.size()])));
                        }
                    }
                }
                FeatureCollection ff;
                // Reuses the floor's collection when the travelled path comes back to a floor.
                if (!passFloorFeatures.containsKey(floorKey) || (ff = passFloorFeatures.get(floorKey)) == null) {
                    ff = new FeatureCollection();
                    passFloorFeatures.put(floorKey, ff);
                }
                feature = new Feature();
                feature.setId(style);
                ff.addFeature(feature);
                vertices = new ArrayList<>();
            }
            vertices.add(new org.locationtech.jts.geom.Coordinate(sNode.getX(), sNode.getY(), sNode.getZ()));
            vertices.add(new org.locationtech.jts.geom.Coordinate(eNode.getX(), eNode.getY(), eNode.getZ()));
            mark = floorKey;
        }
        // Sets the geometry of the final run, which has no floor change after it.
        if (feature != null && !vertices.isEmpty()) {
            feature.setGeometry(getGeometryFactory().createLineString(vertices.toArray(new org.locationtech.jts.geom.Coordinate[vertices.size()])));
        }
        return passFloorFeatures;
    }



    private NaviHandler getMockHandler() {
        if (mockHandler == null) {
            // Runs on the navigation thread and starts that thread if needed.
            mockHandler = new NaviHandler(this, getNaviThread().getLooper());
        }
        return mockHandler;
    }

    private HandlerThread getNaviThread() {
        if (workThread == null) {
            // A single thread serves both handlers; clear quits it and the next handler request
            // starts a new one.
            workThread = new HandlerThread("NaviThread");
            workThread.start();
        }
        return workThread;
    }

    private Handler getWorkHandler() {
        if (workHandler == null) {
            workHandler = new Handler(getNaviThread().getLooper());
        }
        return workHandler;
    }

    private GeometryFactory getGeometryFactory() {
        if (geometryFactory == null) {
            geometryFactory = new GeometryFactory();
        }
        return geometryFactory;
    }

    @Override
    public ArrayList<Feature> getFeatures() {
        // The live list, which the next onFeatures clears and refills.
        return routeFeatures;
    }

    @Override
    public ArrayList<FeatureCollection> getFeatureCollections() {
        return featureCollections;
    }

    @Override
    public ArrayList<Integer> getOrderList() {
        // Needs a RouteOperate; after destroy this throws NullPointerException.
        return requestManager.getIndexes();
    }

    @Override
    public ArrayList<Feature> getPassFeatures() {
        return passFeatures;
    }

    @Override
    public List<PartInfo> getAllPartInfo() {
        // Returns an immutable empty list when there are no parts.
        if (partInfos == null || partInfos.size() == 0) {
            return Collections.emptyList();
        }
        // Built once per route through new PartInfo(p) and reused until onParts clears the cache.
        if (allPartInfoCache.size() == 0) {
            for (PartInfo p: partInfos) {
                allPartInfoCache.add(new PartInfo(p));
            }
        }
        return allPartInfoCache;
    }

    /**
     * Turns the counterclockwise angle from +x into a clockwise bearing from +y in [0, 360).
     * Examples: (0,0)→(1,0) gives 90, (0,0)→(0,1) gives 0, and (0,0)→(-1,0) gives 180, then -90,
     * then 270.
     */
    protected float calcBearing(double x1, double y1, double x2, double y2) {
        float atan2 = (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        if (atan2 < 0f) {
            atan2 +=360;
        }
        float bearing = 90 - atan2;
        if (bearing < 0) {
            bearing += 360;
        }
        return bearing;
    }

    /**
     * Turns consecutive passed nodes into parts, with the last one ending at adsorbPoint. Example:
     * nodes N0, N1 give N0→N1 and N1→adsorbPoint (left out when adsorbPoint is N1). A null node or a missing adsorbPoint returns
     * early and keeps the previous adjustedParts; an empty list sets it to an empty list.
     */
    private void buildPartsFromNodes(List<NodeInfo> nodes) {
        List<PartInfo> nParts = new ArrayList<>();
        // Since the loop only ever returns or breaks, index is both the part number and the
        // position of nodeInfo in nodes.
        int index = 0;
        for (NodeInfo nodeInfo: nodes) {
            if (nodeInfo == null){
                return;
            }
            if (adsorbPoint == null) {
                return;
            }
            PartInfo partInfo = new PartInfo();
            partInfo.setIndex(index);
            String floorId = nodeInfo.getFloorId();
            if (!TextUtils.isEmpty(floorId)) {
                // An empty floor id leaves the new part's default floor.
                partInfo.setFloorId(floorId);
            }
            NodeInfo endNodeInfo;
            if (index == nodes.size() - 1) {
                // The last passed node ends at the snap point rather than at the next node.
                endNodeInfo = new NodeInfo(partInfo.getFloorId(), adsorbPoint[0], adsorbPoint[1]);
            } else {
                endNodeInfo = new NodeInfo(partInfo.getFloorId(), nodes.get(index + 1).getX(), nodes.get(index + 1).getY());
            }
            // A user snapped onto the last passed node has gone no way past it: no zero-length part,
            // which the line renderer cannot draw.
            if (endNodeInfo.getX() == nodeInfo.getX() && endNodeInfo.getY() == nodeInfo.getY()) break;
            partInfo.setEndNode(endNodeInfo);
            partInfo.setStartNode(new NodeInfo(partInfo.getFloorId(), nodeInfo.getX(), nodeInfo.getY()));

            partInfo.getFloorId();
            nParts.add(partInfo);
            index++;
        }
        // Reached only after the loop ends or breaks, never after an early return.
        adjustedParts = nParts;
    }



    // INTERIOR


    private static class NaviHandler extends Handler {

        /**
         * Position in mockNodes of the next mock tick; resume keeps it so playback continues.
         */
        private int mockIndex = 0;
        /**
         * Milliseconds counted by MESSAGE_RESUME ticks, 1000 per tick.
         */
        private long pausedElapsed = 0;
        /**
         * A queued message does not keep the manager alive; once it is collected, messages are
         * ignored.
         */
        private WeakReference<NaviManager> managerRef = null;

        private NaviHandler(NaviManager manager, Looper looper) {
            super(looper);
            managerRef = new WeakReference<>(manager);
        }

        void resetMockIndex() {
            mockIndex = 0;
        }

        void resetPausedElapsed() {
            pausedElapsed = 0;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (managerRef == null) {
                return;
            }
            NaviManager manager = managerRef.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_MOCK:
                    // While not paused and nodes remain, emits one node and schedules the next
                    // tick; a null node is skipped but still advances the index.
                    if (!manager.paused && mockIndex < manager.mockNodes.size()) {
                        NodeInfo mockNode = manager.mockNodes.get(mockIndex);
                        if (mockNode != null) {
                            for (OnNavigateUpdateListener l: manager.updateListeners) {
                                // Listeners receive mock positions on the navigation thread.
                                l.onMockPosition(mockNode);
                                Logger2.logDebug("onMockPosition");
                            }
                        }
                        mockIndex++;
                        sendEmptyMessageDelayed(MESSAGE_MOCK, manager.mockTimeDuration);
                    } else {
                        for (OnNavigateUpdateListener l: manager.updateListeners) {
                            if (manager.paused) {
                                l.onPauseNavi();
                                Logger2.logDebug("onPauseNavi()");

                            } else if (mockIndex >= manager.mockNodes.size()) {
                                l.onMockNaviEnd();
                                Logger2.logDebug("onMockNaviEnd");
                            }
                        }
                    }
                    break;
                case MESSAGE_RESUME:
                    // A manual resume or stop clears paused, which ends the chain. Example: with
                    // resumeDelay 3000, ticks at 1, 2 and 3 s reach 1000, 2000 and 3000, and the
                    // third resumes.
                    if (manager.paused && manager.autoResume) {
                        pausedElapsed += 1000;
                        if (pausedElapsed >= manager.resumeDelay) {
                            // resume() runs here on the navigation thread, so onResumeNavi is
                            // delivered on that thread.
                            manager.resume();
                        } else {
                            sendEmptyMessageDelayed(MESSAGE_RESUME, 1000);
                        }
                    }
                    break;
            }
        }

    }


}
