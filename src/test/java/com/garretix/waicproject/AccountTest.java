/*
 * Runs the account screens against the AccountApi server: SMS login with its input checks, the Me
 * tab, settings, logout and About, nickname and avatar changes, and logging out on an expired
 * token. Each test launches activities through AppTestBase helpers and drives them by setting text
 * and clicking views. It then waits for the asynchronous server round trip, checks the stored
 * SPUtile session, and checks which activity was started next. The phone number decides the
 * default nickname, so tests that check it sign in with a known number.
 */
package com.garretix.waicproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.activity.AboutActivity;
import com.garretix.waicproject.view.activity.ClipImageActivity;
import com.garretix.waicproject.view.activity.LoginActivity;
import com.garretix.waicproject.view.activity.MainActivity;
import com.garretix.waicproject.view.activity.SettingActivity;
import com.garretix.waicproject.view.activity.UpdateNickActivity;
import com.garretix.waicproject.view.activity.UserCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;

/** A4 SMS login, A5 Me/settings/logout/About, A6 nickname and avatar, A15 expired token. */
public class AccountTest extends AppTestBase {
    private static final String PHONE = "13800138000";
    private static final String OTHER_PHONE = "13700137000";

    /**
     * Setting the text fires the screen's text watchers, which turn the buttons on or off.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The code screen only appears after the server accepts the number, so reaching it means a
     * code was issued for that phone.
     */
    private LoginActivity codeSentTo(String phone) {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.edit_number, phone);
        login.findViewById(R.id.ib_next).performClick();
        waitFor("code screen", () -> login.findViewById(R.id.yzm_input) != null);
        return login;
    }

    @Test
    public void smsLoginStoresTokenAndProfileAndOpensMain() {
        LoginActivity login = codeSentTo(OTHER_PHONE);
        // The code the server issued for this phone, read back from AccountApi.
        String code = AccountApi.codeFor(OTHER_PHONE);
        type(login, R.id.edit_text, code);
        assertTrue(login.findViewById(R.id.ib_yzm).isEnabled());
        login.findViewById(R.id.ib_yzm).performClick();

        waitFor("login finished", login::isFinishing);
        SPUtile sp = SPUtile.getInstence(app());
        assertTrue(sp.isLogin());
        assertEquals(OTHER_PHONE, sp.getPhone());
        assertEquals(32, sp.getToken().length());
        // The default nickname is "用户" followed by the last four digits: 13700137000 gives 用户7000.
        assertEquals("用户7000", sp.getUsreInfoBean().getData().getNickname());
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedWithTheServerMessage() {
        LoginActivity login = codeSentTo(PHONE);
        // Adding 1 modulo 1000000 and padding to six digits always gives a different six-digit
        // code: 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(AccountApi.codeFor(PHONE)) + 1) % 1000000);
        type(login, R.id.edit_text, wrong);
        login.findViewById(R.id.ib_yzm).performClick();
        waitFor("refusal", () -> shown(login.findViewById(R.id.error_tv)));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtile.getInstence(app()).isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void phoneAndCodeLengthsAreChecked() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app(), LoginActivity.class));
        // Ten digits leave the next button disabled; a click anyway shows the error and sends
        // nothing, as codeFor returning null confirms.
        type(login, R.id.edit_number, "1380013800");
        assertFalse(login.findViewById(R.id.ib_next).isEnabled());
        login.findViewById(R.id.ib_next).performClick();
        assertTrue(shown(login.findViewById(R.id.error_tv)));
        assertEquals(null, AccountApi.codeFor("1380013800"));
        type(login, R.id.edit_number, "13900139000");
        assertTrue(login.findViewById(R.id.ib_next).isEnabled());
        // Without this pause the second tap falls inside the double-tap guard and is ignored.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // past the double-tap guard

        login.findViewById(R.id.ib_next).performClick();
        waitFor("code screen", () -> login.findViewById(R.id.yzm_input) != null);
        // Both five and seven digits keep the confirm button disabled, so only six digits are
        // accepted.
        type(login, R.id.edit_text, "12345");
        assertFalse(login.findViewById(R.id.ib_yzm).isEnabled());
        type(login, R.id.edit_text, "1234567");
        assertFalse(login.findViewById(R.id.ib_yzm).isEnabled());
        login.findViewById(R.id.ib_yzm).performClick();
        assertTrue(shown(login.findViewById(R.id.error_tv)));
    }

    @Test
    public void meTabSettingsAboutAndLogout() throws Exception {
        signIn(PHONE);
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.rb_me).performClick();
        idle();
        assertTrue(shown(main.findViewById(R.id.ll_logined)));
        // PHONE ends in 8000, so the default nickname is 用户8000.
        assertEquals("用户8000", ((TextView) main.findViewById(R.id.m_tv_name)).getText().toString());

        main.findViewById(R.id.rl_setting).performClick();
        SettingActivity settings = follow(main, SettingActivity.class);
        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = follow(settings, AboutActivity.class);
        assertEquals("版本 1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        assertTrue(shown(settings.findViewById(R.id.exit_user)));
        // Logging out empties the token, finishes both the settings screen and the main screen,
        // and opens the login screen.
        settings.findViewById(R.id.exit_user).performClick();
        assertFalse(SPUtile.getInstence(app()).isLogin());
        assertEquals("", SPUtile.getInstence(app()).getToken());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameChangeReachesServerAndMeTab() throws Exception {
        signIn("13600136000");
        MainActivity main = launch(MainActivity.class, new Intent(app(), MainActivity.class));
        main.findViewById(R.id.rb_me).performClick();
        idle();
        main.findViewById(R.id.iv_head_portrait).performClick();
        UserCenterActivity center = follow(main, UserCenterActivity.class);
        center.findViewById(R.id.rl_nick).performClick();
        UpdateNickActivity nick = follow(center, UpdateNickActivity.class);

        // Thirteen characters are refused with an error, while the three-character name below is
        // accepted.
        type(nick, R.id.edit_nick, "一二三四五六七八九十一二三");
        nick.findViewById(R.id.m_tv_right).performClick();
        assertTrue(shown(nick.findViewById(R.id.m_tv_nick_error)));

        type(nick, R.id.edit_nick, "新昵称");
        nick.findViewById(R.id.m_tv_right).performClick();
        waitFor("nickname saved", nick::isFinishing);
        // The new name must appear on the server, on the Me tab and on the user centre at once.
        assertEquals("新昵称", profile().getAsJsonObject("data").get("nickname").getAsString());
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.m_tv_name)).getText().toString());
        assertEquals("新昵称", ((TextView) center.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void croppedAvatarIsUploadedAndShown() throws Exception {
        signIn(PHONE);
        // A 400 x 300 red PNG serves as the picture picked from the gallery.
        File picture = new File(app().getCacheDir(), "picked.png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserCenterActivity center = launch(UserCenterActivity.class, new Intent(app(), UserCenterActivity.class));
        center.gotoClipActivity(Uri.fromFile(picture));
        // The clip screen is launched from the very intent the user centre started, so the result
        // can be matched to it below.
        Intent toClip = shadowOf(center).getNextStartedActivityForResult().intent;
        ClipImageActivity clip = launch(ClipImageActivity.class, toClip);

        clip.findViewById(R.id.m_tv_right).performClick();
        waitFor("avatar uploaded", clip::isFinishing);
        String avatar = profile().getAsJsonObject("data").get("avatar").getAsString();
        assertEquals(avatar, SPUtile.getInstence(app()).getUsreInfoBean().getData().getAvatar());
        // The avatar URL saved on the server must serve a non-empty image.
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(avatar).build()).execute()) {
            assertTrue(r.body().bytes().length > 0);
        }

        // Handing the clip screen's result back to the user centre makes it load and show the new
        // avatar.
        shadowOf(center).receiveResult(toClip, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
        ImageView shownAvatar = center.findViewById(R.id.head_photo);
        assertNotNull(((BitmapDrawable) shownAvatar.getDrawable()).getBitmap());
    }

    @Test
    public void expiredTokenLogsOutAndOpensLogin() throws Exception {
        signIn(PHONE);
        // The server does not know this token, so the nickname request below meets the
        // expired-login path.
        SPUtile.getInstence(app()).setToken("expired-or-unknown");
        UpdateNickActivity nick = launch(UpdateNickActivity.class,
                new Intent(app(), UpdateNickActivity.class).putExtra("nick", "用户8000"));
        type(nick, R.id.edit_nick, "改不了");
        nick.findViewById(R.id.m_tv_right).performClick();
        waitFor("logged out", nick::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(SPUtile.getInstence(app()).isLogin());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(nick).getNextStartedActivity().getComponent().getClassName());
    }
}
