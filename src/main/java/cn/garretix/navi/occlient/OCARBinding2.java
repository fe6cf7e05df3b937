/*
 * Wraps one binding record received as JSON and copies its fields into typed members. Each field
 * is read in its own try block, so a missing or mistyped key is logged together with the whole
 * JSON and leaves only that member at its Java default while the other fields still parse.
 * Instances are built only through fromJSONObject, and toString hands back the JSON text as it
 * arrived.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import org.json.JSONObject;

public class OCARBinding2 {
	/**
	 * Kept after parsing so toString can reproduce the source exactly; the typed members below are
	 * copies and are never written back into it.
	 */
	private JSONObject json = null;

    private String arbindingId;
    private String contentUrl;
	private String crsId;
	private String name;
	private String targetType;
	private String contentName;
	private String contentId;
	private long created;
	private long targetModified;
	private long modified;
	private String targetUrl;
    private boolean active;
    private long contentModified;
    private String targetName;
    private String target;
    
    private OCARBinding2(JSONObject object){
    	json = object;
		// These checks run only when assertions are enabled; otherwise a missing key shows up as
		// the exception caught in the matching block below.
		assert json.has("arbindingId");
		assert json.has("contentUrl");
		assert json.has("crsId");
		assert json.has("name");
		assert json.has("targetType");
		assert json.has("contentName");
		assert json.has("contentId");
		assert json.has("created");
		assert json.has("targetModified");
		assert json.has("modified");
		assert json.has("targetUrl");
		assert json.has("active");
		assert json.has("contentModified");
		assert json.has("targetName");
		assert json.has("target");
    	// A failure in any block leaves that member at its default (null for Strings, 0 for longs,
    	// false for active) and parsing carries on with the next key.
    	try{
    		arbindingId = json.getString("arbindingId");
    	}catch(Exception e){
    		e.printStackTrace();
			Log.e("OCARBinding:", "arbindingId 字段解析错误-完整json:" + json.toString());
    	}
        try{
        	contentUrl = json.getString("contentUrl");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "contentUrl 字段解析错误-完整json:" + json.toString());
        }
        try{
        	crsId = json.getString("crsId");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "crsId 字段解析错误-完整json:" + json.toString());
        }
        try{
        	name = json.getString("name");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "name 字段解析错误-完整json:" + json.toString());
        }
        try{
        	targetType = json.getString("targetType");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "targetType 字段解析错误-完整json:" + json.toString());
        }
        try{
        	contentName = json.getString("contentName");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "contentName 字段解析错误-完整json:" + json.toString());
        }
        try{
        	contentId = json.getString("contentId");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "contentId 字段解析错误-完整json:" + json.toString());
        }
        try{
        	// The three timestamps (created, targetModified, modified) and contentModified are
        	// read as longs, so a value that getLong cannot convert leaves the member at 0.
        	created = json.getLong("created");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "created 字段解析错误-完整json:" + json.toString());
        }
        try{
        	targetModified = json.getLong("targetModified");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "targetModified 字段解析错误-完整json:" + json.toString());
        }
        try{
        	modified = json.getLong("modified");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "modified 字段解析错误-完整json:" + json.toString());
        }
        try{
        	targetUrl = json.getString("targetUrl");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "targetUrl 字段解析错误-完整json:" + json.toString());
        }
        try{
        	// active is fetched as a string and passed to OCUtil's converter; if either the lookup
        	// or the conversion throws, active stays false.
        	active = OCUtil.getInstent().convertToBooleanFromString(json.getString("active"));
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "active 字段解析错误-完整json:" + json.toString());
        }
        try{
        	contentModified = json.getLong("contentModified");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "contentModified 字段解析错误-完整json:" + json.toString());
        }
        try{
        	targetName = json.getString("targetName");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "targetName 字段解析错误-完整json:" + json.toString());
        }
        try{
        	target = json.getString("target");
        }catch(Exception e){
        	e.printStackTrace();
			Log.e("OCARBinding:", "target 字段解析错误-完整json:" + json.toString());
        }
    }
    
    /**
     * Returns the wrapped JSON rather than the parsed members, so the text includes keys this
     * class ignores and shows a bad field as it was received.
     */
    @Override
    public String toString() {
    	return json.toString();
    }

    /**
     * A null argument is not absorbed: the first getString throws, and the json.toString() inside
     * that catch throws again, so a NullPointerException escapes to the caller.
     */
    public static OCARBinding2 fromJSONObject(JSONObject json) {
    	return new OCARBinding2(json);
    }
}
