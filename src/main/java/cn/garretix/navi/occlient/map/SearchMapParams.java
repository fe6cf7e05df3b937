/*
 * Collects map search criteria and turns them into the signed, key-sorted parameter map that
 * ARMapClient.searchMap appends to its URL.
 */
package cn.garretix.navi.occlient.map;

import android.text.TextUtils;

import java.util.TreeMap;

public class SearchMapParams {

    /**
     * Marker for an unset floor; floor starts with the same text.
     */
    private final String defaultValue = "-999";

    //网络请求搜索地图时使用的一些参数
    private String auxiliaryId;
    /**
     * 楼层
     */
    private String floor = "-999";
    /**
     * 纬度
     */
    private double latitude;
    /**
     * 经度
     */
    private double longitude;
    /**
     * 搜索范围
     */
    private String range;
    /**
     * 取排在前面多少条
     */
    private String topN;

    public void setAuxiliaryId(String auxiliaryId) {
        this.auxiliaryId = auxiliaryId;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setLatitude(double latitude) {

        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {

        this.longitude = longitude;
    }


    public void setRange(String range) {
        this.range = range;
    }

    public void setTopN(String topN) {
        this.topN = topN;
    }

    public SearchMapParams() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {

        return longitude;
    }

    /**
     * Optional string fields are added only when non-empty, but gps is always added with longitude
     * first. Longitude 116.4 and latitude 39.9 give "[116.4,39.9]", and unset coordinates give
     * "[0.0,0.0]". AuthParamSigner adds its signature into the same sorted map, and that map is
     * returned.
     */
    public TreeMap<String, String> sign(String serverAK, String serverSK) {

        TreeMap<String, String> paramSorted = new TreeMap<>();

        if (!TextUtils.isEmpty(auxiliaryId)) {
            paramSorted.put("auxiliaryId", auxiliaryId);
        }


        //设置楼层
        if (floor != defaultValue) {
            paramSorted.put("floor", String.valueOf(floor));
        }

        //拼接GPS数组
        paramSorted.put("gps", "[" + longitude + "," + latitude + "]");

        if (!TextUtils.isEmpty(range)) {
            paramSorted.put("range", range);
        }

        if (!TextUtils.isEmpty(topN)) {
            paramSorted.put("topN", topN);
        }

        AuthParamSigner paramSigner = new AuthParamSigner(serverAK, serverSK);
        paramSigner.addSignature(paramSorted);


        return paramSorted;
    }

}
