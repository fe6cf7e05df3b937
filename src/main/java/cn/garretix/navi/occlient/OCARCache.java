/*
 * Holds in-memory maps of preload schemas, start schemas, assets and targets, restored from a JSON
 * index file in the support directory when the cache is constructed and written back by save. The
 * file has three sections, and each section is turned into a map keyed by an id read from its
 * entries. Targets are not stored as a section of their own: they are rebuilt from the preloads
 * every time the preloads are loaded. A failure while loading stops the remaining sections, and
 * the maps that were not reached stay empty.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class OCARCache {
	private final String logTag = "GarreTix";

	/**
	 * save writes the same three section names as literals and getIndexFilePath spells out the
	 * file name itself, so renaming any of these constants means changing those literals too.
	 */
	private final String indexFileName = "cache_index";
	private final String preloadsKey = "OCARPreloads";
	private final String startSchemasKey = "OCStartSchemas";
	private final String assetsKey = "OCARAssets";

	HashMap<String, OCPreloadSchema> preloads = new HashMap<String, OCPreloadSchema>();
	HashMap<String, OCSchema2> startSchemas = new HashMap<String, OCSchema2>();
	HashMap<String, OCARAsset> assets = new HashMap<String, OCARAsset>();
	/**
	 * Indexed by targetId and filled only by loadPreloads; a target whose targetId failed to parse
	 * is stored under the null key.
	 */
	HashMap<String, OCARTarget2> targets = new HashMap<String, OCARTarget2>();

	public OCARCache() {
		String streamCache;
		try {
			streamCache = OCUtil.getInstent().readFileContentAsString(getIndexFilePath());
			// A null read skips loading entirely, leaving all four maps empty.
			if (streamCache != null) {
				JSONObject cacheDict = new JSONObject(streamCache);
				// Sections load in this order; if one section is missing, getJSONObject throws and
				// every section after it stays empty.
				loadPreloads(cacheDict.getJSONObject(preloadsKey));
				loadStartSchemas(cacheDict.getJSONObject(startSchemasKey));
				loadAssets(cacheDict.getJSONObject(assetsKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			Log.d(logTag, e.getMessage());
		}
	}

	/**
	 * Creates the support directory if needed before returning the path, so both the constructor's
	 * read and save's write can use the result directly.
	 */
	static String getIndexFilePath() {
		String supportPath = OCUtil.getInstent().getSupportDirectory();
		OCUtil.getInstent().ensureDirectory(supportPath);
		return supportPath + "/" + "cache_index";
	}

	/**
	 * The incoming object's own keys are ignored, and entries are re-keyed by startSchemaId. When
	 * targetIds repeat across preloads, the target from the preload iterated last replaces the
	 * earlier ones.
	 */
	private void loadPreloads(JSONObject object) throws JSONException {
		preloads = new HashMap<String, OCPreloadSchema>();
		targets = new HashMap<String, OCARTarget2>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = object.keys();
		while (keys.hasNext()){
			String key = keys.next();
			JSONObject value = object.getJSONObject(key);
			OCPreloadSchema one = OCPreloadSchema.fromJSONObject(value);
			for(OCARTarget2 one_t : one.targets){
				targets.put(one_t.targetId, one_t);
			}
			preloads.put(one.startSchemaId, one);
		}
	}

	private void loadStartSchemas(JSONObject object) throws JSONException {
		startSchemas = new HashMap<String, OCSchema2>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject value = object.getJSONObject(key);
			OCSchema2 one = OCSchema2.fromJSONObject(value);
			startSchemas.put(one.startSchemaId, one);
		}
	}

	/**
	 * Keyed by getContentId, so two entries with the same content id collapse into the one read
	 * last.
	 */
	private void loadAssets(JSONObject object) throws JSONException {
		assets = new HashMap<String, OCARAsset>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			JSONObject value = object.getJSONObject(key);
			OCARAsset one = OCARAsset.fromJSONObject(value);
			assets.put(one.getContentId(), one);
		}
	}

	/**
	 * A JSONException while building any section abandons the whole write, leaving the file as it
	 * was.
	 */
	final void save() {
		JSONObject cacheDict;
		try {
			cacheDict = new JSONObject();
			cacheDict.put("OCARAssets", assetsToJson());
			cacheDict.put("OCARPreloads", preloadsToJson());
			cacheDict.put("OCStartSchemas", startSchemasToJson());
			OCUtil.getInstent().saveJSONObjectToFile(cacheDict,
					getIndexFilePath());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONObject assetsToJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (OCARAsset asset : assets.values()) {
			json.put(asset.getContentId(), asset.getJsonObject());
		}
		return json;
	}

	private JSONObject preloadsToJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (OCPreloadSchema preload : preloads.values()) {
			// Stores the raw JSON each preload was parsed from, which also carries its targets, so
			// the next load can rebuild the targets map.
			json.put(preload.startSchemaId, preload.json);
		}
		return json;
	}

	private JSONObject startSchemasToJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (OCSchema2 schema : startSchemas.values()) {
			json.put(schema.startSchemaId, schema.json);
		}
		return json;
	}

	/**
	 * Despite the parameter name, the lookup uses the startSchemaId keys set in loadPreloads.
	 */
	public final OCPreloadSchema getPreload(String appKey) {
		return preloads.get(appKey);
	}

	public final OCSchema2 getStartSchema(String startSchemaId) {
		return startSchemas.get(startSchemaId);
	}

	public final OCARAsset getAsset(String contentId) {
		return assets.get(contentId);
	}

	/**
	 * Returns an empty string when no asset exists for contentId, so callers always get a non-null
	 * string.
	 */
	final String getAssetModified(String contentId) {
		OCARAsset asset = getAsset(contentId);
		if (asset == null) {
			return "";
		}
		return asset.getModified();
	}
}
