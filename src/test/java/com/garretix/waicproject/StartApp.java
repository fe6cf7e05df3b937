/*
 * A runner rather than a check: it starts the stub server, grants the permissions the screens ask
 * for, resolves the launcher activity from the manifest and drives the main looper through eight
 * seconds of looper time. On each 100 ms step it starts any screen the current one launched. It
 * prints the current screen's visible text and any new dialog whenever they change. There are no
 * assertions; the printed log is the result.
 */
package com.garretix.waicproject;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command: runs the app's launcher inside Robolectric with the stand-in server up, doing
 * the host's part (the launcher activity from the manifest, its looper, the screens it starts) and
 * printing each screen it reaches with its visible text.
 * Run: mvn -B test -Dtest=StartApp (the navigation module's splash: add -Dstart.activity=IndoorTestActivity)
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {
    /**
     * The looper time to run; the loop makes 80 turns of 100 ms each.
     */
    private static final long RUN_MS = 8000;

    @Test
    public void run() throws Exception {
        StubServer.start();
        // the user allows what the screens ask for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Limiting the query to the app's own package keeps other launcher entries out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // the launcher entry whose activity -Dstart.activity names (WelconActivity unless told)
        String wanted = System.getProperty("start.activity", "WelconActivity");
        // Every entry is checked, and the last one whose name ends with the wanted suffix wins. If
        // none matches, the intent has no component and start cannot resolve a class.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
            if (info.activityInfo.name.endsWith(wanted)) launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Activity screen = start(launcher);
        String shown = "";
        Dialog lastDialog = null;
        for (long t = 0; t < RUN_MS; t += 100) {
            // Moves the looper clock 100 ms, then sleeps 20 ms of real time so replies from
            // network threads can be posted before the next turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Only the current screen is asked for a start; the screen it replaces is left as it
            // was.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = start(next);
                // Resetting shown makes the new screen's text print even when it matches the
                // previous screen's.
                shown = "";
            }
            String text = visibleText(screen.getWindow().getDecorView());
            if (!text.equals(shown)) {
                System.out.println("[screen] " + screen.getClass().getSimpleName() + ": " + text);
                shown = text;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Reports only a dialog that differs from the last one printed and is still showing,
            // so each dialog prints once.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                System.out.println("[dialog] on " + screen.getClass().getSimpleName() + ": "
                        + visibleText(dialog.getWindow().getDecorView()));
                lastDialog = dialog;
            }
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is loaded by name from the intent's component, so any activity the app starts
        // can be built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("[start] " + type.getName());
        return activity;
    }

    private static String visibleText(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View v, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped entirely.
        if (!v.isShown()) return;
        // Empty TextViews are skipped; buttons and edit fields are included, because they extend
        // TextView.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        }
        // Walks depth-first through children in index order, so the joined text follows the layout
        // order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
