/*
 * Always builds NagrandDataSourceImpl and passes the key and cache straight through. The private
 * constructor leaves only the static method.
 */
package com.midaza.gl.data;

import com.midaza.gl.data.impl.NagrandDataSourceImpl;

/**
 * Makes the data source MapEngine hands out: the map data server, with the key MapEngine.start was
 * given.
 */
public final class IDataSourceFactory {

    private IDataSourceFactory() {
    }

    public static IDataSource createDataSource(String key, IDataSourceCache cache) {
        return new NagrandDataSourceImpl(key, cache);
    }
}
