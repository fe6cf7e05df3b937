/*
 * Exercises the app's outer shell: the welcome screen's timed hand-off to MainActivity and its
 * tabs, the home page's server content and links, and the update dialog through download and
 * install. It also covers permission results and the sign-in tip. Most tests start through
 * startMain, which grants the home page's four permissions before launch so the content loads
 * without a prompt. Steps that depend on the network use waitFor. Screens a tap would start are
 * usually checked only as intents on the shadow; follow actually launches them.
 */
package com.garretix.waicproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.garretix.waicproject.view.activity.LoginActivity;
import com.garretix.waicproject.view.activity.MainActivity;
import com.garretix.waicproject.view.activity.SubmoduleActivity;
import com.garretix.waicproject.view.activity.SubmoduleDetailesActivity;
import com.garretix.waicproject.view.activity.WelconActivity;
import com.garretix.waicproject.view.fragment.HomePageFragment;
import com.garretix.waicproject.view.fragment.MeFragment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A1 start and tabs, A2 home page, A3 update, and the shell's permission and login-tip rules. */
public class ShellTest extends AppTestBase {
    /**
     * Granted before MainActivity starts and passed back in hand-made permission results. The
     * order matters, because the permission test switches the rationale flag of index 3, fine
     * location.
     */
    private static final String[] HOME_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private MainActivity startMain() {
        // The grant must be in place before launch so it already holds when the home page starts.
        shadowOf(app()).grantPermissions(HOME_PERMISSIONS);
        return launch(MainActivity.class, new Intent(app(), MainActivity.class));
    }

