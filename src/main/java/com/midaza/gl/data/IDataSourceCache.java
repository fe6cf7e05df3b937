/*
 * Three lookups: floor lists by building id, floor lists by map id, and planar graphs by floor id.
 */
package com.midaza.gl.data;

import com.midaza.gl.data.model.FloorDataModel;

import java.util.List;

/**
 * In-memory cache of the map data a data source has fetched.
 */
public interface IDataSourceCache {
    /**
     * Empties all three lookups at once.
     */
    void clear();

    /**
     * A building id that was never stored has no entry to return.
     */
    List<FloorDataModel> loadFloorDataWithBuilding(String buildId);

    void putFloorDataWithBuilding(String buildId, List<FloorDataModel> dataModelList);

    List<FloorDataModel> loadFloorDataWithMap(String mapId);

    void putFloorDataWithMap(String mapId, List<FloorDataModel> dataModelList);

    PlanarGraph loadPlanarGraph(String floorId);

    void putPlanarGraph(String floorId, PlanarGraph planarGraph);
}
