/*
 * Plans indoor routes on a local road network and turns them into parts with turn actions and
 * remaining distances for the RouteOperate listeners. The constructor starts a worker
 * HandlerThread and asks the MapDataProvider to load a RoutePlanner. The load callback either
 * stores that planner in router or sets initFailed. Each request checks these two fields to report
 * an init error, report a not-ready error, or post the search to the worker thread. There, route
 * items become Features, a builder checks each geometry and fills one PartInfo per segment, and
 * computeActions sets distances and next actions before features and parts are notified.
 */
package com.midaza.gl.navigation.route;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import com.midaza.gl.MapEngine;
import com.midaza.gl.data.CallBack;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.navigation.entity.ActionState;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;
import com.midaza.gl.navigation.provider.MapDataProvider;
import com.midaza.gl.utils.Logger2;
import com.midaza.route.cost.RouteItem;
import com.midaza.route.cost.RoutePlanner;
import com.midaza.route.cost.RouteSegment;
import com.midaza.route.model.graph.RouteData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

class LocalRouteOperate extends RouteOperate {

    /**
     * Null until the provider's load succeeds through WeakRouteCallback, and null again after
     * release; isAvailable and every request method test it.
     */
    private RoutePlanner router;
    /**
     * Set by the load callback when loading fails and never reset, so every later request reports
     * LOCAL_ROUTE_INIT_ERROR; it is checked before router, so a failed load is not reported as
     * merely not ready.
     */
    private AtomicBoolean initFailed = new AtomicBoolean(false);
    private HandlerThread workerThread;
    /**
     * Runs the searches off the caller's thread; release sets it to null, which sends later
     * requests to the init-error branch.
     */
    private Handler workerHandler;
    /**
     * Features of the latest navigateByLocation route, replaced on the worker thread each time
     * that search yields items and conversion succeeds.
     */
    private ArrayList<Feature> routeFeatures = new ArrayList<>();
    /**
     * Scratch list refilled by filterCollinear on every multiple-waypoint route;
     * buildMultipleRoute builds its parts from it.
     */
    private ArrayList<Feature> pathFeatures = new ArrayList<>();
    private GeometryFactory pendingGeometry = null;
    private Context context;

    public LocalRouteOperate(Context context, MapDataProvider provider) {
        tag = "LocalRouteOperate";
        if (provider == null) {
            throw new NullPointerException("AStarProvider could not null !");
        }

        workerThread = new HandlerThread("aStartThread");
        // The thread is started first because its looper only exists once it runs, and the handler
        // needs that looper.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        this.context = context;

        // Until the callback stores a planner, requests get LOCAL_ROUTE_NOT_READY; the callback
        // holds this object only weakly.
        provider.load(this.context, new WeakRouteCallback(this));
    }

    /**
     * Sends a converted feature list to the builder for its mode. An empty list, as when no item
     * was a RouteSegment, reports NO_ROUTE_ERROR, and a mode other than single or multiple does
     * nothing.
     */
    private void dispatchRoute(List<Feature> aStarPaths, String mode) {
        if (null == aStarPaths || aStarPaths.isEmpty()) {
            reportError(NavigateException.NO_ROUTE_ERROR);
            return;
        }

        switch (mode) {
            case "single":
                buildSingleRoute(aStarPaths);
                break;
            case "multiple":
                buildMultipleRoute(aStarPaths);
                break;
            default:
        }
    }

    /**
     * Keeps only RouteSegment items and copies each path's geometry, floor and link id into a new
     * Feature. An item that throws while being read is skipped instead of failing the route, so
     * the result can be shorter than the input or empty.
     */
    private List<Feature> convertToFeatures(List<RouteItem> items) {
        List<Feature> features = new ArrayList<>();

        for (RouteItem item : items) {
            try {
                if (item instanceof RouteSegment) {
                    RouteData data = ((RouteSegment) item).getPath();
                    Geometry geometry = data.getGeometry();
                    String floor = data.getFloor();
                    String linkId = data.getLinkId();

                    Feature feature = new Feature();
                    feature.setGeometry(geometry);
                    feature.getProperties().put("floor", floor);
                    feature.getProperties().put("linkId", linkId);
                    // The road net gives no altitude, only the level index n: 5n - 2.5 is an
                    // altitude that toIndex maps back to n, so stair actions can order the floors.
                    Number levelIndex = data.getLevelIndex();
                    if (levelIndex != null) {
                        // Example: level index 2 stores 2 * 5 - 2.5 = 7.5. A null index stores no
                        // altitude, and the part built from this feature then gets no floor
                        // height.
                        feature.getProperties().put("altitude", levelIndex.doubleValue() * 5 - 2.5);
                    }

                    features.add(feature);
                }
            } catch (Exception ignore) {
            }
        }

        return features;
    }