    /**
     * Returns the first fragment of the type that is not hidden, or null, so an attached but
     * hidden tab fragment does not count as shown.
     */
    private static Fragment shownFragment(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) return f;
        }
        return null;
    }

    @Test
    public void launcherOpensMainAfterTwoSecondsAndTabsSwitch() {
        WelconActivity welcome = launch(WelconActivity.class, new Intent(app(), WelconActivity.class));
        // The welcome screen must still be open at 1.9 s and finishing by 2.1 s, which pins its
        // delay between those bounds.
        ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(welcome.isFinishing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        // Granted before follow launches MainActivity, the same way startMain does.
        shadowOf(app()).grantPermissions(HOME_PERMISSIONS);
        MainActivity main = follow(welcome, MainActivity.class);
        assertNotNull(shownFragment(main, HomePageFragment.class));

        main.findViewById(R.id.rb_me).performClick();
        idle();
        assertNotNull(shownFragment(main, MeFragment.class));
        // With nobody signed in, the me tab shows its login area.
        assertTrue(shown(main.findViewById(R.id.ll_login)));
        main.findViewById(R.id.rb_home_page).performClick();
        idle();
        assertNotNull(shownFragment(main, HomePageFragment.class));
    }

    @Test
    public void recreatedMainShowsOneHomePage() {
        shadowOf(app()).grantPermissions(HOME_PERMISSIONS);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class)).setup();
        // Built directly rather than through launch, so closeScreens does not track it; the test
        // destroys it itself at the end.
        waitFor("home content", () -> shown(c.get().findViewById(R.id.iv_arhistory)));
        // recreate destroys and rebuilds the activity. Restored and newly added fragments would
        // both be counted below, so a count of one shows the home page is reused, not duplicated.
        c.recreate();
        waitFor("home content", () -> shown(c.get().findViewById(R.id.iv_arhistory)));
        int homePages = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) homePages++;
        }
        assertEquals(1, homePages);
        c.pause().stop().destroy();
    }

    @Test
    public void homePageShowsServerContentAndOpensModules() {
        MainActivity main = startMain();
        waitFor("home content", () -> shown(main.findViewById(R.id.iv_arhistory)));
        ViewPager banner = main.findViewById(R.id.view_pager);
        // Banner pages appear only after the server content arrives, so the child count is polled.
        waitFor("banner page", () -> banner.getChildCount() > 0);
        banner.getChildAt(0).performClick();
        Intent module = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmoduleActivity.class.getName(), module.getComponent().getClassName());
        // The first banner page must start the submodule screen with the guid the server gave that
        // module.
        assertEquals("module-food", module.getStringExtra("guid"));

        // The dish entry opens the detail screen directly, with its own guid.
        main.findViewById(R.id.m_ar_caiping).performClick();
        Intent dish = shadowOf(main).getNextStartedActivity();
        assertEquals(SubmoduleDetailesActivity.class.getName(), dish.getComponent().getClassName());
        assertEquals("detail-dish", dish.getStringExtra("guid"));
    }

    @Test
    public void newerVersionShowsUpdateDialogDownloadsAndInstalls() throws Exception {
        MainActivity main = startMain();
        // Checking for the tips view makes sure the latest dialog is the update dialog and not
        // some other one.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tips) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本：AR寻宝更流畅", ((TextView) dialog.findViewById(R.id.tips)).getText().toString());

        dialog.findViewById(R.id.ok).performClick();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        // The OK tap must enqueue exactly one download.
        assertEquals(1, downloads.getRequestCount());
        long id = downloads.getRequest(0) != null ? 0 : 1; // the host's download ids start at 0
        assertEquals("https://update.service.example/app/files/waic_2.apk",
                shadowOf(downloads.getRequest(id)).getUri().toString());
        // the system download service's part: fetch the file into the request's destination
        byte[] apk;
        try (okhttp3.Response r = HTTP.newCall(new okhttp3.Request.Builder()
                .url(shadowOf(downloads.getRequest(id)).getUri().toString()).build()).execute()) {
            assertEquals(200, r.code());
            apk = r.body().bytes();
        }
        // Writes the bytes to the destination the app gave the download request, so the install
        // step reads this same file.
        Files.write(new File(shadowOf(downloads.getRequest(id)).getDestination().getPath()).toPath(), apk);

        // Signals completion as the system would, with the id of the finished download.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        // The install is expected on the application's started-activity queue as an ACTION_VIEW of
        // the package-archive MIME type.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("waic_2.apk"));
        // Reading through the content resolver proves the install URI resolves to the file written
        // above, byte for byte.
        try (InputStream in = app().getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
    }

    @Test
    public void permissionResultsReachTheAnnotatedMethods() {
        // Launched without a grant, so the home page waits on the permission result this test
        // feeds in by hand.
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        Fragment home = shownFragment(main, HomePageFragment.class);
        // -1 is PackageManager.PERMISSION_DENIED for each of the four; the new int[4] used later
        // is all zeros, PERMISSION_GRANTED.
        int[] denied = {-1, -1, -1, -1};

        // While a rationale can still be shown for every permission, a denial counts as an
        // ordinary refusal and gives the first toast.
        for (String p : HOME_PERMISSIONS) shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        home.onRequestPermissionsResult(1, HOME_PERMISSIONS, denied);
        assertEquals("您拒绝了开启权限,可去设置界面打开", ShadowToast.getTextOfLatestToast());

        // Clearing the rationale flag for fine location alone switches the toast to the
        // permanent-denial text, so one such permission decides the case.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(HOME_PERMISSIONS[3], false);
        home.onRequestPermissionsResult(1, HOME_PERMISSIONS, denied);
        assertEquals("您选择了永久拒绝,可在设置界面重新打开", ShadowToast.getTextOfLatestToast());

        // A full grant makes the home page load its content, as after startMain.
        home.onRequestPermissionsResult(1, HOME_PERMISSIONS, new int[4]);
        waitFor("home content after the grant", () -> shown(main.findViewById(R.id.iv_arhistory)));
    }

    @Test
    public void signedOutLoginRequiredTapsOpenTheLoginTip() {
        MainActivity main = startMain();
        // This entry needs a sign-in, and forgetEarlierScreens signed the user out, so the tap
        // opens the tip dialog instead.
        main.findViewById(R.id.iv_xunbao).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertNotNull(tip.findViewById(R.id.iv_sure_login));
        tip.findViewById(R.id.iv_sure_login).performClick();
        // Confirming closes the tip before the login screen is started.
        assertFalse(tip.isShowing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
