package com.midaza.outlinelibrary.positionsdk.positioning.finger;

public class FingerConfig {


    public static String dataVersion = "09Z301";

    public static String floorIdPrefix = "";
    /**
     * FingerDataLoader uses this as the floor id and cache file name for timestamp-driven loads.
     */
    public static String defaultFloorId = "";
    public static String floorIdSuffix = "_B";

}
