/*
 * Every request is asynchronous: results come back through a callback, not a return value. The
 * LocalDownload variants use LocalCallBack, which also hands over the raw response text. cancel,
 * cancelAll and clearCache manage pending requests and cached data.
 */
package com.midaza.gl.data;

import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.model.Feature;

import java.util.List;

/**
 * Source of map data: the floors of a building or map, the planar graph of a floor, POIs.
 */
public interface IDataSource {
    void requestFloorWithBuilding(String buildingId, CallBack<List<FloorDataModel>> callback);

    /**
     * Same request as requestFloorWithBuilding, but the callback also gets the raw response text.
     */
    void requestFloorWithBuildingLocalDownload(String buildingId, LocalCallBack<List<FloorDataModel>> callback);

    void requestFloorWithMap(String mapId, CallBack<List<FloorDataModel>> callback);

    void requestPlanarGraph(String floorId, CallBack<PlanarGraph> callback);

    void requestPlanarGraphWithLocalDownload(String floorId, LocalCallBack<PlanarGraph> callback);

    void requestAllMapDataWithBuildId(String buildId, CallBack<List<FloorDataModel>> callback);

    void searchPoi(String floorId, String keywords, CallBack<List<Feature>> callback);

    void cancel();

    /**
     * cancelAll is separate from cancel, which takes no argument to say which request to stop.
     */
    void cancelAll();

    void clearCache();
}
