/*
 * Integer map ID constants, numbered 0 and 1.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

public class MapConfig {
    //地图 ID号
    public static final int SHI_JIA = 0;
    public static final int SHI_BO_YUAN = 1;
}
