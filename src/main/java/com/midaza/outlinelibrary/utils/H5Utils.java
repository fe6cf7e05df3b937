/*
 * Turns a route result from the map page into navigation points grouped by floor, and offers an
 * angle helper. getRoadReturnJson checks the result's error field and groups the route's
 * line-segment features by floor. It then has parsingJSONObject make one or two points per
 * segment, each with a category label and a turn action, and serializes the lists with Gson. Any
 * JSON problem yields the literal string "error" instead of an exception.
 */
package com.midaza.outlinelibrary.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.midaza.outlinelibrary.bean.H5LineResultBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5地图加载的工具类
 */

public class H5Utils {

    /**
     * atan2 takes y first, so this is the heading of vector (x, y) in degrees from the positive x
     * axis, in the range -180 (exclusive) to 180. For example, (1, 1) gives 45 and (0, -1) gives
     * -90.
     */
    public static double getAngle(double x, double y) {
        double rad = Math.atan2(y, x);
        return Math.toDegrees(rad);
    }



    /**
     * 将路线数据按楼层解析为导航点JSON，失败时返回"error"
     */
    public static String getRoadReturnJson(String routeJson) {

        Gson gson = new Gson();
        try {
            JSONObject newObject = new JSONObject(routeJson);
            // getString throws when "error" is absent, which also lands in the catch and returns
            // "error". Parsing continues only when the field is present and empty.
            String error = newObject.getString("error");
            if (!error.isEmpty()) {
                return "error";
            }
            // Only the first entry of the data array is used. An empty data array throws and
            // returns "error".
            JSONObject dataObj = newObject.getJSONArray("data").getJSONObject(0);

            JSONArray newArry = dataObj.getJSONObject("route").getJSONArray("features");

            // A route with no features also returns "error", so every floor group built below
            // holds at least one segment.
            if (newArry == null || newArry.length() == 0) {
                return "error";
            }
            H5LineResultBean linePionts = new H5LineResultBean();
            ArrayList<ArrayList<H5LineResultBean.PointsBean>> pointsBeans = new ArrayList<>();

            //首先按照分楼层分出组来
            LinkedHashMap<String, ArrayList<JSONObject>> floorMap = new LinkedHashMap<>();
            // The LinkedHashMap keeps floors in order of first appearance and each floor's
            // segments in route order. A floor met again later joins its earlier group instead of
            // starting a new one. Example: segments on floors A, A, B, A give group A with three
            // segments and then group B with one.
            for (int i = 0; i < newArry.length(); i++) {
                JSONObject properties = newArry.getJSONObject(i).getJSONObject("properties");
                String floorID = properties.getString("floor");
                Log.i("pcpc", "floor:" + floorID);
                if (floorMap.get(floorID) == null) {
                    ArrayList<JSONObject> list = new ArrayList<>();
                    list.add(newArry.getJSONObject(i));
                    floorMap.put(floorID, list);
                } else {
                    //获取当前楼层的线段集合
                    floorMap.get(floorID).add(newArry.getJSONObject(i));
                }
            }

            // Each floor yields exactly one inner list, so the outer list follows floorMap's
            // order.
            for (String floor : floorMap.keySet()) {
                ArrayList<H5LineResultBean.PointsBean> pointBeeans = new ArrayList<>();
                Log.i("pcpc", "floor1:" + floor);

                ArrayList<JSONObject> jsonObjects = floorMap.get(floor);
                for (int j = 0; j < jsonObjects.size(); j++) {
                    JSONObject currentObject;
                    // The first segment yields only its start, with no action because it has no
                    // predecessor. Middle segments yield their start with a turn action. The last
                    // segment yields its start with a turn (type 3) and then its end (type 2). So
                    // n segments give n + 1 points. A floor with a single segment takes this
                    // branch only and yields its start and then its end (type 2).
                    if (j == 0) {
                        currentObject = jsonObjects.get(j);
                        H5LineResultBean.PointsBean pointsBean = parsingJSONObject(null, currentObject, 1);
                        pointBeeans.add(pointsBean);
                        if (jsonObjects.size() == 1) {
                            pointBeeans.add(parsingJSONObject(null, currentObject, 2));
                        }
                    } else if (j == jsonObjects.size() - 1) {
                        JSONObject lastObject = jsonObjects.get(j - 1);
                        currentObject = jsonObjects.get(j);
                        H5LineResultBean.PointsBean lastBean = parsingJSONObject(lastObject, currentObject, 3);
                        pointBeeans.add(lastBean);
                        H5LineResultBean.PointsBean endBean = parsingJSONObject(lastObject, currentObject, 2);
                        pointBeeans.add(endBean);
                    } else {
                        JSONObject lastObject = jsonObjects.get(j - 1);
                        currentObject = jsonObjects.get(j);
                        H5LineResultBean.PointsBean pointsBean = parsingJSONObject(lastObject, currentObject, 1);
                        pointBeeans.add(pointsBean);
                    }
                }
                pointsBeans.add(pointBeeans);
            }

            linePionts.setPoints(pointsBeans);
            return gson.toJson(linePionts);
        } catch (JSONException e) {
            e.printStackTrace();
            return "error";
        }

    }

