/*
 * Holds the pieces that requests share: the JSON media type and the login query.
 */
package com.garretix.waicproject.net;

import android.content.Context;

import com.garretix.waicproject.tools.SPUtile;

import okhttp3.MediaType;

/**
 * What the app's requests share: the JSON body type, and the query that carries the signed-in
 * user's token and phone, appended to the URL of every request that needs a login.
 */
public class NetAPI {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Reads the token and phone from SPUtile, and a missing one becomes empty, so a signed-out
     * user yields "?token=&mobile=". The leading ? means the result must start the URL's query.
     */
    public static String getTokenAndMobile(Context context) {
        SPUtile sp = SPUtile.getInstence(context);
        return "?token=" + nonNull(sp.getToken()) + "&mobile=" + nonNull(sp.getPhone());
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
