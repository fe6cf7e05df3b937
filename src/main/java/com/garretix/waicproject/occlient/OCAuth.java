/*
 * Signs request parameters. signParam adds the key and a millisecond timestamp to a
 * caller-supplied TreeMap, then computes a signature over the map and stores it in the same map.
 * The signature is each key followed by its value, in ascending key order, then the secret, hashed
 * with SHA-256 and written as lowercase hex.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TreeMap;

public class OCAuth {
    private final String TAG = "GarreTix";

    private final String OCKey = "ocKey";
    private final String Signature = "signature";
    private final String TimeStamp = "timestamp";
    private String key = null;
    private String secret = null;

    public OCAuth(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }

    /**
     * Each byte is masked with 0xFF to give 0..255: byte -1 gives "ff", and byte 10 gives "a",
     * padded to "0a". The result is always two lowercase characters per byte.
     */
    public static String bytes2Hex(byte[] bytes) {
        String des = "";
        String tmp = null;
        for (int i = 0; i < bytes.length; i++) {
            tmp = (Integer.toHexString(bytes[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    private String sha256Hex(String text) {
        byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(bytes);
            return bytes2Hex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // An unavailable SHA-256 gives an empty signature instead of an exception.
            return "";
        }
    }

    private String generateSignature(TreeMap<String, String> param) {
        Set<String> keys = param.keySet();
        String content = new String();
        // TreeMap keys iterate in ascending order, so {b=2, a=1} yields "a1b2" before the secret
        // is added.
        for(String key: keys){
            content += key+param.get(key);
        }
        // logged before the secret is appended so the secret stays out of the log
        Log.i(TAG, "content: "+content);
        content += this.secret;
        return sha256Hex(content);
    }

    public void signParam(TreeMap<String, String> param) {

        String time = String.valueOf(System.currentTimeMillis());
        LogUtile.d(TAG, "time: " + time);
        param.put(OCKey, this.key);
        param.put(TimeStamp, time);
        // generateSignature runs before the signature entry is put, so a fresh map's signature
        // excludes itself. A map reused from an earlier call still holds the old signature, which
        // then enters the new content.
        param.put(Signature, generateSignature(param));
    }
}