    /**
     * type selects the point: 1 is the segment start with a turn from lastObject (empty action
     * when null), 2 is the segment end with an empty action, and 3 is the segment start with a
     * turn and an always-empty category.
     */
    private static H5LineResultBean.PointsBean parsingJSONObject(JSONObject lastObject, JSONObject currentObj, int type) throws JSONException {
        H5LineResultBean.PointsBean pointBean = new H5LineResultBean.PointsBean();
        // Types 1 and 2 read a category only when the text "category" appears anywhere in the
        // segment's JSON. In that case properties.category must be an int, or getInt throws and
        // the whole route becomes "error". A code outside the seven listed leaves the bean's
        // default, while a segment without the word gets an empty string.
        if (type != 3) {
            String before = currentObj.toString();
            if (before.contains("category")) {
                // Seven fixed codes map to labels for gate, parking, entrance or exit, restroom,
                // elevator, escalator and stairs.
                int category = currentObj.getJSONObject("properties").getInt("category");
                if (category == 25140) {
                    pointBean.setCategory("大门");
                } else if (category == 20004) {
                    pointBean.setCategory("停车场");
                } else if (category == 25062) {
                    pointBean.setCategory("出入口");
                } else if (category == 25075) {
                    pointBean.setCategory("洗手间");
                } else if (category == 25136) {
                    pointBean.setCategory("电梯");
                } else if (category == 25135) {
                    pointBean.setCategory("扶梯");
                } else if (category == 25134) {
                    pointBean.setCategory("楼梯");
                }
            } else {
                pointBean.setCategory("");
            }

        } else {
            pointBean.setCategory("");
        }
        // pathType is empty for every point, and floorId always comes from the current segment's
        // properties.floor.
        pointBean.setPathType("");
        pointBean.setFloorId(currentObj.getJSONObject("properties").getString("floor"));
        switch (type) {
            case 1:
                // 顶点
                String actionString = "";
                double x1 = 0;
                double y1 = 0;
                double x2 = 0;
                double y2 = 0;
                double x3 = 0;
                double y3 = 0;
                // The turn is measured at the current segment's start. theta1 is the heading from
                // the previous segment's start to this start, and theta2 is the heading from this
                // segment's first coordinate to its second. Both are moved from atan2's -180..180
                // into 0..360, and their difference is wrapped into 0..360, so with y pointing up
                // a larger value is a more counterclockwise turn.
                if (lastObject != null) {
                    x1 = lastObject.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0);
                    y1 = lastObject.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1);
                    x2 = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0);
                    y2 = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1);
                    x3 = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(0);
                    y3 = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(1);
                    double theta1 = Math.atan2(y2 - y1, x2 - x1);
                    double theta2 = Math.atan2(y3 - y2, x3 - x2);
                    theta1 = theta1 / Math.PI * 180;
                    theta2 = theta2 / Math.PI * 180;
                    if (theta1 < 0) {
                        theta1 = theta1 + 360;
                    }
                    if (theta2 < 0) {
                        theta2 = theta2 + 360;
                    }
                    // Example: theta1 0 and theta2 90 give 90, a left turn (左转). theta1 90 and
                    // theta2 0 give -90, which wraps to 270, a right turn (右转). A difference of
                    // 180 is a U-turn (掉头). At the edges, 45 counts as straight, 135 as left, 225
                    // as U-turn and 315 as right.
                    double gradient = theta2 - theta1;
                    // 逆时针 转正
                    if (gradient < 0) {
                        gradient = gradient + 360;
                    }
                    // 0-45 / 315-360：直行 | 45-135：左转 | 135-225 掉头 | 225-315 右转
                    if ((gradient >= 0 && gradient <= 45) || (gradient < 360 && gradient > 315)) {
                        actionString = "直行";
                    } else if (gradient > 45 && gradient <= 135) {
                        actionString = "左转";
                    } else if (gradient <= 315 && gradient > 225) {
                        actionString = "右转";
                    } else {
                        actionString = "掉头";
                    }
                }

                // Without a predecessor the action stays empty. Either way the point sits at the
                // segment's first coordinate.
                pointBean.setAction(actionString);
                pointBean.setX(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0));
                pointBean.setY(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1));
                break;
            case 2:
                //导航点结束一点
                pointBean.setX(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(0));
                pointBean.setY(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(1));
                pointBean.setAction("");
                break;
            // Repeats the type 1 turn calculation but leaves the category empty. getRoadReturnJson
            // always passes the previous segment here, so its calls never take the empty-action
            // branch.
            case 3:
                //结束最后最后一个点
                if (lastObject != null) {
                    double x1t = lastObject.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0);
                    double y1t = lastObject.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1);
                    double x2t = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0);
                    double y2t = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1);
                    double x3t = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(0);
                    double y3t = currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).getDouble(1);

                    double theta1 = Math.atan2(y2t - y1t, x2t - x1t);
                    double theta2 = Math.atan2(y3t - y2t, x3t - x2t);

                    theta1 = theta1 / Math.PI * 180;
                    theta2 = theta2 / Math.PI * 180;
                    if (theta1 < 0) {
                        theta1 = theta1 + 360;
                    }
                    if (theta2 < 0) {
                        theta2 = theta2 + 360;
                    }
                    double gradient = theta2 - theta1;
                    // 逆时针 转正
                    if (gradient < 0) {
                        gradient = gradient + 360;
                    }

                    // 0-45 / 315-360：直行 | 45-135：左转 | 135-225 掉头 | 225-315 右转
                    if ((gradient >= 0 && gradient <= 45) || (gradient < 360 && gradient > 315)) {
                        actionString = "直行";
                    } else if (gradient > 45 && gradient <= 135) {
                        actionString = "左转";
                    } else if (gradient <= 315 && gradient > 225) {
                        actionString = "右转";
                    } else {
                        actionString = "掉头";
                    }
                    pointBean.setAction(actionString);
                } else {
                    pointBean.setAction("");
                }
                pointBean.setX(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(0));
                pointBean.setY(currentObj.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).getDouble(1));
                break;
        }
        return pointBean;
    }
}
