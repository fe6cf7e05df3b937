/*
 * Base data source that hands POI search to a PoiSearcherImpl built in the constructor, and gives
 * the floor-by-building and planar-graph local-download requests empty bodies that never invoke
 * their callbacks. Both cancel and cancelAll here only cancel that searcher, so subclasses that
 * override cancelAll must cancel their own work.
 */
package com.midaza.gl.data.impl;

import com.midaza.gl.data.CallBack;
import com.midaza.gl.data.IDataSource;
import com.midaza.gl.data.IPoiSearcher;
import com.midaza.gl.data.LocalCallBack;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.model.Feature;

import java.util.List;

/**
 * Data Source Abstract Class
 */

abstract class AbstractDataSource implements IDataSource {

    /**
     * Created once per instance and never replaced, so cancel and cancelAll always reach the same
     * searcher that searchPoi used.
     */
    private IPoiSearcher poiSearcher;

    AbstractDataSource() {
        poiSearcher = new PoiSearcherImpl();
    }

    @Override
    public void requestFloorWithBuilding(String buildingId, com.midaza.gl.data.CallBack<List<FloorDataModel>> callback) {

    }


    @Override
    public void requestPlanarGraphWithLocalDownload(String floorId, LocalCallBack<PlanarGraph> callback) {

    }

    @Override
    public void searchPoi(String floorId, String keywords, com.midaza.gl.data.CallBack<List<Feature>> callback) {
        poiSearcher.searchPoi(floorId,keywords,callback);
    }

    @Override
    public void cancel() {
        poiSearcher.cancel();

    }

    @Override
    public void cancelAll() {
        poiSearcher.cancel();
    }

}
