/*
 * Signs request parameters for the service. addSignature puts the key and a millisecond timestamp
 * into the map, then buildSignedContent joins every key with its value in the TreeMap's sorted
 * order, appends the secret and hashes the result with SHA-256 to lowercase hex. The signature
 * entry is added last, so it is not part of its own input unless the map already held one from an
 * earlier call.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.TreeMap;

public class OCAuthSigner {
	private String secret;
	protected String key;
	
	protected final String tagName = "OCAuth";
	protected final String ocKeyName = "ocKey";
	protected final String signatureName = "signature";
	protected final String timestampName = "timestamp";
	
	public OCAuthSigner(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
	
	/**
	 * Each byte is masked to 0..255 and left-padded to two hex digits (0x0A becomes "0a"), giving
	 * 64 characters; it returns an empty string if SHA-256 is unavailable.
	 */
	private static String sha256Hex(String str) {
	    MessageDigest messageDigest;
	    String encodestr = "";
	    byte[] input = str.getBytes(Charset.forName("UTF-8"));
	    try {
	        messageDigest = MessageDigest.getInstance("SHA-256");
	        messageDigest.update(input);
	        byte[] output = messageDigest.digest();
	        for (int i = 0; i < output.length; i++) {
	             String hex = Integer.toHexString(output[i] & 0xFF);
	             if (hex.length() == 1) {
	            	 encodestr += "0";
	             }
	             encodestr += hex;
	        }
	     } catch (NoSuchAlgorithmException e) {
	    	 return "";
	     }
	    return encodestr;
	}
	
	protected final String buildSignedContent(TreeMap<String, String> params) {
		Set<String> keys = params.keySet();
		String content = new String();
		// Keys and values are joined with no separator, e.g. {a=1, b=2} gives "a1b2"; this also
		// means {a=12} and {a1=2} yield the same content.
		for(String key : keys){
			content = content + key + params.get(key);
		}
		// Logged before the secret is appended so it never reaches the log
		Log.i("GarreTix", "content: " + content);
		content += secret;
		return sha256Hex(content);
	}

	public void addSignature(TreeMap<String, String> params) {
		// A fresh timestamp on every call means signing the same parameters twice produces
		// different signatures.
		String time = String.valueOf(System.currentTimeMillis());
		Log.d(tagName, "time: " + time);
		params.put(ocKeyName, key);
		params.put(timestampName, time);
		String s = buildSignedContent(params);
		params.put(signatureName, s);
	}
}
