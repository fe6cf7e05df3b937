package com.midaza.gl.data.impl;

import com.midaza.gl.data.IDataSourceCache;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.model.FloorDataModel;

import java.util.List;

/**
 * A no-op IDataSourceCache: every load returns null, and put and clear do nothing.
 * NagrandDataSourceImpl falls back to this class when given no cache, so it then always misses and
 * goes to the network.
 */
public class SimpleIDataSourceCache implements IDataSourceCache {

    @Override
    public List<FloorDataModel> loadFloorDataWithMap(String mapId) {
        return null;
    }

    @Override
    public void putFloorDataWithMap(String mapId, List<FloorDataModel> dataModelList) {
    }

    @Override
    public List<FloorDataModel> loadFloorDataWithBuilding(String buildId) {
        return null;
    }

    @Override
    public void putFloorDataWithBuilding(String buildId, List<FloorDataModel> dataModelList) {
    }

    @Override
    public PlanarGraph loadPlanarGraph(String floorId) {
        return null;
    }

    @Override
    public void putPlanarGraph(String floorId, PlanarGraph planarGraph) {

    }

    @Override
    public void clear() {

    }

}