    /**
     * Entry point for planned routes. It makes the same empty check as dispatchRoute but always
     * uses buildSegmentRoute, whose results go to the route listeners instead of the navigation
     * ones.
     */
    private void handleFeatures(List<Feature> aStarPaths) {
        if (null == aStarPaths || aStarPaths.isEmpty()) {
            reportError(NavigateException.NO_ROUTE_ERROR);
            return;
        }

        buildSegmentRoute(aStarPaths);
    }

    /**
     * Parts are built only from the prefix that filterCollinear keeps, while listeners still get
     * every feature in paths, copied before filtering. A null feature, a non-LineString geometry
     * or a line with fewer than two points aborts with ROUTE_ERROR and notifies nothing.
     */
    private void buildMultipleRoute(List<Feature> paths) {
        List<PartInfo> parts = new ArrayList<>();
        ArrayList<Feature> features = new ArrayList<>();
        features.addAll(paths);

        // Must run before the loop, which reads pathFeatures and not paths.
        filterCollinear(paths);

        String lastFloor = "";
        for (int i = 0; i < pathFeatures.size(); i++) {
            Feature feature = pathFeatures.get(i);
            if (null == feature) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            Geometry geom = feature.getGeometry();
            if (null == geom || !geom.getGeometryType().equals("LineString")) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            PartInfo part = new PartInfo();
            part.setIndex(i);

            String floor = feature.getStringProperty("floor");
            if (!TextUtils.isEmpty(floor)) {
                part.setFloorId(floor);
            }

            org.locationtech.jts.geom.Coordinate[] pts = geom.getCoordinates();
            if (pts == null || pts.length < 2) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            int last = pts.length - 1;
            // Only the first and last vertices become nodes, both tagged with the part's floor;
            // inner vertices are not copied into the part.
            part.setStartNode(new NodeInfo(part.getFloorId(), pts[0].x, pts[0].y));
            part.setEndNode(new NodeInfo(part.getFloorId(), pts[last].x, pts[last].y));

            String height = feature.getStringProperty("altitude");
            if (!TextUtils.isEmpty(height)) {
                try {
                    // The stored altitude is read back as a string and mapped by toIndex to a
                    // floor index. An unparsable value is printed and the height is left unset,
                    // which affects the up or down choice in computeActions.
                    part.setFloorHeight(toIndex(Double.parseDouble(height)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String poi = feature.getStringProperty("category");
            if (!TextUtils.isEmpty(poi)) {
                try {
                    long categoryId = Long.parseLong(poi);
                    // A category marks the start of a part when it is the first part or its floor
                    // differs from the previous part's; otherwise it marks the end. Example:
                    // floors F1, F1, F2 with categories on parts 1 and 2 set part 1's end category
                    // and part 2's start category.
                    if (i == 0 || !lastFloor.equals(floor)) {
                        part.setStartCategoryId(categoryId);
                    } else {
                        part.setEndCategoryId(categoryId);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            lastFloor = part.getFloorId();
            parts.add(part);
        }

        // Features go out first; parts go out only after computeActions has filled their distances
        // and next actions.
        notifyFeatures(features);
        computeActions(parts);
        notifyParts(parts);

    }

    /**
     * Point-to-point search posted to the worker thread; the result goes through buildSingleRoute
     * and is kept in routeFeatures.
     */
    @Override
    public void navigateByLocation(final double startX, final double startY, final String startFloor, final double endX, final double endY, final String endFloor) {
        super.navigateByLocation(startX, startY, startFloor, endX, endY, endFloor);
        // A failed load or a released operator reports LOCAL_ROUTE_INIT_ERROR, and a load still
        // pending reports LOCAL_ROUTE_NOT_READY; both are decided on the calling thread before
        // anything is posted.
        if (workerHandler != null && !initFailed.get()) {
            if (router == null) {
                reportError(NavigateException.LOCAL_ROUTE_NOT_READY);
                return;
            }
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The points carry only x and y; the floors travel beside them as separate
                    // arguments.
                    Point start = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(startX, startY));
                    Point end = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(endX, endY));

                    try {
                        // A null or empty result reports NO_ROUTE_ERROR, and so does an
                        // IOException from the search.
                        List<RouteItem> routeItems = router.findRoute(start, startFloor,
                                null, end, endFloor, null, 0.0, false, 0, 0);

                        if (routeItems == null || routeItems.size() == 0) {
                            Logger2.logInfo("aStarPaths == null or size == 0");
                            reportError(NavigateException.NO_ROUTE_ERROR);
                            return;
                        }

                        try {
                            List<Feature> features = convertToFeatures(routeItems);

                            // Replaced only after conversion returns, so a conversion that throws
                            // keeps the previous route's features.
                            routeFeatures.clear();
                            routeFeatures.addAll(features);
                            dispatchRoute(features, "single");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Failures in conversion or part building are reported as
                            // ANALYTIC_ROUTE_ERROR, kept apart from search failures.
                            reportError(NavigateException.ANALYTIC_ROUTE_ERROR);
                        }

                    } catch (IOException e) {
                        reportError(NavigateException.NO_ROUTE_ERROR);
                    }

                }
            });
        } else {
            reportError(NavigateException.LOCAL_ROUTE_INIT_ERROR);
        }
    }

    /**
     * Plans from start through all waypoints. The planner's visit order, when it has one, is
     * copied into the inherited indexes, and the route is built by buildMultipleRoute.
     */
    @Override
    public void navigateByCoordinates(final Coordinate start, final String startFloor, final List<Coordinate> waypoints, final String endFloor) {
        super.navigateByCoordinates(start, startFloor, waypoints, endFloor);
        if (workerHandler != null && !initFailed.get()) {
            if (router == null) {
                Logger2.logInfo("LOCAL_ROUTE_NOT_READY");
                reportError(NavigateException.LOCAL_ROUTE_NOT_READY);
                return;
            }

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Point origin = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(start.x, start.y));

                        List<Point> wayList = new ArrayList<>();
                        // Each waypoint becomes a point with no floor of its own; only the start
                        // and end floors reach the planner.
                        for (Coordinate wayPoint : waypoints) {
                            wayList.add(MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(wayPoint.x, wayPoint.y)));
                        }

                        List<RouteItem> items = router.findRouteThroughPoints(origin, startFloor, wayList, endFloor);
                        // indexes is cleared and refilled right after the search, before the empty
                        // check, so even a request that finds no route drops the previous order.
                        indexes.clear();
                        if (router.getVisitOrder() != null && router.getVisitOrder().size() != 0) {
                            indexes.addAll(router.getVisitOrder());
                        }

                        if (items == null || items.size() == 0) {
                            Logger2.logInfo("aStarPaths == null or size == 0");
                            reportError(NavigateException.NO_ROUTE_ERROR);
                            return;
                        }

                        try {
                            List<Feature> features = convertToFeatures(items);
                            dispatchRoute(features, "multiple");
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportError(NavigateException.ANALYTIC_ROUTE_ERROR);
                        }

                    } catch (IOException e) {
                        reportError(NavigateException.NO_ROUTE_ERROR);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            reportError(NavigateException.LOCAL_ROUTE_INIT_ERROR);
            Logger2.logInfo("LOCAL_ROUTE_INIT_ERROR");
        }
    }

