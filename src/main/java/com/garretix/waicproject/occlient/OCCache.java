/*
 * Keeps an in-memory index of preloads, start schemas, AR assets and AR targets, and mirrors it to
 * one JSON index file in the support directory. The constructor reads that file once through
 * loadCacheInfo; afterwards each updatePreload, updateSchema or updateAsset call changes a map and
 * rewrites the whole file through saveCacheInfo. Entries are compared by their modified value: a
 * cached entry whose modified text differs from a fresh one, or a missing entry, counts as stale.
 * Targets are never written as their own section; they are rebuilt from each loaded preload's
 * target list. clearARResources removes the support directory on disk without touching the maps.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OCCache {
    private final String TAG = "GarreTix";
    /**
     * File name of the JSON index inside the support directory; loading, saving and clearCache all
     * reach it through getCacheIndexPath.
     */
    private final String kCacheIndex = "cache_index111";
    /**
     * The three section names are the top-level keys of the index file; each section maps an id to
     * the raw JSON of one entry.
     */
    private final String kCacheInfo_OCARPreloads = "OCARPreloads";
    private final String kCacheInfo_OCStartSchemas = "OCStartSchemas";
    private final String kCacheInfo_OCARAssets = "OCARAssets";

    private HashMap<String, OCPreload> preloadsBySchemaID; // key : startSchemaId
    private HashMap<String, OCSchema> schemasBySchemaID; // key : startSchemaId
    private HashMap<String, OCARAsset> assetsByContentID; // key : contentId
    /**
     * Filled only while preloads are read from the index file, from each preload's targets;
     * updatePreload does not add to it, so lookups see targets known at construction.
     */
    private HashMap<String, OCARTarget> targetsByTargetID; // key : targetId

    public OCCache() {
        preloadsBySchemaID = new HashMap<>();
        schemasBySchemaID = new HashMap<>();
        assetsByContentID = new HashMap<>();
        targetsByTargetID = new HashMap<>();
        // Any exception from reading the index is logged here, so construction still succeeds with
        // empty or partly filled maps.
        try {
            loadCacheInfo();
        } catch (Exception e) {
            LogUtile.d(TAG, e.getMessage());
        }
    }

    /**
     * Used for every read, write and delete of the index; ensureDirectory is called on the support
     * directory first, before the file path under it is built.
     */
    String getCacheIndexPath() {
        String directory = OCUtil.getInstent().getSupportDirectory();
        OCUtil.getInstent().ensureDirectory(directory);
        return directory + "/" + kCacheIndex;
    }

    // 读取缓存文件
    private void loadCacheInfo() {
        try {
            // A null result means no index was read, and the maps keep the empty contents set up
            // in the constructor.
            String jsonStr = OCUtil.getInstent().readFileContentAsString(getCacheIndexPath());
            Log.d("dev_debug", "jsonStr-----------=" + jsonStr);
            if (jsonStr != null) {

                JSONObject index = new JSONObject(jsonStr);

                // Sections are read in this order and a JSONException from a missing or malformed
                // section stops the rest: if the preloads section is absent, schemas and assets
                // also stay empty.
                loadCacheInfo_OCARPreloads(index.getJSONObject(kCacheInfo_OCARPreloads));
                loadCacheInfo_OCStartSchemas(index.getJSONObject(kCacheInfo_OCStartSchemas));
                loadCacheInfo_OCARAssets(index.getJSONObject(kCacheInfo_OCARAssets));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadCacheInfo_OCARPreloads(JSONObject jsonPreloads) throws JSONException {
        // Both maps are replaced rather than merged, so a parse error partway leaves only the
        // entries read before it.
        preloadsBySchemaID = new HashMap<>();
        targetsByTargetID = new HashMap<>();

        Iterator<String> preloadKeys = jsonPreloads.keys();
        while (preloadKeys.hasNext()) {
            String preloadKey = preloadKeys.next();
            // The outer key is only used to fetch the entry; the entry is stored under its own
            // startSchemaId, and a repeated id keeps the last one read.
            OCPreload preload = OCPreload.fromJSONObject(jsonPreloads.getJSONObject(preloadKey));

            ArrayList<OCARTarget> targets = preload.getTargets();
            for (OCARTarget target : targets) {
                // A target id shared by two preloads keeps whichever preload was iterated last.
                targetsByTargetID.put(target.getTargetId(), target);
            }

            preloadsBySchemaID.put(preload.getStartSchemaId(), preload);
        }
    }

    private void loadCacheInfo_OCStartSchemas(JSONObject jsonSchemas) throws JSONException {
        schemasBySchemaID = new HashMap<>();

        Iterator<String> schemaKeys = jsonSchemas.keys();
        while (schemaKeys.hasNext()) {
            String schemaKey = schemaKeys.next();
            OCSchema schema = OCSchema.fromJSONObject(jsonSchemas.getJSONObject(schemaKey));
            // As with preloads, the map key comes from the parsed schema, not from the section
            // key.
            schemasBySchemaID.put(schema.getStartSchemaId(), schema);
        }
    }

    private void loadCacheInfo_OCARAssets(JSONObject jsonAssets) throws JSONException {
        assetsByContentID = new HashMap<>();

        Iterator<String> assetKeys = jsonAssets.keys();
        while (assetKeys.hasNext()) {
            String assetKey = assetKeys.next();
            OCARAsset asset = OCARAsset.fromJSONObject(jsonAssets.getJSONObject(assetKey));
            // Assets are keyed by their own contentId; a repeated contentId keeps the last entry
            // read.
            assetsByContentID.put(asset.getContentId(), asset);
        }
    }

    // 保存缓存
    private void saveCacheInfo() {
        // 保存当前信息到缓存文件中
        try {
            // The whole index is rebuilt from the maps on each save, so the file always reflects
            // every map at once; a JSONException skips the write and leaves the previous file as
            // it was.
            JSONObject index = new JSONObject();
            index.put(kCacheInfo_OCARAssets, saveCacheInfo_OCARAssets());
            index.put(kCacheInfo_OCARPreloads, saveCacheInfo_OCARPreloads());
            index.put(kCacheInfo_OCStartSchemas, saveCacheInfo_OCStartSchemas());
            OCUtil.getInstent().saveJSONObjectToFile(index, getCacheIndexPath());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private JSONObject saveCacheInfo_OCARAssets() throws JSONException {
        JSONObject AssetsCacheInfoJson = new JSONObject();
        for (OCARAsset asset : assetsByContentID.values()) {
            // Each entry is written as the JSON it was built from, which is what fromJSONObject
            // reads back on the next load.
            AssetsCacheInfoJson.put(asset.getContentId(), asset.getJsonObject());
        }
        return AssetsCacheInfoJson;
    }

    private JSONObject saveCacheInfo_OCARPreloads() throws JSONException {
        JSONObject PreloadsCacheInfoJson = new JSONObject();
        for (OCPreload preload : preloadsBySchemaID.values()) {
            PreloadsCacheInfoJson.put(preload.getStartSchemaId(), preload.getJsonObject());
        }
        return PreloadsCacheInfoJson;
    }

    private JSONObject saveCacheInfo_OCStartSchemas() throws JSONException {
        JSONObject StartSchemasCacheInfoJson = new JSONObject();
        for (OCSchema schema : schemasBySchemaID.values()) {
            StartSchemasCacheInfoJson.put(schema.getStartSchemaId(), schema.getJsonObject());
        }
        return StartSchemasCacheInfoJson;
    }

    // 工具方法
    public void clearCache() {
        assetsByContentID.clear();
        targetsByTargetID.clear();
        preloadsBySchemaID.clear();
        schemasBySchemaID.clear();
        // The emptied index is written and then the file is deleted, so no index remains for the
        // next OCCache to load.
        saveCacheInfo();
        OCUtil.getInstent().deleteQuietly(getCacheIndexPath());
    }

    // preload
    public OCPreload getPreloadBySchemaID(String startSchemaID) {
        return preloadsBySchemaID.get(startSchemaID);
    }

    /**
     * Returns "" for an unknown id so the comparison in shouldUpdateCacheForPreload treats an
     * unseen preload as needing an update.
     */
    private String getPreloadLastModifiedFromSchemaID(String startSchemaID) {
        OCPreload preload = getPreloadBySchemaID(startSchemaID);
        if (preload == null) {
            return "";
        }

        return preload.getModified();
    }

    public boolean shouldUpdateCacheForPreload(OCPreload preload) {
        // Example: cached modified "42" and a fresh preload with modified 57 gives "57" not equal
        // to "42", so true; with no cached preload, "57" against "" is also true.
        return !preload.getModified().equals(getPreloadLastModifiedFromSchemaID(preload.getStartSchemaId()));
    }

    public void updatePreload(OCPreload preload) {
        preloadsBySchemaID.put(preload.getStartSchemaId(), preload);
        // Each update rewrites the full index file, not just this entry.
        saveCacheInfo();
    }

    // schema
    public OCSchema getSchemaBySchemaID(String startSchemaID) {
        return schemasBySchemaID.get(startSchemaID);
    }

    private String getSchemaLastModifiedFromSchemaID(String startSchemaID) {
        OCSchema schema = getSchemaBySchemaID(startSchemaID);
        if (schema == null) {
            return "";
        }

        return schema.getModified();
    }

    public boolean shouldUpdateCacheForSchema(OCSchema schema) {
        // Same rule as for preloads: a differing modified value or an unknown startSchemaId
        // returns true.
        return !schema.getModified().equals(getSchemaLastModifiedFromSchemaID(schema.getStartSchemaId()));
    }

    public void updateSchema(OCSchema schema) {
        schemasBySchemaID.put(schema.getStartSchemaId(), schema);
        saveCacheInfo();
    }

    // target
    public OCARTarget getTargetByTargetID(String targetID) {
        return targetsByTargetID.get(targetID);
    }

    private String getTargetLastModifiedFromTargetID(String targetID) {
        OCARTarget target = getTargetByTargetID(targetID);
        if (target == null) {
            return "";
        }

        return target.getModified();
    }

    /**
     * True when the target is unknown or its modified text differs from the cached target's;
     * OCClient uses this to decide whether a download may overwrite the local image.
     */
    public boolean shouldUpdateImageOfTarget(OCARTarget target) {
        return !target.getModified().equals(getTargetLastModifiedFromTargetID(target.getTargetId()));
    }

    // ARAsset
    public OCARAsset getAssetByContentID(String contentID) {
        return assetsByContentID.get(contentID);
    }

    private String getAssetLastModifiedFromContentID(String contentID) {
        OCARAsset asset = getAssetByContentID(contentID);
        if (asset == null) {
            return "";
        }

        return asset.getModified();
    }

    public boolean isStillValidForAsset(OCARAsset asset) {
        // The exact opposite of shouldUpdateCacheForAsset: true only when a cached asset with the
        // same contentId has identical modified text.
        return asset.getModified().equals(getAssetLastModifiedFromContentID(asset.getContentId()));
    }

    public boolean shouldUpdateCacheForAsset(OCARAsset asset) {
        return !asset.getModified().equals(getAssetLastModifiedFromContentID(asset.getContentId()));
    }

    public void updateAsset(OCARAsset asset) {
        assetsByContentID.put(asset.getContentId(), asset);
        if (shouldUpdateCacheForAsset(asset)) {
            asset.downloadContentToLocalPath(asset.getLocalAbsolutePath(), true, null);
        }
        // The index is saved after the map change, so the new asset entry is on disk even if no
        // download ran.
        saveCacheInfo();
    }

    // 清除AR数据缓存
    public boolean clearARResources() {
        // Deletes the whole support directory, which also holds the index file; the in-memory maps
        // are left as they are.
        return deleteDirectory(OCUtil.getInstent().getSupportDirectory());
    }

    private boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // Appending the separator leaves the File path unchanged but makes the string form
            // consistent for the recursive calls.
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        //如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            // A missing path or a plain file returns false without deleting anything.
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (File file : files) {
            //删除子文件
            if (file.isFile()) {
                flag = deleteSingleFile(file.getAbsolutePath());
                // The first child that cannot be deleted stops the loop, and the directory itself
                // is then left in place.
                if (!flag) break;
            } //删除子目录
            else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除单个文件
     */
    private boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // Returns false for a path that no longer exists or is a directory, so the caller stops
        // deleting.
        if (file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }
}
