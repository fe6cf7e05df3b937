/*
 * Drives the treasure hunt end to end under Robolectric for a freshly signed-in user. The home
 * page opens the hunt, a first AR scan enables the first box, and opening that box draws a prize.
 * Three clue scans, each reached from a map marker, then enable the remaining boxes one at a time.
 * The helpers find dialogs by a view id they contain, click map markers through reflection, and
 * run a started scan activity to its end before handing its result back to the hunt. Progress is
 * checked both on screen and against the server's profile, read through asUser.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.garretix.waicproject.R;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job A12: the treasure hunt from the home page: the user's scans open the boxes in turn, a box's prize is drawn. */
public class ARXunBaoActivityTest extends SignedInTestBase {

    @Before
    public void located() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // A Location's time defaults to 0, so it is set to the current clock to give the simulated
        // fix a real timestamp.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.1855);
        here.setLongitude(121.4890);
        here.setTime(System.currentTimeMillis());
        // The shadow location manager records this fix as the GPS provider's location and passes
        // it to its listeners, so the hunt's map has a position near the hunt's points.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Searches newest first, so the latest matching dialog wins. The isShowing check skips dialogs
     * that are still in the shown list after being dismissed. Returning null when nothing matches
     * is what lets the waitFor conditions read "not yet".
     */
    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    /**
     * AMap's markers method is fetched with getDeclaredMethod and setAccessible, so it need not be
     * public. The click goes straight to onMarkerClick rather than through a touch. The call
     * throws if the marker at index is not there yet, and scanTreasure treats that as "retry".
     */
    @SuppressWarnings("unchecked")
    private static void clickMarker(ARXunBaoActivity hunt, int index) throws Exception {
        AMap map = ((MapView) hunt.findViewById(R.id.map)).getMap();
        Method markers = AMap.class.getDeclaredMethod("markers");
        markers.setAccessible(true);
        Marker marker = ((List<Marker>) markers.invoke(map)).get(index);
        hunt.onMarkerClick(marker);
    }

    /**
     * The scan screen the hunt started, run as the user runs it to its lottery and closed, its result
     * handed back to the hunt; a clue scan gets the engine's box-open message handed in.
     */
    private static void scan(ARXunBaoActivity hunt, Class<? extends BaseActivity> expected) {
        // Consumes the next activity the hunt started for a result, so each call checks exactly
        // one scan, in launch order.
        ShadowActivity.IntentForResult started = shadowOf(hunt).getNextStartedActivityForResult();
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // The scan is built from the started intent itself, so it sees the extras the hunt passed.
        ActivityController<? extends BaseActivity> c = Robolectric.buildActivity(expected, started.intent).setup();
        // Only a clue scan gets onBoxOpen; the first scan reaches its lottery without it.
        if (c.get() instanceof ARScanClueActivity) ((ARScanClueActivity) c.get()).onBoxOpen();
        waitFor("the scan's lottery", () -> dialogWith(R.id.score) != null);
        // Closing the score dialog is what sets the scan's result. The result is read in the next
        // step, before the controller destroys the activity.
        dialogWith(R.id.score).findViewById(R.id.iv_close).performClick();
        // receiveResult pairs the result with the original intent, which lets Robolectric route it
        // to the hunt's onActivityResult under the request code it used.
        shadowOf(hunt).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.pause().stop().destroy();
    }

