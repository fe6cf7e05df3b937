/*
 * Turns downloaded JSON into entity objects. parseFingers converts an array of fingerprint points
 * into a FloorList of FingerFloor entries. parseFloorImages converts an object with integer keys
 * into a FloorNames map. Both return null instead of a result when a JSONException is caught.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Beacon2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FingerFloor;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FloorList;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FloorNames;

/**
 * 指纹Json数据解析工具类
 *
 */
public class FingerJsonParser {


    /**
     * 解析指纹
     *
     * @param jsonData 指纹数据Json字符串
     * @return 解析结果，出错时为null
     */
    public static FloorList parseFingers(String jsonData) {
        try {
            List<FingerFloor> fingerFloorList = new ArrayList<FingerFloor>();
            JSONArray fingersArr = new JSONArray(jsonData);
            for (int i = 0; i < fingersArr.length(); i++) {
                JSONObject fingerItems = fingersArr.getJSONObject(i);
                // Each point object must carry a "p" array and an "i" array. If either is missing,
                // getJSONArray throws and the whole call returns null.
                JSONArray joArray = fingerItems.getJSONArray("p");//拿到坐标位置

                // A position that is not exactly [x, y] stops the loop. The points read so far are
                // kept, and this point and every later one are dropped.
                if (joArray.length() != 2) {
                    break;
                }

                // optDouble gives NaN for an entry that is not a number, and that NaN is stored in
                // the coordinate.
                double x = joArray.optDouble(0);
                double y = joArray.optDouble(1);
                Coordinate2 floor = new Coordinate2(x, y);

                HashMap<Integer, Beacon2> beaconItem = new HashMap<Integer, Beacon2>();
                JSONArray iArray = fingerItems.getJSONArray("i");
                for (int j = 0; j < iArray.length(); j++) {
                    JSONObject beaconJo = iArray.optJSONObject(j);
                    // optInt gives 0 when "m" or "r" is absent. If two entries share the same "m"
                    // key, the map keeps only the last one.
                    int beaconKey = beaconJo.optInt("m");
                    int beaconVal = beaconJo.optInt("r");

                    Beacon2 beacon2 = new Beacon2(beaconKey, beaconVal);

                    beaconItem.put(beaconKey, beacon2);
                }

                FingerFloor fingerFloor = new FingerFloor();
                fingerFloor.setFloor(floor);
                fingerFloor.setBeacons(beaconItem);
                fingerFloorList.add(fingerFloor);
            }

            FloorList floorList = new FloorList();
            floorList.setFloors(fingerFloorList);

            return floorList;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析地图对应的楼层数据
     *
     * @param jsonData 楼层数据Json字符串
     * @return 解析结果，出错时为null
     */
    public static FloorNames parseFloorImages(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);

            HashMap<Integer, String> names = new HashMap<>();

            Iterator i = json.keys();

            while (i.hasNext()) {
                String letter = (String) i.next();
                // Each key must parse as an integer, so "1" becomes 1. A key that is not numeric
                // throws NumberFormatException, which is caught below and makes the call return
                // null.
                names.put(Integer.valueOf(letter), json.getString(letter));
            }

            FloorNames floorNames = new FloorNames();

            floorNames.setNames(names);
            return floorNames;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
