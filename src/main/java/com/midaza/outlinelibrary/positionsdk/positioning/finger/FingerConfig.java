/*
 * Mutable static building and floor identifiers, shared by the fingerprint loading code.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

public class FingerConfig {


    public static String buildingId = "09Z301";

    public static String floorId = "";
    public static String fingerFloorId = "";
    public static String floorIdSuffix = "_B";

}
