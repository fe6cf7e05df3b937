/*
 * Collects fixed strings used across the library: an app key, two identifiers, KEY_ strings for
 * map, floor, building, store and goods entries, and two goods type values. It also holds one
 * mutable, process-wide debug switch.
 */
package com.midaza.outlinelibrary.utils;

public class Constants {


    public static final String TEST_ITEM = "989742";
    public static final String STORIEID = "0637";
    /**
     * MapInit.init passes this to MapEngine.start, so the engine starts with whatever value this
     * constant holds.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";


    public static final String KEY_MAP_FLOORID= "MAP_FLOORID";
    public static final String KEY_MAP_BUILDID = "MAP_BUILDID";
    public static final String KEY_MAP_X = "MAP_X";
    public static final String KEY_MAP_Y = "MAP_Y";
    public static final String KEY_MAP_X_START= "MAP_X_START";
    public static final String KEY_MAP_Y_START = "MAP_Y_START";
    public static final String KEY_DATE_RECOMMEND = "DATE_RECOMMEND";
    public static final String KEY_DATE_DESTINATION  = "DATE_DESTINATION";
    public static final String KEY_DATE_INSTANT  = "DATA_INSTANT";
    public static final String KEY_MAP_STOREID  = "STORE_ID";

    public static final String GOODS_TYPE_RECOMMEND  = "RECOMMEND";
    public static final String GOODS_TYPE_INSTANT= "INSTANT";


    /**
     * Static and not volatile: it is shared by the whole process and reads false until setIsDebug
     * is called.
     */
    private static boolean isDebug = false ;

    public static boolean isIsDebug() {
        return isDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        Constants.isDebug = isDebug;
    }

}