    /** The clue of the marker's treasure in the given row, and its AR scan opened from it. */
    private static void scanTreasure(ARXunBaoActivity hunt, int marker, int row, String location) {
        // Clicking is retried until the marker list is long enough for this index; any exception
        // counts as markers not yet placed.
        waitFor("the treasure markers", () -> {
            try {
                clickMarker(hunt, marker);
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        // A row index of r needs more than r laid-out children. For example, row 1 waits for at
        // least 2.
        waitFor("the point's treasures", () -> dialogWith(R.id.recyc_view) != null
                && ((RecyclerView) dialogWith(R.id.recyc_view).findViewById(R.id.recyc_view)).getChildCount() > row);
        ((RecyclerView) dialogWith(R.id.recyc_view).findViewById(R.id.recyc_view)).getChildAt(row)
                .findViewById(R.id.look_xiansuo).performClick();
        waitFor("the clue", () -> dialogWith(R.id.clue_location) != null);
        // Checks that the clue opened is the one expected for this marker and row before its scan
        // starts.
        assertEquals(location, ((TextView) dialogWith(R.id.clue_location).findViewById(R.id.clue_location)).getText().toString());
        dialogWith(R.id.clue_location).findViewById(R.id.iv_open).performClick();
        scan(hunt, ARScanClueActivity.class);
    }

    @Test
    public void scansOpenTheBoxesInTurnAndADrawnPrizeJoinsTheWallet() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.iv_xunbao).performClick();
        ARXunBaoActivity hunt = follow(main, ARXunBaoActivity.class);
        // The rules dialog opens by itself; its text being non-empty shows that the rules have
        // loaded.
        waitFor("the rules", () -> dialogWith(R.id.tips_one) != null
                && ((TextView) dialogWith(R.id.tips_one).findViewById(R.id.tips_one)).length() > 0);
        assertEquals(2, ((LinearLayout) dialogWith(R.id.ll_prise).findViewById(R.id.ll_prise)).getChildCount());
        int[] boxes = {R.id.iv_one, R.id.iv_tow, R.id.iv_tir, R.id.iv_for};
        // No box is enabled before the first scan.
        for (int box : boxes) assertFalse(hunt.findViewById(box).isEnabled());
        dialogWith(R.id.tips_one).findViewById(R.id.close).performClick();
        // Lets the dialog that follows the closed rules appear before its button is looked up.
        idle();
        dialogWith(R.id.goto_ar).findViewById(R.id.goto_ar).performClick();
        scan(hunt, FristScanARActivity.class);
        // The first scan enables only the first box; the second stays off.
        waitFor("the first box ready", () -> hunt.findViewById(R.id.iv_one).isEnabled());
        assertFalse(hunt.findViewById(R.id.iv_tow).isEnabled());

        hunt.findViewById(R.id.iv_one).performClick();
        waitFor("the box's prize", () -> dialogWith(R.id.iv_ok) != null
                && ((TextView) dialogWith(R.id.iv_ok).findViewById(R.id.tv_name)).length() > 0);
        Dialog prize = dialogWith(R.id.iv_ok);
        String name = ((TextView) prize.findViewById(R.id.tv_name)).getText().toString();
        // Tapping iv_ok draws the prize. The button hiding itself is taken as the sign the draw
        // has finished.
        prize.findViewById(R.id.iv_ok).performClick();
        waitFor("the prize drawn", () -> prize.findViewById(R.id.iv_ok).getVisibility() == View.GONE);
        prize.findViewById(R.id.iv_colse).performClick();
        // Polls the profile until draw_status reads "[2,0,0,0]". A server error is rethrown as an
        // AssertionError, so it fails the test at once instead of being retried.
        waitFor("the boxes reloaded", () -> {
            try {
                return profileBoxes().equals("[2,0,0,0]");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        idle();
        // Once its prize is taken, the first box is disabled again.
        assertFalse(hunt.findViewById(R.id.iv_one).isEnabled());

        // each treasure found by its scan opens the next box, up to the last at the bar's end
        scanTreasure(hunt, 0, 0, "世博中心正门");
        waitFor("the second box ready", () -> hunt.findViewById(R.id.iv_tow).isEnabled());
        assertFalse(hunt.findViewById(R.id.iv_tir).isEnabled());
        scanTreasure(hunt, 0, 1, "美食广场");
        waitFor("the third box ready", () -> hunt.findViewById(R.id.iv_tir).isEnabled());
        assertFalse(hunt.findViewById(R.id.iv_for).isEnabled());
        scanTreasure(hunt, 1, 0, "文化公园入口");
        waitFor("the last box ready", () -> hunt.findViewById(R.id.iv_for).isEnabled());
        // After the three clue scans, the server's energy for this user must be 3800.
        assertEquals(3800, asUser("https://service.example/api.php/activity/treasure/mine")
                .getAsJsonObject("data").get("energy").getAsInt());

        hunt.findViewById(R.id.iv_my_prize).performClick();
        // Waits until the my-prizes list has an adapter before tapping tips, which opens the
        // wallet.
        waitFor("my prizes", () -> dialogWith(R.id.tips) != null
                && ((RecyclerView) dialogWith(R.id.tips).findViewById(R.id.wrap_recycler_view)).getAdapter() != null);
        dialogWith(R.id.tips).findViewById(R.id.tips).performClick();
        MyCardsActivity cards = follow(hunt, MyCardsActivity.class);
        LinearLayout content = cards.findViewById(R.id.rl_content);
        // The wallet shows a header and one list, and that list holds a single card: the prize
        // drawn above, matched by name.
        waitFor("the wallet", () -> content.getChildCount() == 2
                && ((RecyclerView) content.getChildAt(1)).getChildCount() == 1);
        assertEquals(name, ((TextView) ((RecyclerView) content.getChildAt(1)).getChildAt(0)
                .findViewById(R.id.tv_xuni_title)).getText().toString());
        assertTrue(hunt.findViewById(R.id.collection_boxes).isShown());
    }

    /**
     * Gson's toString gives compact JSON, which is why the caller can compare against "[2,0,0,0]"
     * with no spaces.
     */
    private static String profileBoxes() throws Exception {
        return asUser("https://service.example/api.php/activity/treasure/mine")
                .getAsJsonObject("data").get("draw_status").toString();
    }
}
