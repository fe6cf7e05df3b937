/*
 * Shared harness for the Robolectric tests. The stub server starts once per class, and each test
 * begins with an empty screen stack and no stored sign-in. Screens started through launch or
 * follow are torn down after the test. Tests drive the main looper with idle or waitFor, and
 * waitFor also lets real time pass so replies from network threads can land. signIn and profile
 * call the server directly over the shared OkHttp client and write the results into SPUtile the
 * way the app reads them, so a screen launched afterwards sees a signed-in user.
 */
package com.garretix.waicproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garretix.waicproject.tools.ActivityPageManager;
import com.garretix.waicproject.tools.SPUtile;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

import stubserver.AccountApi;
import stubserver.StubServer;

/** What the app's tests share: the stand-in server, screens they start, waiting for the network. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which the stand-in server's https needs
public abstract class AppTestBase {
    /**
     * One plain client for the tests' own requests, separate from the app's OkGo client, whose
     * dispatcher closeScreens watches.
     */
    protected static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Controllers from launch, in start order; closeScreens walks them to pause, stop and destroy
     * each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per test class, and every test's network traffic goes to this server.
        StubServer.start();
    }

    @Before
    public void forgetEarlierScreens() {
        // Clears screens an earlier test left in the app's page manager, then overwrites the
        // stored token, profile and phone.
        ActivityPageManager.getInstance().removeAll();
        signOut();
    }

    @After
    public void closeScreens() {
        // answers still on their way belong to this test's screens
        waitFor("requests to finish", () -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // This idle delivers the callbacks the finished calls posted to the main looper, and it
        // must run before the screens are destroyed.
        idle();
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // destroyed by the app itself
            }
        }
        ActivityPageManager.getInstance().removeAll();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * setup takes the activity through create, start, resume and visible. The controller is kept
     * for teardown, and pending main-looper work runs before the activity is returned.
     */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Starts the screen the given screen asked for, checking that it is of the expected type. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the most recent intent the screen started off the shadow's queue, so a second call
        // for the same start returns null.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        // Only the class name is compared; the extras and flags reach launch unchanged.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    protected static void idle() {
        // Runs only tasks that are already due. Delayed messages stay queued because the paused
        // looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (its clock too) until the condition holds, while the network answers. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The limit is fifteen seconds of wall-clock time; past it the test fails with the given
        // label.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // Each turn moves the looper clock 50 ms so delayed posts fire, then sleeps 10 ms of
            // real time for network threads. For example, a 2-second postDelayed fires after about
            // 40 turns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static boolean shown(View v) {
        // A null view counts as not shown, so a view that was never inflated fails the check
        // instead of throwing.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    protected static void signOut() {
        SPUtile sp = SPUtile.getInstence(app());
        sp.setToken("");
        sp.setUserInfoJson("");
        sp.setPhone("");
    }

    /** Signs the phone in on the server (what LoginActivity does) and stores it as the app does. */
    protected static String signIn(String phone) throws Exception {
        // The code send must come before verify, because verify submits the code AccountApi
        // derives for the same phone.
        post("https://service.example/api.php/code/send", new FormBody.Builder().add("mobile", phone).build());
        String token = post("https://service.example/api.php/code/verify", new FormBody.Builder()
                .add("mobile", phone).add("code", AccountApi.codeFor(phone)).build())
                .getAsJsonObject("data").get("token").getAsString();
        SPUtile sp = SPUtile.getInstence(app());
        sp.setToken(token);
        sp.setPhone(phone);
        // profile reads the token and phone back from SPUtile, so both must be stored before this
        // line.
        sp.setUserInfoJson(profile().toString());
        return token;
    }

    /** The signed-in user's profile as the server has it now. */
    protected static JsonObject profile() throws Exception {
        SPUtile sp = SPUtile.getInstence(app());
        // The token and phone are appended to the query string without encoding.
        return get("https://api.example/api.php/accounts/profile/info?token=" + sp.getToken() + "&mobile=" + sp.getPhone());
    }

    protected static JsonObject get(String url) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).build()).execute()) {
            // The body must be a JSON object; getAsJsonObject throws on an array or primitive, and
            // try-with-resources closes the response either way.
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }

    /**
     * Parses the reply the same way get does but sends a form body; only signIn uses it.
     */
    private static JsonObject post(String url, FormBody body) throws Exception {
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }
}
