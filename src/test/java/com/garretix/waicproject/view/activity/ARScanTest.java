/*
 * Drives the AR scan screens with the engine's side played by EngineSide. Once a screen has built
 * its PlayerView, loaded finishes the load it requested, toAR reads back messages the screen sent
 * to the engine, and fromAR delivers engine messages to the screen. Results are then checked
 * against the server through asUser, and the server must hold what the screens showed.
 * SignedInTestBase supplies the signed-in user. This class adds the storage and camera grants
 * before each test builds its screen.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garretix.EngineSide;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.PlayerView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.occlient.OCUtil;
import com.garretix.waicproject.tools.ReceiveMessageID;
import com.garretix.waicproject.tools.SendMessageID;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs A13 and A14: the first AR scan, the AR scan screens on the cloud client, the red envelope claim.
 * The engine's licence is refused, so it loads and relays nothing: the tests hand in its part
 * (EngineSide) to the loads and clients the screens registered.
 */
public class ARScanTest extends SignedInTestBase {

    @Before
    public void signedInWithCamera() throws Exception {
        // Granted in every test before any scan screen is built.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private static int lotteryScore() {
        Dialog lottery = ShadowDialog.getLatestDialog();
        String text = ((TextView) lottery.findViewById(R.id.score)).getText().toString();
        // Drops every non-digit and parses the rest. A score text of "+12" gives 12, and a text
        // with no digits throws NumberFormatException.
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    /** The engine finishes the package load the screen asked for in its view. */
    private static PlayerView loaded(Activity scan) {
        // The PlayerView is expected as the first child of scan_layout.
        PlayerView view = (PlayerView) ((ViewGroup) scan.findViewById(R.id.scan_layout)).getChildAt(0);
        EngineSide.finishLoads(view);
        return view;
    }

    private static Message toAR(PlayerView view, SendMessageID id) {
        // Null until the screen has sent a message with that id, which is why the tests poll it
        // with waitFor.
        return EngineSide.sent(view, id.getId());
    }

    private static void fromAR(PlayerView view, ReceiveMessageID id, String... keyValues) {
        GarreTixDictionary body = new GarreTixDictionary();
        // Arguments are read as key and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) body.setString(keyValues[i], keyValues[i + 1]);
        // Each message goes from Client:TS to Client:Native, carrying the enum's id and the body
        // built above.
        EngineSide.deliver(view, "Client:TS", "Client:Native", new Message(id.getId(), body));
    }

    @Test
    public void firstScanCollectsTheScoreAndReturnsResult2() throws Exception {
        SamplePlayerViewWrapper.setRunning(true); // as the treasure hunt sets it when it starts the scan
        ActivityController<FristScanARActivity> c = Robolectric.buildActivity(FristScanARActivity.class).setup();
        FristScanARActivity scan = c.get();
        // The environment package must already be in the user directory when setup returns.
        assertTrue(new File(OCUtil.getInstent().getUserDirectoryPath(), "environment.ezp").isFile());
        loaded(scan);
        waitFor("the lottery after the score is collected", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.score) != null);
        // The score shown in the lottery must equal the energy the server recorded. is_first must
        // now be 0, so the first scan is stored as done.
        int score = lotteryScore();
        JsonObject mine = asUser("https://service.example/api.php/activity/treasure/mine").getAsJsonObject("data");
        assertEquals(score, mine.get("energy").getAsInt());
        assertEquals(0, mine.get("is_first").getAsInt());

        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // Closing the lottery finishes the screen with the first-scan result code, result 2 per
        // the test name.
        assertTrue(scan.isFinishing());
        assertEquals(ARXunBaoActivity.XUNBAO_BACK_FRIST_SCAN, shadowOf(scan).getResultCode());
        c.pause().stop().destroy();
        // Destroying the scan screen clears the running flag set at the start of the test.
        assertFalse(SamplePlayerViewWrapper.getRunning());
    }

    @Test
    public void arTabFindsATargetLoadsItsContentAndTheRedEnvelopeIsClaimed() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        // The AR tab starts the scan screen through an intent, which is taken from the shadow and
        // built here.
        main.findViewById(R.id.rb_ar).performClick();
        ActivityController<ARScanDishesSightseeingActivity> c = Robolectric.buildActivity(
                ARScanDishesSightseeingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        PlayerView view = loaded(c.get());
        // The target comes from the schema the screen fetched, and LoadTarget must be sent before
        // anything else is checked.
        waitFor("the schema's target handed to the AR side", () -> toAR(view, SendMessageID.LoadTarget) != null);
        assertEquals("dish-target", toAR(view, SendMessageID.LoadTarget).getBody().getString("targetId"));

        // Reporting the target as found makes the screen send the content package bound to it, as
        // a file path that must exist.
        fromAR(view, ReceiveMessageID.FoundTarget, "targetId", "dish-target");
        waitFor("the bound content package handed to the AR side", () -> toAR(view, SendMessageID.SEND_EZP) != null);
        GarreTixDictionary ezp = toAR(view, SendMessageID.SEND_EZP).getBody();
        assertEquals("dish-target", ezp.getString("targetId"));
        assertTrue(new File(ezp.getString("packagePath")).isFile());

        // Ending the red envelope game with a category and value leads to a claim on the server;
        // the wallet poll waits for exactly one entry.
        fromAR(view, ReceiveMessageID.RED_PACKAGE_GAME_END, "category", "red_envelope", "value", "envelope-1");
        waitFor("the red envelope in the wallet", () -> {
            // A BooleanSupplier cannot throw checked exceptions, so failures are rethrown as
            // AssertionError.
            try {
                return asUser("https://api.service.example/api.php/accounts/wallets/mine").getAsJsonArray("data").size() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        c.pause().stop().destroy();
        assertFalse(SamplePlayerViewWrapper.getRunning());
    }

    @Test
    public void clueScanOpensTheBoxAndReturnsResult4() throws Exception {
        // The guid picks the treasure whose box target the screen loads.
        Intent intent = new Intent(app(), ARScanClueActivity.class).putExtra("guid", "treasure-1");
        ActivityController<ARScanClueActivity> c = Robolectric.buildActivity(ARScanClueActivity.class, intent).setup();
        PlayerView view = loaded(c.get());
        waitFor("the treasure's box target handed to the AR side", () -> toAR(view, SendMessageID.LoadTarget) != null);
        assertEquals("box-1", toAR(view, SendMessageID.LoadTarget).getBody().getString("targetId"));

        // Opening the box leads to the lottery, and its score must match the energy on the server.
        fromAR(view, ReceiveMessageID.BOX_OPEN);
        waitFor("the lottery", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.score) != null);
        int score = lotteryScore();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // Closing the lottery sets the scan result code, result 4 per the test name.
        assertEquals(ARXunBaoActivity.XUNBAO_BACK_SCAN, shadowOf(c.get()).getResultCode());
        assertEquals(score, asUser("https://service.example/api.php/activity/treasure/mine")
                .getAsJsonObject("data").get("energy").getAsInt());
        // The treasure must now have status 1 in the nearby list for point-1, so the opening is
        // recorded on the server.
        JsonObject found = asUser("https://service.example/api.php/activity/treasure/nearby/point-1")
                .getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("treasure-1", found.get("guid").getAsString());
        assertEquals(1, found.get("status").getAsInt());
        c.pause().stop().destroy();
    }
}