    /**
     * Same checks and part building as buildSingleRoute, but the results go to notifyRouteFeatures
     * and notifyRouteParts.
     */
    private void buildSegmentRoute(List<Feature> paths) {
        List<PartInfo> parts = new ArrayList<>();
        ArrayList<Feature> features = new ArrayList<>();

        String lastFloor = "";
        for (int i = 0; i < paths.size(); i++) {
            Feature feature = paths.get(i);
            if (null == feature) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            features.add(feature);
            Geometry geom = feature.getGeometry();
            if (null == geom || !geom.getGeometryType().equals("LineString")) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            PartInfo part = new PartInfo();
            part.setIndex(i);

            String floor = feature.getStringProperty("floor");
            if (!TextUtils.isEmpty(floor)) {
                part.setFloorId(floor);
            }

            org.locationtech.jts.geom.Coordinate[] pts = geom.getCoordinates();
            if (pts == null || pts.length < 2) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            int last = pts.length - 1;
            part.setStartNode(new NodeInfo(part.getFloorId(), pts[0].x, pts[0].y));
            part.setEndNode(new NodeInfo(part.getFloorId(), pts[last].x, pts[last].y));

            String height = feature.getStringProperty("altitude");
            if (!TextUtils.isEmpty(height)) {
                try {
                    part.setFloorHeight(toIndex(Double.parseDouble(height)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String poi = feature.getStringProperty("category");
            if (!TextUtils.isEmpty(poi)) {
                try {
                    long categoryId = Long.parseLong(poi);
                    if (i == 0 || !lastFloor.equals(floor)) {
                        part.setStartCategoryId(categoryId);
                    } else {
                        part.setEndCategoryId(categoryId);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            lastFloor = part.getFloorId();
            parts.add(part);
        }

        notifyRouteFeatures(features);
        computeActions(parts);
        notifyRouteParts(parts);

    }

    // copies paths into pathFeatures, stopping before the first segment collinear with its predecessor
    private void filterCollinear(List<Feature> paths) {
        pathFeatures.clear();
        for (int i = 0; i < paths.size(); ++i) {
            pathFeatures.add(paths.get(i));
            if (i == paths.size() - 1) {
                break;
            } else {
                // Each compared line needs at least two vertices, or this indexing throws before
                // buildMultipleRoute's own geometry checks run.
                org.locationtech.jts.geom.Coordinate[] vertexs1 = paths.get(i).getGeometry().getCoordinates();
                org.locationtech.jts.geom.Coordinate[] vertexs2 = paths.get(i + 1).getGeometry().getCoordinates();
                float angle1 = calculateBearing(vertexs1[0].x, vertexs1[0].y, vertexs1[1].x, vertexs1[1].y);
                float angle2 = calculateBearing(vertexs2[0].x, vertexs2[0].y, vertexs2[1].x, vertexs2[1].y);
                float deltaAngle = angle1 - angle2;
                // Bearings are compared by plain difference without wrapping. For example, 90 and
                // 90.5 differ by 0.5, and 90 and 270 differ by 180; both stop the copy, dropping
                // the second feature of the pair and everything after it. By contrast, 45 and 135
                // differ by 90, so copying goes on.
                if (Math.abs(deltaAngle) < 1 || 179 < Math.abs(deltaAngle) && 181 > Math.abs(deltaAngle)) {
                    break;
                }
            }
        }
    }

    /**
     * Used for point-to-point navigation; parts and features go to notifyParts and notifyFeatures.
     */
    private void buildSingleRoute(List<Feature> paths) {
        List<PartInfo> parts = new ArrayList<>();
        ArrayList<Feature> features = new ArrayList<>();

        String lastFloor = "";
        for (int i = 0; i < paths.size(); i++) {
            Feature feature = paths.get(i);
            if (null == feature) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            features.add(feature);
            Geometry geom = feature.getGeometry();
            if (null == geom || !geom.getGeometryType().equals("LineString")) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            PartInfo part = new PartInfo();
            part.setIndex(i);

            String floor = feature.getStringProperty("floor");
            if (!TextUtils.isEmpty(floor)) {
                part.setFloorId(floor);
            }

            org.locationtech.jts.geom.Coordinate[] pts = geom.getCoordinates();
            if (pts == null || pts.length < 2) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }

            int last = pts.length - 1;
            part.setStartNode(new NodeInfo(part.getFloorId(), pts[0].x, pts[0].y));
            part.setEndNode(new NodeInfo(part.getFloorId(), pts[last].x, pts[last].y));

            String height = feature.getStringProperty("altitude");
            if (!TextUtils.isEmpty(height)) {
                try {
                    part.setFloorHeight(toIndex(Double.parseDouble(height)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            String poi = feature.getStringProperty("category");
            if (!TextUtils.isEmpty(poi)) {
                try {
                    long categoryId = Long.parseLong(poi);
                    if (i == 0 || !lastFloor.equals(floor)) {
                        part.setStartCategoryId(categoryId);
                    } else {
                        part.setEndCategoryId(categoryId);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            lastFloor = part.getFloorId();
            parts.add(part);
        }

        notifyFeatures(features);
        computeActions(parts);
        notifyParts(parts);

    }

    /**
     * Walks backwards so each part can read the distance already set on its successor. A part's
     * distance is the successor's length plus the successor's distance, which is what remains
     * after this part. Example: lengths 10, 20, 30 give distances 50, 30, 0.
     */
    private void computeActions(List<PartInfo> parts) {
        for (int i = parts.size() - 1; i >= 0; i--) {
            PartInfo part = parts.get(i);
            if (null == part) {
                continue;
            }

            ActionState nextAction;
            // The last part always gets ACTION_ARRIVE and distance 0.
            if (i + 1 >= parts.size()) {
                part.setDistance(0);
                nextAction = ActionState.ACTION_ARRIVE;
            } else {
                PartInfo next = parts.get(i + 1);

                part.setDistance(next.getLength() + next.getDistance());
                if (next.getFloorId().equals(part.getFloorId())) {
                    // The turn is the successor's angle minus this part's, wrapped once into
                    // [-180, 180], and positive values map to the right-hand actions. Example: 350
                    // then 10 gives -340, which wraps to 20 and yields ACTION_FRONT_RIGHT.
                    float angle = next.getAngle() - part.getAngle();
                    if (angle > 180F) {
                        angle = angle - 360F;
                    } else if (angle < -180F) {
                        angle = angle + 360F;
                    }

                    // The ranges meet without gaps from -180 to 180. Within 5 degrees either side
                    // is straight, up to 80 is a front turn, 80 to 100 a full turn, 100 to 175 a
                    // back turn, and beyond 175 a U-turn.
                    if (angle >= -5 && angle <= 5) {
                        nextAction = ActionState.ACTION_STRAIGHT;//正向行驶
                    } else if (angle > 5 && angle <= 80) {
                        nextAction = ActionState.ACTION_FRONT_RIGHT;//右前
                    } else if (angle > 80 && angle <= 100) {
                        nextAction = ActionState.ACTION_TURN_RIGHT;//右转
                    } else if (angle > 100 && angle <= 175) {
                        nextAction = ActionState.ACTION_BACK_RIGHT;//右后
                    } else if (angle > 175 && angle <= 180 || angle < -175 && angle >= -180) {
                        nextAction = ActionState.ACTION_TURN_BACK;//回转
                    } else if (angle < -100 && angle >= -175) {//左后
                        nextAction = ActionState.ACTION_BACK_LEFT;
                    } else if (angle < -80 && angle >= -100) {//左转
                        nextAction = ActionState.ACTION_TURN_LEFT;
                    } else if (angle < -5 && angle >= -80) {//左前
                        nextAction = ActionState.ACTION_FRONT_LEFT;
                    } else {
                        // Only NaN, or an angle that one wrap leaves outside [-180, 180], reaches
                        // this point; the part keeps its distance but gets no next action.
                        continue;
                    }
                } else {
                    // A floor change is judged by floor height alone: a higher next height means
                    // upstairs, and an equal or lower one means downstairs.
                    nextAction = (next.getFloorHeight() > part.getFloorHeight())
                            ? ActionState.ACTION_UPSTAIRS
                            : ActionState.ACTION_DOWNSTAIRS;
                }
            }

            part.setNextAction(nextAction);
        }

    }

    /**
     * Converts the math angle of the vector from (x0, y0) to (x1, y1), counterclockwise from +x,
     * into a bearing clockwise from +y in [0, 360). Examples: (0,1) gives 0, (1,0) gives 90,
     * (0,-1) gives 180 and (-1,0) gives 270.
     */
    protected float calculateBearing(double x0, double y0, double x1, double y1) {
        float angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
        float bearing = 90 - (angle < 0F ? angle + 360F : angle);

        return bearing < 0F ? (360F + bearing) : bearing;
    }

    /**
     * Wraps one feature as a one-part route, so computeActions gives it ACTION_ARRIVE and distance
     * 0. Its category is always taken as the start category, and it has the same geometry checks
     * as the route builders.
     */
    @Override
    public void onFeature(Feature feature) {
        List<PartInfo> parts = new ArrayList<>();

        if (null == feature) {
            reportError(NavigateException.ROUTE_ERROR);
            return;
        }

        Geometry geom = feature.getGeometry();
        if (null == geom || !geom.getGeometryType().equals("LineString")) {
            reportError(NavigateException.ROUTE_ERROR);
            return;
        }

        PartInfo part = new PartInfo();
        part.setIndex(0);

        String floor = feature.getStringProperty("floor");
        if (!TextUtils.isEmpty(floor)) {
            part.setFloorId(floor);
        }

        org.locationtech.jts.geom.Coordinate[] pts = geom.getCoordinates();
        if (pts == null || pts.length < 2) {
            reportError(NavigateException.ROUTE_ERROR);
            return;
        }

        int last = pts.length - 1;
        part.setStartNode(new NodeInfo(part.getFloorId(), pts[0].x, pts[0].y));
        part.setEndNode(new NodeInfo(part.getFloorId(), pts[last].x, pts[last].y));

        String height = feature.getStringProperty("altitude");
        if (!TextUtils.isEmpty(height)) {
            try {
                part.setFloorHeight(toIndex(Double.parseDouble(height)));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String poi = feature.getStringProperty("category");
        if (!TextUtils.isEmpty(poi)) {
            try {
                long categoryId = Long.parseLong(poi);
                part.setStartCategoryId(categoryId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        floor = part.getFloorId();
        parts.add(part);

        computeActions(parts);
        notifyParts(parts);
    }

    @Override
    public boolean isAvailable() {
        return router != null;
    }

    @Override
    public void release() {
        super.release();
        router = null;
        context = null;
        // Drops every search still queued before the handler is cleared, though a search already
        // running is not stopped. With workerHandler null, later requests report
        // LOCAL_ROUTE_INIT_ERROR.
        workerHandler.removeCallbacksAndMessages(null);
        workerHandler = null;
        workerThread.quit();
    }

    /**
     * Handed to the provider in place of this object, so the provider's reference does not keep
     * the operator reachable; once the operator is collected, a late response or failure is
     * ignored.
     */
    private static class WeakRouteCallback implements CallBack {
        private final WeakReference<LocalRouteOperate> ownerRef;

        public WeakRouteCallback(LocalRouteOperate owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        public void setRouter(RoutePlanner router) {
            if (ownerRef.get() != null) {
                // Writes router from whatever thread the provider calls back on; isAvailable and
                // the request methods read it.
                ownerRef.get().router = router;
            }
        }

        @Override
        public void onFailure(Exception e) {
            if (ownerRef.get() != null) {
                // compareAndSet keeps the flag true once set; no path turns it back to false.
                ownerRef.get().initFailed.compareAndSet(false, true);
            }
        }

        @Override
        public void onResponse(Object response) {
            // The response must be a RoutePlanner, or the cast throws.
            setRouter((RoutePlanner) response);
        }
    }

    /**
     * Unlike navigateByCoordinates, this leaves indexes untouched and sends its result through
     * handleFeatures to the route listeners.
     */
    @Override
    public void planByCoordinates(final Coordinate start, final String startFloor, final List<Coordinate> waypoints, final String endFloor) {
        super.navigateByCoordinates(start, startFloor, waypoints, endFloor);
        if (workerHandler != null && !initFailed.get()) {
            if (router == null) {
                Logger2.logInfo("LOCAL_ROUTE_NOT_READY");
                reportError(NavigateException.LOCAL_ROUTE_NOT_READY);
                return;
            }

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Point origin = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(start.x, start.y));

                        List<Point> wayList = new ArrayList<>();
                        for (Coordinate wayPoint : waypoints) {
                            wayList.add(MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(wayPoint.x, wayPoint.y)));
                        }

                        List<RouteItem> items = router.findRouteThroughPoints(origin, startFloor, wayList, endFloor);

                        if (items == null || items.size() == 0) {
                            Logger2.logInfo("aStarPaths == null or size == 0");
                            reportError(NavigateException.NO_ROUTE_ERROR);
                            return;
                        }

                        try {
                            List<Feature> features = convertToFeatures(items);
                            // handleFeatures repeats the empty check, so a result with no
                            // RouteSegment items reports NO_ROUTE_ERROR.
                            handleFeatures(features);
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportError(NavigateException.ANALYTIC_ROUTE_ERROR);
                        }

                    } catch (IOException e) {
                        reportError(NavigateException.NO_ROUTE_ERROR);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            reportError(NavigateException.LOCAL_ROUTE_INIT_ERROR);
            Logger2.logInfo("LOCAL_ROUTE_INIT_ERROR");
        }
    }
}
