package com.garretix.waicproject;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garretix.waicproject.tools.SPUtile;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import stubserver.AccountApi;
import stubserver.StubServer;

/** A new user signed in on the stand-in server (SMS code sent and verified), kept in the app's settings. */
public final class SignedIn {
    public final String phone;
    public final String token;
    private static final OkHttpClient HTTP = new OkHttpClient();

    public SignedIn(Context context) throws Exception {
        StubServer.start();
        phone = "139" + (10000000 + ThreadLocalRandom.current().nextInt(89999999));
        post("https://service.example/api.php/code/send", new FormBody.Builder().add("mobile", phone).build());
        JSONObject verified = post("https://service.example/api.php/code/verify",
                new FormBody.Builder().add("mobile", phone).add("code", AccountApi.codeFor(phone)).build());
        token = verified.getJSONObject("data").getString("token");
        SPUtile.getInstence(context).setToken(token);
        SPUtile.getInstence(context).setPhone(phone);
    }

    private static JSONObject post(String url, FormBody body) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** GETs an app endpoint as this user (token and mobile appended) and returns the answer. */
    public JSONObject get(String url) throws Exception {
        String signed = url + (url.contains("?") ? "&" : "?") + "token=" + token + "&mobile=" + phone;
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(signed).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
