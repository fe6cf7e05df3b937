/*
 * Coordinates an AR navigation session. It records a start position, outdoor or indoor, and runs a
 * Timer task that periodically asks the IARNavigationSession observer to search for nearby maps.
 * It converts map and route coordinates through the native ARNaviJNIHelper methods and reports the
 * results back to that observer. As the NaviEventListener of a MapVendorAdapter, it turns a
 * planned route into local points, a JSON animation string and a JSON direction-sign string.
 * startOutdoor, startIndoor or startHistory must run before resume and before any map or route
 * callback, because those read outdoorPosition or indoorPosition; iarNavigationSession must be
 * assigned before resume or any callback. routeOrigin is shared state set by startHistory or route
 * planning, and the map-found methods return early while it is null.
 */
package cn.garretix.navi;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.TargetData;
import cn.garretix.navi.util.IndoorMapUtil;
import cn.garretix.navi.util.LogUtil;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ARNavigationSession implements NaviEventListener{
    public static final String TAG = "ARNavigationSession";
    /** 地图输出数据观察者 */
    public IARNavigationSession iarNavigationSession;
    /** 厂商地图适配器 */
    private MapVendorAdapter mapVendorAdapter;

    /** 定时搜索地图任务调度 */
    private MapSearchScheduler searchScheduler;

    /**
     * Snapshot of the start position, taken from PositionHolder by startOutdoor; it stays fixed as
     * the reference point for later outdoor conversions.
     */
    private OutdoorPosition outdoorPosition;
    private IndoorPosition indoorPosition;

    /**
     * Selects which snapshot (outdoorPosition or indoorPosition) and which route-planning branch
     * the session uses.
     */
    boolean indoor;

    /**
     * Origin used by the rectification methods; it stays null until startHistory, outdoor route
     * planning (second POI) or indoor planning with more than two turn points sets it.
     */
    private Position routeOrigin;

    private PositionHolder positionHolder;
    final private String version = "1.0.1-190628-RC1";
    /**
     * Stored by onRoutePlanned and passed on unchanged by planRoute's callback.
     */
    private int planId;
    /**
     * One of the RouteMode constants; it chooses between metric conversion and map-projection
     * offsets in planRoute, and sets the step distance given to devideRoute.
     */
    private int routeMode;

    public ARNavigationSession(){
        //定时搜索地图任务
        searchScheduler = new MapSearchScheduler();
        positionHolder = PositionHolder.getInstance();
    }

    /**
     * Both start methods reset the mode to RouteModeByVIOGuide, so this must be called after them
     * for the new mode to take effect.
     */
    public void setCurrentRouteMode(int mode){
        routeMode = mode;
    }

    /**
     * Copies lat and lng from PositionHolder's current outdoor position into a new
     * OutdoorPosition, so later changes in PositionHolder do not move this reference.
     */
    public void startOutdoor(Position position) {
        Log.e("ARNaviKit Version:", version);
        routeMode = RouteMode.RouteModeByVIOGuide;
        indoor = false;
        outdoorPosition = new OutdoorPosition();
        outdoorPosition.lat = PositionHolder.getInstance().currentOutdoorPosition.lat;
        outdoorPosition.lng = PositionHolder.getInstance().currentOutdoorPosition.lng;
    }

    /**
     * Starts in outdoor mode and assigns an empty Position as routeOrigin, so notifyMapFound and
     * rectifyDeviationSimple no longer return early before any route is planned.
     */
    public void startHistory() {
        startOutdoor(null);
        routeOrigin = new Position();
    }

    /**
     * copyPosition gives the session its own indoor snapshot; planRoute later reads its lat, lng
     * and projectXY.
     */
    public void startIndoor(Position position){
        Log.e("ARNaviKit Version:", version);
        routeMode = RouteMode.RouteModeByVIOGuide;
        indoor = true;
        indoorPosition = positionHolder.currentIndoorPosition.copyPosition();
    }

    /**
     * A new TimerTask is created on each call because a TimerTask that has been scheduled or
     * cancelled cannot be scheduled again; this lets pause followed by resume work on the same
     * Timer.
     */
    public void resume(){
        MapSearchScheduler scheduler = searchScheduler;
        scheduler.searchTask = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "开始执行地图搜索任务");
                PositionHolder positionHolder = PositionHolder.getInstance();
                if(!indoor) {
                    if (positionHolder.currentOutdoorPosition != null) {
                        // The current position is rebuilt as PointD(lat, lng) and converted from
                        // GCJ-02 to WGS84 before being reported; outdoor searches pass the floor
                        // "-999".
                        PointD pointD = ARNaviJNIHelper.gcj02ToWgs84(new PointD(positionHolder.currentOutdoorPosition.lat, positionHolder.currentOutdoorPosition.lng));
                        iarNavigationSession.onSearchMapNearby(pointD, "-999");
                    }
                } else{
                    if (positionHolder.currentIndoorPosition != null) {
                        PointD pointD = ARNaviJNIHelper.gcj02ToWgs84(new PointD(positionHolder.currentIndoorPosition.lat, positionHolder.currentIndoorPosition.lng));
                        iarNavigationSession.onSearchMapNearby(pointD, positionHolder.currentIndoorPosition.floor);
                    }
                }
            }
        };
        // The first search runs 3000 ms after resume and then repeats every period seconds, 25 *
        // 1000 = 25000 ms with the default period.
        scheduler.timer.schedule(scheduler.searchTask, 3000, scheduler.period * 1000);
    }

    /**
     * Cancels only the pending task and keeps the Timer, so resume can schedule again.
     */
    public void pause(){
        if(searchScheduler != null) {
            searchScheduler.stop();
        }
    }

    /**
     * Also cancels the Timer thread and drops the scheduler; searchScheduler is null afterwards.
     */
    public void cancel(){
       if(searchScheduler != null) {
           searchScheduler.stop();
           if (searchScheduler.timer != null){
               searchScheduler.timer.cancel();
               searchScheduler.timer = null;
           }
           searchScheduler = null;
       }
    }

    /**
     * 设置厂商地图适配器，并将本会话注册为其事件监听器
     *
     * @param mapVendorAdapter  厂商地图适配器
     */
    public void setMapVendorAdaptor(MapVendorAdapter mapVendorAdapter){
        this.mapVendorAdapter = mapVendorAdapter;
        this.mapVendorAdapter.listener = this;
    }

    /**
     * For each map with status "active", computes its offset from the session's start position,
     * stores the offset as the map's "other" pair and hands the map to the observer; other maps
     * are skipped.
     */
    public void notifyMapsSearch(List p_maps){
        PointD outdoorPosition;
        if(!indoor) {
            outdoorPosition = ARNaviJNIHelper.gcj02ToWgs84(new PointD(this.outdoorPosition.lat, this.outdoorPosition.lng));
        } else{
            outdoorPosition = ARNaviJNIHelper.gcj02ToWgs84(new PointD(this.indoorPosition.lat, this.indoorPosition.lng));
        }
        for (int i =0 ; i < p_maps.size() ; i++){
            MapData mapData = (MapData)p_maps.get(i);
            if(mapData.getStatus().equals("active")) {
                // The first and last characters are stripped and the rest is split on commas; for
                // "[116.3,39.9]" the parts are "116.3" and "39.9", and upload becomes x=39.9,
                // y=116.3, matching the (lat, lng) order used elsewhere.
                String gps2 = mapData.getGps().substring(1, mapData.getGps().length() - 1);
                String[] arry = gps2.split(",");
                PointD upload = new PointD(Double.valueOf(arry[1]), Double.valueOf(arry[0]));
                // The native result is scaled by 100, so a returned x of 1234 is stored as 12.34.
                Point point = ARNaviJNIHelper.covertWGS84ToMeterScale100(new Position(upload.x, upload.y), new Position(outdoorPosition.x, outdoorPosition.y));
                mapData.setOther(new Pair<Float, Float>((point.x) / 100.f, (point.y) / 100.f));
                iarNavigationSession.onMapTargetWillDownload(mapData);
            }
        }
    }
    /**
     * Rectifies a scanned map's position using the found rectangle values, the map's coordinate
     * string parsed in the same swapped order as notifyMapsSearch, the start position and
     * routeOrigin, then reports the result through onMapFound.
     */
    public void notifyMapFound(String uuidString, String[] arry, float p_x, float p_y, float p_w, float p_h) {
        PointD pos = new PointD(0, 0);
        // The outdoor snapshot is used only when routeOrigin is also set; otherwise the indoor
        // snapshot is used in indoor mode, else null.
        PointD outdoor = this.outdoorPosition != null && this.routeOrigin != null
                ? new PointD(this.outdoorPosition.lat, this.outdoorPosition.lng)
                : indoor ? new PointD(this.indoorPosition.lat, this.indoorPosition.lng) : null;

        PointD left = new PointD(p_x, p_y);
        PointD right = new PointD(p_w, p_h);
        PointD upload = new PointD(Double.parseDouble(arry[1]), Double.parseDouble(arry[0]));
        outdoor = ARNaviJNIHelper.gcj02ToWgs84(outdoor);

        Position jniOrigin = routeOrigin;
        // The early return comes only after the position conversions above, so those native calls
        // still run when no route origin exists.
        if(jniOrigin == null) return;
        pos = ARNaviJNIHelper.rectifyDeviation(left, right, upload, outdoor,
                ARNaviJNIHelper.gcj02ToWgs84(new PointD(routeOrigin.lat, routeOrigin.lng)));
        iarNavigationSession.onMapFound(uuidString, (float)pos.x, (float)pos.y);
    }

    /**
     * Returns null while routeOrigin is unset; otherwise the outdoor snapshot is preferred over
     * the indoor one whenever it exists, even in indoor mode.
     */
    public PointD rectifyDeviationSimple(PointD user, PointD poiPoint) {
        Position jniOrigin = routeOrigin;
        if(jniOrigin == null) return null;
        PointD outdoor = null;
        if (this.outdoorPosition != null) {
            outdoor = new PointD(this.outdoorPosition.lat, this.outdoorPosition.lng);
        } else if (indoor && indoorPosition != null) {
            outdoor = new PointD(this.indoorPosition.lat, this.indoorPosition.lng);
        }
        outdoor = ARNaviJNIHelper.gcj02ToWgs84(outdoor);
        PointD pos = ARNaviJNIHelper.rectifyDeviationSimpleV2(poiPoint, ARNaviJNIHelper.gcj02ToWgs84(user),
                outdoor, new PointD(routeOrigin.lat, routeOrigin.lng));
        return pos;
    }

    /**
     * In spatial-map mode, the map's WGS84 coordinate is converted to GCJ-02 and then to Mercator
     * before being reported through onNaviMapFound; in every other mode onMapFound is called with
     * a zero offset.
     */
    public void notifyNaviMapFound(String uuidString, String[] arry) {
        if (routeMode == RouteMode.RouteModeBySpatialMap){
            PointD mapGPS = new PointD(Double.valueOf(arry[1]), Double.valueOf(arry[0]));
            Log.e(TAG,"GarreTix-地图wgs84坐标：" + mapGPS.y + "," +  mapGPS.x);
            PointD gcj02 = ARNaviJNIHelper.wgs84ToGcj02(mapGPS);
            Log.e(TAG,"GarreTix-地图gcj02坐标：" + gcj02.y + "," +  gcj02.x);
            double[] mercator = IndoorMapUtil.gcj02ToMercator(gcj02.y, gcj02.x);
            Log.e(TAG,"GarreTix-地图墨卡托坐标：" + mercator[0] + "," +  mercator[1]);
            iarNavigationSession.onNaviMapFound(uuidString, (float)mercator[0],(float)mercator[1]);
        } else {
            iarNavigationSession.onMapFound(uuidString, 0, 0);
        }
    }

    /**
     * Null map content is dropped without notifying the observer.
     */
    public void notifyMapTarget(String p_name, TargetData p_map){
        if(p_map != null) {
            iarNavigationSession.onMapContentWillDownload(p_name, p_map);
        }
    }

    /**
     * Outdoor routes are converted here; indoor routes are delegated to planRoute.
     */
    @Override
    public void onRoutePlanned(ArrayList pois, int planId) {
        this.planId = planId;
        if(!indoor) {
            // Needs at least three points; with two or fewer, no callback is made and routeOrigin
            // keeps its previous value.
            if (pois.size() <= 2) {
                LogUtil.e(TAG, "points too few!!!");
                return;
            }
            ArrayList<PointF> jsonA = new ArrayList<>();
            ArrayList<PointF> routePoint = new ArrayList<PointF>();

            // The second POI, not the first, becomes the route origin; every POI must be an
            // OutdoorPosition for the cast below.
            routeOrigin = (Position) pois.get(1);
            for(int i = 0; i < pois.size(); i++) {
                OutdoorPosition p = (OutdoorPosition) pois.get(i);
                // Each POI is made relative to the startOutdoor snapshot, so all route points
                // share that origin.
                Point point = ARNaviJNIHelper.covertWGS84ToMeterScale100(p, outdoorPosition);
                PointF pointf = new PointF((point.x) / 100.f, (point.y) / 100.f);
                jsonA.add(pointf);
            }

            jsonA = ARNaviJNIHelper.fliterRoutePoints(jsonA);
            // Splits the filtered route into animation steps using a fixed distance of 2.5.
            ArrayList<Animation> animsA = ARNaviJNIHelper.devideRoute(jsonA, 2.5f);
            JSONObject jsonObject = null;
            JSONArray jsonArray = null;
            String jsonDirectionSign = "";
            String jsonAnims = "";
            try{
                jsonObject = new JSONObject();
                jsonArray = new JSONArray();
                for(Animation anim : animsA){
                    JSONArray tmpArray = new JSONArray();
                    for(Step step : anim.steps){
                        JSONObject start = new JSONObject();
                        start.put("x", step.start.x);
                        start.put("z", step.start.y);
                        JSONObject end = new JSONObject();
                        end.put("x", step.end.x);
                        end.put("z", step.end.y);
                        JSONObject jobj = new JSONObject();
                        jobj.put("start", start);
                        jobj.put("end", end);
                        // Converts the step's radians into degrees measured the other way round
                        // and shifted by 90: 0 rad gives 450, wrapped to 90; π gives 270; π/2
                        // gives exactly 360, which is kept.
                        double angle = 360 - Math.toDegrees(step.angle) + 90;
                        if (angle > 360) {
                            angle = angle - 360;
                        }
                        jobj.put("angle", angle);
                        jobj.put("distance", step.length);
                        tmpArray.put(jobj);
                    }
                    JSONObject animObject = new JSONObject();
                    animObject.put("anim", tmpArray);
                    jsonArray.put(animObject);
                }
                jsonObject.put("anims", jsonArray);
                jsonAnims = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Direction signs are computed from the filtered points, the same list passed to
            // devideRoute.
            ArrayList<DirectionSign> j_directionSigns = ARNaviJNIHelper.getDirectionSign(jsonA);
            try {
                jsonArray = new JSONArray();
                for (DirectionSign ds : j_directionSigns) {
                    JSONObject position = new JSONObject();
                    position.put("x", ds.position.x);
                    position.put("z", ds.position.y);
                    JSONObject jobj = new JSONObject();
                    jobj.put("position", position);
                    jobj.put("angle", ds.angle);
                    jobj.put("turn", ds.turn);
                    jsonArray.put(jobj);
                }
                jsonObject = new JSONObject();
                jsonObject.put("directionSign", jsonArray);
                jsonDirectionSign = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // routePoint is passed as an empty list; route type and plan id are passed as 0.
            iarNavigationSession.onNaviPathPlaned(jsonA, routePoint, jsonAnims, jsonDirectionSign, 0, 0);
        }else{
            planRoute(pois);
        }
    }
    /**
     * Matches on exact string equality of x and y, so "1" and "1.0" count as different points.
     */
    private static boolean containsPoint(ArrayList<IndoorNaviPoint> points, IndoorNaviPoint p) {
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getX().equals(p.getX())
                    && points.get(i).getY().equals(p.getY())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips leading points that lie within distance 1 of their successor: the output starts at the
     * point just before the first gap larger than 1. Lists of exactly two points, or lists whose
     * result would have one point or fewer, come back unchanged.
     */
    private static ArrayList filterTurnPoints(ArrayList<IndoorNaviPoint> points) {
        if(points.size() == 2){
            return points;
        }
        ArrayList<IndoorNaviPoint> result = new ArrayList<>();
        int poValide = 0;
        // Example: (0,0), (0.5,0), (5,0): the gap at i=1 is 0.5 and the gap at i=2 is 4.5, so
        // poValide becomes 1 and output starts at (0.5,0). If no gap exceeds 1, poValide stays 0.
        // Coordinates are parsed with Double.valueOf, so non-numeric strings throw.
        for (int i = 1; i < points.size(); i++) {
            IndoorNaviPoint p1 = points.get(i-1);
            IndoorNaviPoint p2 = points.get(i);
            //如果两个点间的距离不大于1，则表示拐点可能为重复的
            if (Math.sqrt(Math.pow(Double.valueOf(p1.getX()) - Double.valueOf(p2.getX()), 2)
                    + Math.pow(Double.valueOf(p1.getY()) - Double.valueOf(p2.getY()), 2)) > 1) {
                poValide = i - 1;
                break;
            }
        }
        Log.e(TAG,"poValide=" + poValide + ", " +"points.size()=" + points.size());
        // Points from poValide onward are kept when containsPoint finds a point with equal x and y
        // strings in the input list.
        for (int i = poValide; i < points.size(); i++) {
            IndoorNaviPoint p = points.get(i);
            if (containsPoint(points, p)) {
                Log.e(TAG,"添加的新点位：" + p.toString());
                result.add(p);
            } else{
                Log.e(TAG,"此点不存在：" + p.toString());
            }
        }
        Log.e(TAG,"过滤后的拐点集合111:" + result.toString());
        // This also covers empty and single-point input, which come back as the original list.
        if(result.size() <= 1){
            return points;
        }
        return result;
    }

    /**
     * Builds local route points from the indoor turn points, computes direction signs and
     * animation steps, and reports them only when both JSON strings are non-empty.
     */
    private void planRoute(ArrayList<IndoorNaviPoint> indoorPointsArray){
        Log.e(TAG,"过滤前的拐点集合:" + indoorPointsArray.toString());
        ArrayList<IndoorNaviPoint> turnPoints = filterTurnPoints(indoorPointsArray);
        Log.e(TAG,"过滤后的拐点集合222:" + turnPoints.toString());
        writeDebugInfo("/sdcard/routePoints.txt", turnPoints.toString());
        ArrayList<PointF> routePointsForAnimation = new ArrayList<>();
        ArrayList<PointF> routePointsForRendering = new ArrayList<>();
        // 计算GPS坐标时，取第一个拐点作为原点坐标
        if(turnPoints.size() > 2){
            IndoorNaviPoint p = turnPoints.get(0);
            double points[] = IndoorMapUtil.mercator2Gcj02(Double.valueOf(p.getX()),Double.valueOf(p.getY()));
            PointD pD = ARNaviJNIHelper.gcj02ToWgs84(new PointD(points[1], points[0]));
            routeOrigin = new IndoorPosition(pD.x, pD.y);
        }
        // In this branch each Mercator point goes through GCJ-02 to an offset from the indoor
        // start position, scaled down by 100 like the outdoor route.
        if(routeMode != RouteMode.RouteModeBySpatialMap) {
            Log.e(TAG, "路线模式不是RouteModeBySpatialMap");
            for (int i = 0; i < turnPoints.size(); i++) {
                IndoorNaviPoint p = turnPoints.get(i);
                double points[] = IndoorMapUtil.mercator2Gcj02(Double.valueOf(p.getX()), Double.valueOf(p.getY()));
                Point point = ARNaviJNIHelper.covertWGS84ToMeterScale100(new Position(points[1], points[0]), new Position(indoorPosition.lat, indoorPosition.lng));
                PointF pointf = new PointF((point.x) / 100.f, (point.y) / 100.f);
                routePointsForAnimation.add(pointf);
            }
            // The rendering list holds the same PointF objects as the animation list, not copies.
            for (PointF pointf : routePointsForAnimation) {
                routePointsForRendering.add(pointf);
            }
        } else{
            // Spatial-map mode subtracts the start position's projected coordinates and flips y:
            // with projectXY (100,200), a point at (130,180) becomes (30,20). The IndoorNaviPoint
            // objects are overwritten in place, so the reported turnPoints carry these relative
            // values.
            for (int i = 0; i < turnPoints.size(); i++) {
                IndoorNaviPoint p = turnPoints.get(i);
                double newX = Double.valueOf(p.getX()) - indoorPosition.projectXY.x;
                p.setX(String.valueOf(newX));
                double newY = indoorPosition.projectXY.y - Double.valueOf(p.getY());
                p.setY(String.valueOf(newY));
                PointF pointf = new PointF((float) newX, (float) newY);
                routePointsForAnimation.add(pointf);
            }
        }
        // This only logs; planning continues with two or fewer points.
        if (routePointsForAnimation.size() <= 2) {
            Log.e(TAG, "route coordinates too less,size is:" + routePointsForAnimation.size());
        }
        Log.e(TAG, "routePointsForAnimation：" + routePointsForAnimation.toString());
        JSONObject jsonObject = null;
        JSONArray jsonArray = null;
        String jsonDirectionSign = "";
        String jsonAnims = "";
        ArrayList<DirectionSign> j_directionSigns = ARNaviJNIHelper.getDirectionSign(routePointsForAnimation);
        try {
            jsonArray = new JSONArray();
            for (DirectionSign ds : j_directionSigns) {
                JSONObject position = new JSONObject();
                position.put("x", ds.position.x);
                position.put("z", ds.position.y);
                JSONObject jobj = new JSONObject();
                jobj.put("position", position);
                jobj.put("angle", ds.angle);
                jobj.put("turn", ds.turn);
                jsonArray.put(jobj);
            }
            jsonObject = new JSONObject();
            jsonObject.put("directionSign", jsonArray);
            jsonDirectionSign = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // VIOGuide mode divides the route in steps of 10; every other mode uses 1.5.
        ArrayList<Animation> animsA = ARNaviJNIHelper.devideRoute(routePointsForAnimation, routeMode == RouteMode.RouteModeByVIOGuide ? 10f : 1.5f);
        try {
            jsonObject = new JSONObject();
            jsonArray = new JSONArray();
            for(Animation anim : animsA){
                JSONArray tmpArray = new JSONArray();
                for(Step step : anim.steps){
                    JSONObject start = new JSONObject();
                    start.put("x", step.start.x);
                    start.put("z", step.start.y);
                    JSONObject end = new JSONObject();
                    end.put("x", step.end.x);
                    end.put("z", step.end.y);
                    JSONObject jobj = new JSONObject();
                    jobj.put("start", start);
                    jobj.put("end", end);
                    double angle = 360 - Math.toDegrees(step.angle) + 90;
                    if (angle > 360) {
                        angle = angle - 360;
                    }
                    jobj.put("angle", angle);
                    jobj.put("distance", step.length);
                    tmpArray.put(jobj);
                }
                JSONObject animObject = new JSONObject();
                animObject.put("anim", tmpArray);
                jsonArray.put(animObject);
            }
            jsonObject.put("anims", jsonArray);
            jsonAnims = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Either string stays empty if its JSON building threw, in which case no callback is made.
        if(!TextUtils.isEmpty(jsonDirectionSign) && !TextUtils.isEmpty(jsonAnims)){
            Log.e(TAG,"jsonDS:" + jsonDirectionSign);
            Log.e(TAG,"jsonAnims:" + jsonAnims);

            // Spatial-map mode reports the rewritten IndoorNaviPoint list; other modes report the
            // PointF list.
            ArrayList naviPoints = routeMode == RouteMode.RouteModeBySpatialMap ? turnPoints : routePointsForRendering;
            Log.e(TAG,"最终的点位集合：" + naviPoints.toString());
            iarNavigationSession.onNaviPathPlaned(naviPoints, null, jsonAnims, jsonDirectionSign, routeMode, planId);
        }
    }

    /**
     * Forwarded unchanged; the observer must already be set.
     */
    @Override
    public void onNaviInfoUpdated(NaviInfo naviInfo) {
        iarNavigationSession.onNaviInfoUpdated(naviInfo);
    }

    @Override
    public void onNaviStatusUpdated(NaviStatus naviStatus) {
        iarNavigationSession.onNaviStatusUpdated(naviStatus);
    }

    /**
     * Owns the Timer that resume schedules on; searchTask holds the task currently scheduled, or
     * null after stop.
     */
    final class MapSearchScheduler{
        TimerTask searchTask;
        int period = 25;
        Timer timer = new Timer();

        /**
         * Cancels the task and purges cancelled tasks from the Timer's queue, leaving the Timer
         * usable for the next resume.
         */
        public final void stop() {
            Log.e(TAG,"停止执行地图搜索任务");
            TimerTask searchTask = this.searchTask;
            if(searchTask != null && timer != null){
                searchTask.cancel();
                timer.purge();
                this.searchTask = null;
            }
        }
    }
    /**
     * FileWriter is opened in append mode, so each call adds to the end of the file; exceptions
     * are printed and not rethrown.
     */
    public void writeDebugInfo(String path, String content) {
        content.concat("\n\n\n");
        content.concat("**************");
        try {
            FileWriter writer = null;
            try {
                writer = new FileWriter(path, true);
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
