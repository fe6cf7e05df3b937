/*
 * Holds one map target entry parsed from a JSON object: scalar fields such as type, contentId,
 * modified and resourceUrl, plus a list of ManifestBean built from the nested manifest contents.
 * Parsing reads each field in its own try block, so a missing or mistyped field is logged and left
 * at its default while the rest are still read. getTargetEzpName joins modified and contentId into
 * the file name format that MapFileCache splits on "+".
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
  子地图类
 */
public class TargetData {
    private final String activeKey = "active";
    private final String typeKey = "type";
    private final String fileTypeKey = "fileType";
    private final String previewImageKey = "previewImage";
    private final String manifestKey = "manifest";
    private final String contentIdKey = "contentId";
    private final String createdKey = "created";
    private final String fileSizeKey = "fileSize";
    private final String modifiedKey = "modified";
    private final String resourceUrlKey = "resourceUrl";
    private final String keyName = "key";
    private int active;
    private String type;
    private String fileType;
    private String previewImage;
    private String contentId;
    private long created;
    private int fileSize;
    private long modified;
    private String resourceUrl;
    private String key;
    private final String contentsKey = "contents";
    /**
     * Never null after construction; both constructors create it before any parsing, so parse
     * failures leave it empty or partly filled.
     */
    private List<ManifestBean> manifest;

    /**
     * For modified 42 and contentId "m7" this returns "42+m7.ezp"; with modified unparsed it
     * starts with "0+".
     */
    public String getTargetEzpName() {
        return this.modified + "+" + this.contentId + ".ezp";
    }

    public List<ManifestBean> getManifest() {
        return this.manifest;
    }

    public TargetData() {
        this.manifest = new ArrayList<>();
    }

    public TargetData(JSONObject jsonObject) {
        this.manifest = new ArrayList<>();
        parseJson(jsonObject);
    }

    public static TargetData fromJsonObject(JSONObject jsonObject) {
        return new TargetData(jsonObject);
    }


    private void parseJson(JSONObject jsonObject) {
        // These checks only run when assertions are enabled; otherwise a missing key is caught by
        // the per-field try blocks below.
        assert jsonObject.has(this.activeKey);
        assert jsonObject.has(this.typeKey);
        assert jsonObject.has(this.fileTypeKey);
        assert jsonObject.has(this.previewImageKey);
        assert jsonObject.has(this.manifestKey);
        assert jsonObject.has(this.contentIdKey);
        assert jsonObject.has(this.createdKey);
        assert jsonObject.has(this.fileSizeKey);
        assert jsonObject.has(this.modifiedKey);
        assert jsonObject.has(this.resourceUrlKey);
        assert jsonObject.has(this.keyName);
        // On failure the field keeps its default, 0 here and for the other numeric fields, null
        // for the strings.
        try {
            this.active = jsonObject.getInt(this.activeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "active字段解析出错");
        }
        try {
            this.type = jsonObject.getString(this.typeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "type字段解析出错");
        }
        try {
            this.fileType = jsonObject.getString(this.fileTypeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "fileType字段解析出错");
        }
        try {
            this.previewImage = jsonObject.getString(this.previewImageKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "previewImage字段解析出错");
        }
        try {
            // The manifest value is read as a string and parsed again as an object whose
            // "contents" array holds the entries.
            JSONObject fileObj = new JSONObject(jsonObject.getString(this.manifestKey));
            JSONArray contentArray = fileObj.getJSONArray(this.contentsKey);
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject contentObj = contentArray.getJSONObject(i);
                ManifestBean contentBean = ManifestBean.fromJsonObject(contentObj);
                this.manifest.add(contentBean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.contentId = jsonObject.getString(this.contentIdKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "contentId字段解析出错");
        }
        try {
            this.created = jsonObject.getLong(this.createdKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "created字段解析出错");
        }
        try {
            this.fileSize = jsonObject.getInt(this.fileSizeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "fileSize字段解析出错");
        }
        try {
            this.modified = jsonObject.getLong(this.modifiedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "modified字段解析出错");
        }
        try {
            this.resourceUrl = jsonObject.getString(this.resourceUrlKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "resourceUrl字段解析出错");
        }

        try {
            this.key = jsonObject.getString(this.keyName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TargetData", "key字段解析出错");
        }
    }


    /**
     * Null when resourceUrl was absent or failed to parse.
     */
    public String getResourceUrl() {
        return this.resourceUrl;
    }
}
