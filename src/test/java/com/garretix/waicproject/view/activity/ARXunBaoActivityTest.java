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
import org.robolectric.shadows.ShadowDialog;

/** Job A12: the treasure hunt from the home page, with the energy and draw rules it shows. */
public class ARXunBaoActivityTest extends SignedInTestBase {

    @Before
    public void located() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.1855);
        here.setLongitude(121.4890);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    private static void collect(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            asUser("https://api.example/api.php/activity/treasure/collect/100/");
        }
    }

    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(id) != null) return d;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static void clickMarker(ARXunBaoActivity hunt, int index) throws Exception {
        AMap map = ((MapView) hunt.findViewById(R.id.map)).getMap();
        Method markers = AMap.class.getDeclaredMethod("markers");
        markers.setAccessible(true);
        Marker marker = ((List<Marker>) markers.invoke(map)).get(index);
        hunt.onMarkerClick(marker);
    }

    @Test
    public void firstVisitShowsTheRulesThenTheGiftToTheFirstScan() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.iv_xunbao).performClick();
        ARXunBaoActivity hunt = follow(main, ARXunBaoActivity.class);
        waitFor("the rules", () -> dialogWith(R.id.tips_one) != null
                && ((TextView) dialogWith(R.id.tips_one).findViewById(R.id.tips_one)).length() > 0);
        assertEquals(2, ((LinearLayout) dialogWith(R.id.ll_prise).findViewById(R.id.ll_prise)).getChildCount());
        for (int box : new int[]{R.id.iv_one, R.id.iv_tow, R.id.iv_tir, R.id.iv_for}) {
            assertFalse(hunt.findViewById(box).isEnabled());
        }
        dialogWith(R.id.tips_one).findViewById(R.id.close).performClick();
        idle();
        dialogWith(R.id.goto_ar).findViewById(R.id.goto_ar).performClick();
        Intent scan = shadowOf(hunt).getNextStartedActivityForResult().intent;
        assertEquals(FristScanARActivity.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void energyOpensABoxWhosePrizeJoinsTheWallet() throws Exception {
        collect(10);
        ARXunBaoActivity hunt = launch(ARXunBaoActivity.class, new Intent(app(), ARXunBaoActivity.class));
        waitFor("the first box ready", () -> hunt.findViewById(R.id.iv_one).isEnabled());
        assertFalse(hunt.findViewById(R.id.iv_tow).isEnabled());

        waitFor("the treasure markers", () -> {
            try {
                clickMarker(hunt, 0);
                return true;
            } catch (Exception notYet) {
                return false;
            }
        });
        waitFor("the point's treasures", () -> dialogWith(R.id.recyc_view) != null
                && ((RecyclerView) dialogWith(R.id.recyc_view).findViewById(R.id.recyc_view)).getChildCount() == 2);
        ((RecyclerView) dialogWith(R.id.recyc_view).findViewById(R.id.recyc_view)).getChildAt(0)
                .findViewById(R.id.look_xiansuo).performClick();
        waitFor("the clue", () -> dialogWith(R.id.clue_location) != null);
        assertEquals("世博中心正门", ((TextView) dialogWith(R.id.clue_location).findViewById(R.id.clue_location)).getText().toString());
        dialogWith(R.id.clue_location).findViewById(R.id.close).performClick();

        hunt.findViewById(R.id.iv_one).performClick();
        waitFor("the box's prize", () -> dialogWith(R.id.iv_ok) != null
                && ((TextView) dialogWith(R.id.iv_ok).findViewById(R.id.tv_name)).length() > 0);
        Dialog prize = dialogWith(R.id.iv_ok);
        String name = ((TextView) prize.findViewById(R.id.tv_name)).getText().toString();
        prize.findViewById(R.id.iv_ok).performClick();
        waitFor("the prize drawn", () -> prize.findViewById(R.id.iv_ok).getVisibility() == View.GONE);
        prize.findViewById(R.id.iv_colse).performClick();
        waitFor("the boxes reloaded", () -> {
            try {
                return profileBoxes().equals("[2,0,0,0]");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        idle();
        assertFalse(hunt.findViewById(R.id.iv_one).isEnabled());

        hunt.findViewById(R.id.iv_my_prize).performClick();
        waitFor("my prizes", () -> dialogWith(R.id.tips) != null
                && ((RecyclerView) dialogWith(R.id.tips).findViewById(R.id.wrap_recycler_view)).getAdapter() != null);
        dialogWith(R.id.tips).findViewById(R.id.tips).performClick();
        MyCardsActivity cards = follow(hunt, MyCardsActivity.class);
        LinearLayout content = cards.findViewById(R.id.rl_content);
        waitFor("the wallet", () -> content.getChildCount() == 2
                && ((RecyclerView) content.getChildAt(1)).getChildCount() == 1);
        assertEquals(name, ((TextView) ((RecyclerView) content.getChildAt(1)).getChildAt(0)
                .findViewById(R.id.tv_xuni_title)).getText().toString());
        assertTrue(hunt.findViewById(R.id.collection_boxes).isShown());
    }

    @Test
    public void energyAndDrawRules() throws Exception {
        String collect = "https://api.example/api.php/activity/treasure/collect/";
        assertEquals(400, asUser(collect + "0/").get("code").getAsInt());
        assertEquals(400, asUser(collect + "101/").get("code").getAsInt());
        assertEquals(400, asUser("https://api.example/api.php/activity/prize/info/1").get("code").getAsInt());
        collect(40);
        assertEquals(3800, asUser("https://service.example/api.php/activity/treasure/mine")
                .getAsJsonObject("data").get("energy").getAsInt());
        assertEquals("[1,1,1,1]", profileBoxes());
        assertEquals(400, asUser("https://api.example/api.php/activity/prize/draw/105").get("code").getAsInt());
        int offered = asUser("https://api.example/api.php/activity/prize/info/4").getAsJsonObject("data").get("prize_id").getAsInt();
        assertEquals(200, asUser("https://api.example/api.php/activity/prize/draw/" + offered).get("code").getAsInt());
        assertEquals(400, asUser("https://api.example/api.php/activity/prize/draw/" + offered).get("code").getAsInt());
        assertEquals("[1,1,1,2]", profileBoxes());
        String treasure = "https://api.example/api.php/activity/treasure/collect/10/?token=" + token() + "&guid=treasure-2";
        assertEquals(200, get(treasure).get("code").getAsInt());
        assertEquals(400, get(treasure).get("code").getAsInt());
    }

    private static String token() {
        return com.garretix.waicproject.tools.SPUtile.getInstence(app()).getToken();
    }

    private static String profileBoxes() throws Exception {
        return asUser("https://service.example/api.php/activity/treasure/mine")
                .getAsJsonObject("data").get("draw_status").toString();
    }
}
