/*
 * Builds a PlanarGraph from a JSON text file in the app's assets, tagged with the fixed floor id
 * "testFloorId"; it returns null if parsing fails.
 */
package com.midaza.gl.data.impl;

import android.content.Context;

import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.utils.TextResourceReader;

/**
 * 本地数据资源实现
 */

public class LocalDataSourceImpl {


    public static PlanarGraph
    loadPlanarGraph(Context context, String assetsName) {
        return DataFormat.formatPlanarGraph("testFloorId", TextResourceReader.readTextFileFromAssets(context, assetsName));
    }
}
