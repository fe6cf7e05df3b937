/*
 * Static hub for process-wide map settings: the data-source path, a shared data-source cache, the
 * shared JTS GeometryFactory and GeoJSON reader, a replaceable bitmap-loader provider, and a table
 * of named styles. start stores the path that createDataSource later passes to the factory, so
 * data sources created before start get a null path. start also loads the "default" style from
 * "style.json"; getStyleManager looks styles up by the name given to loadStyle.
 */
package com.midaza.gl;

import android.content.Context;
import android.util.Log;

import org.locationtech.jts.geom.GeometryFactory;
import com.midaza.gl.data.GeoJsonReader;
import com.midaza.gl.data.IDataSource;
import com.midaza.gl.data.IDataSourceCache;
import com.midaza.gl.data.IDataSourceFactory;
import com.midaza.gl.data.impl.IDataSourceCacheImpl;
import com.midaza.gl.plugin.IBitmapLoader;
import com.midaza.gl.plugin.IBitmapLoaderProvider;
import com.midaza.gl.plugin.IModelLoader;
import com.midaza.gl.plugin.impl.DefaultBitmapLoader;
import com.midaza.gl.plugin.impl.ObjModelLoader;
import com.midaza.gl.style.Style;
import com.midaza.gl.style.StyleLoader;

import java.util.HashMap;

/**
 * Holds static members only; the private constructor blocks instantiation.
 */
public final class MapEngine {
    public static final double MAXIMUM_ZOOM_LEVEL = 12f;
    public static final double MINIMUM_ZOOM_LEVEL = 0.3;
    public static final float MINIMUM_SKEW_ANGLE = 0;
    public static final float MAXIMUM_SKEW_ANGLE = 60f;
    public static final int ANIMATION_DURATION = 300;
    public static final int ANIMATION_FPS = 16;
    /**
     * AbstractMapView starts its text scale at a quarter of this value, 0.5.
     */
    public static final float DEFAULT_TEXT_SCALE = 2.0f;
    public static final GeometryFactory GEOMETRY_FACTORY = new GeometryFactory();
    public static final GeoJsonReader GEO_JSON_READER = new GeoJsonReader();

    public static final float DEFAULT_MAP_LIMIT_RATIO = 0.667f;

    /**
     * Every data source built by createDataSource shares this single cache, so clearMemoryCache
     * empties it for all of them.
     */
    private static final IDataSourceCache dataSourceCache = new IDataSourceCacheImpl();
    /**
     * volatile so that a provider swapped on one thread is seen by createBitmapLoader on others;
     * the default builds a new DefaultBitmapLoader on each call.
     */
    private static volatile IBitmapLoaderProvider bitmapLoaderProvider = new IBitmapLoaderProvider() {
        @Override
        public IBitmapLoader createBitmapLoader(Context context) {
            return new DefaultBitmapLoader(context);
        }
    };

    public static final String DEFAULT_STYLE_NAME = "default";

    /**
     * A plain HashMap, unlike the volatile fields; loading a second style under an existing name
     * replaces the first.
     */
    private static HashMap<String, Style> styleManagers = new HashMap<>();
    /**
     * 数据源的存储地址
     */
    private static volatile String dataSourcePath = null;

    private MapEngine() {
    }

    /**
     * 清空MemoryCache
     */
    public static void clearMemoryCache() {
        dataSourceCache.clear();
    }

    /**
     * 创建图片加载器
     */
    public static IBitmapLoader createBitmapLoader(Context context) {
        return bitmapLoaderProvider.createBitmapLoader(context);
    }

    /**
     * 创建数据源
     */
    public static IDataSource createDataSource() {
        // Uses whatever path start last stored, which is null before start runs.
        return IDataSourceFactory.createDataSource(dataSourcePath, dataSourceCache);
    }

    /**
     * 创建模型加载器
     *
     * @return 模型加载器
     */
    public static IModelLoader createModelLoader(Context context) {
        return new ObjModelLoader(context);
    }

    /**
     * 返回存储到MapEngine中的Style
     */
    public static Style getStyleManager(String styleName) {
        // Returns null for a name that was never loaded or whose load failed.
        return styleManagers.get(styleName);
    }

    public static void loadStyle(Context context, String styleName, String path) {
        // Any exception from StyleLoader is only logged; the caller gets no signal, and a style
        // already stored under that name stays in place.
        try {
            Style newStyle = StyleLoader.load(context, path);
            styleManagers.put(styleName, newStyle);
        } catch (Exception e) {
            Log.e("MapEngine", "Could not load style " + styleName + ". Checkout the file is exists And available.");
        }
    }

    /**
     * 重置图片加载器  使用默认的图片加载器
     */
    public static void resetBitmapLoader() {
        // Brings back the same default provider the field starts with.
        bitmapLoaderProvider = new IBitmapLoaderProvider() {
            @Override
            public IBitmapLoader createBitmapLoader(Context context) {
                return new DefaultBitmapLoader(context);
            }
        };
    }

    /**
     * 设置图片加载器
     *
     * @param iBitmapLoaderProvider 不能为空，否则抛出空指针异常
     */
    public static void setBitmapLoaderProvider(IBitmapLoaderProvider iBitmapLoaderProvider) {
        // Rejecting null here keeps createBitmapLoader from failing later with a null provider.
        if (iBitmapLoaderProvider == null) {
            throw new NullPointerException("iBitmapLoaderProvider could not null.");
        }
        MapEngine.bitmapLoaderProvider = iBitmapLoaderProvider;
    }

    /**
     * 地图引擎初始化
     *
     * @param dataSource 数据源的存储地址
     */
    public static void start(Context context, String dataSource) {
        // The path is stored before the style loads, so it is set even if loading the default
        // style fails.
        dataSourcePath = dataSource;

        loadStyle(context, DEFAULT_STYLE_NAME, "style.json");
    }
}
