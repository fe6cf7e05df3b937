/*
 * Adds app key, current millisecond timestamp and signature entries to a sorted parameter map,
 * using the key and secret held by the superclass.
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import java.util.TreeMap;

import cn.garretix.navi.occlient.OCAuthSigner;

public final class AuthParamSigner extends OCAuthSigner {
    protected final String logTag = "OCAuth";
    protected final String appKeyName = "appKey";

    public AuthParamSigner(String key, String secret) {
        super(key, secret);
    }

    @Override
    public final void addSignature(TreeMap<String, String> params) {
        String now = String.valueOf(System.currentTimeMillis());
        Log.d("OCAuth", "time: " + now);
        params.put(appKeyName, this.key);
        params.put("timestamp", now);
        // Runs after both puts, so the map handed to buildSignedContent already holds appKey and
        // timestamp.
        params.put("signature", this.buildSignedContent(params));
    }
}
