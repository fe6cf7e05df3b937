/*
 * In-memory cache of planar graphs and floor lists, held in three WeakHashMaps keyed by id
 * strings. Because keys are weak, an entry can vanish once nothing else strongly references its
 * key string, so a load can return null even after a put. Nothing is synchronized, and clear
 * empties all three maps.
 */
package com.midaza.gl.data.impl;

import com.midaza.gl.data.IDataSourceCache;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.model.FloorDataModel;

import java.util.List;
import java.util.WeakHashMap;

/**
 * The Cache implementation of DataSource
 */
public class IDataSourceCacheImpl implements IDataSourceCache {

    /**
     * Keyed by floor id; values are held strongly, keys weakly.
     */
    private WeakHashMap<String, PlanarGraph> planarGraphCache = new WeakHashMap<>();
    /**
     * Keyed by map id; CindyDataSourceImpl does not fill this map.
     */
    private WeakHashMap<String, List<FloorDataModel>> floorDataByMapCache = new WeakHashMap<>();
    /**
     * Keyed by building id.
     */
    private WeakHashMap<String, List<FloorDataModel>> floorDataByBuildingCache = new WeakHashMap<>();

    @Override
    public void clear() {
        planarGraphCache.clear();
        floorDataByMapCache.clear();
        floorDataByBuildingCache.clear();
    }

    @Override
    public List<FloorDataModel> loadFloorDataWithBuilding(String key) {
        // Returns null when the key was never stored or its entry has been collected.
        return floorDataByBuildingCache.get(key);
    }

    @Override
    public List<FloorDataModel> loadFloorDataWithMap(String key) {
        return floorDataByMapCache.get(key);
    }

    @Override
    public PlanarGraph loadPlanarGraph(String key) {
        return planarGraphCache.get(key);
    }

    @Override
    public void putFloorDataWithBuilding(String key, List<FloorDataModel> floorData) {
        floorDataByBuildingCache.put(key, floorData);
    }

    @Override
    public void putFloorDataWithMap(String key, List<FloorDataModel> floorData) {
        floorDataByMapCache.put(key, floorData);
    }

    @Override
    public void putPlanarGraph(String key, PlanarGraph planarGraph) {
        planarGraphCache.put(key, planarGraph);
    }
}
