/*
 * Checks the receiving-address screen against the server. Adding through the form lists the
 * address and hides the title's right button. Editing the single row replaces its text without
 * creating a second record. Each invalid field raises its own toast and saves nothing. The right
 * title button both opens the empty form and submits a filled one, which is why fill ends by
 * tapping it.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretix.waicproject.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job A7: receiving addresses listed, added and edited through the server; the form's field checks. */
public class AddReceiveAddressActivityTest extends SignedInTestBase {
    private AddReceiveAddressActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AddReceiveAddressActivity.class);
        list = activity.findViewById(R.id.list);
        // Lets the initial address load settle before a test starts tapping.
        idle();
    }

    /**
     * Writes all three fields on each call, so every save sends a complete form.
     */
    private void fill(String name, String phone, String address) {
        View form = activity.findViewById(R.id.frame_receive_address);
        ((EditText) form.findViewById(R.id.edit_recive_ren)).setText(name);
        ((EditText) form.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.edit_address)).setText(address);
        activity.findViewById(R.id.m_tv_right).performClick();
    }

    /**
     * Reads only the first row; both tests keep at most one address.
     */
    private String shownAddress() {
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_address)).getText().toString();
    }

    @Test
    public void addThenEditShowsTheList() throws Exception {
        activity.findViewById(R.id.m_tv_right).performClick();
        waitFor("the screen", () -> activity.findViewById(R.id.edit_phone) != null);
        fill("张三", "13800001111", "上海市浦东新区世博大道1号");
        waitFor("the screen", () -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_address) != null);
        assertEquals("上海市浦东新区世博大道1号", shownAddress());
        assertEquals(View.GONE, activity.findViewById(R.id.m_tv_right).getVisibility());

        // Tapping the row opens the form with the saved values. The wait for a non-empty address
        // field keeps the values loaded there from overwriting what fill writes.
        list.getChildAt(0).performClick();
        waitFor("the screen", () -> activity.findViewById(R.id.edit_address) != null
                && ((EditText) activity.findViewById(R.id.edit_address)).length() > 0);
        fill("张三", "13800001111", "上海市黄浦区中山南路2号");
        waitFor("the screen", () -> shownAddress().equals("上海市黄浦区中山南路2号"));
        // Exactly one address on the server shows that the edit updated the record rather than
        // adding one.
        assertEquals(1, asUser("https://api.service.example/api.php/accounts/settings/getAddress").getAsJsonArray("data").size());
    }

    @Test
    public void fieldChecksStopTheSave() throws Exception {
        activity.findViewById(R.id.m_tv_right).performClick();
        waitFor("the screen", () -> activity.findViewById(R.id.edit_phone) != null);
        // Each call breaks exactly one field, so each toast can be tied to its check. The second
        // call's phone has 10 digits against the valid 11.
        fill("", "13800001111", "世博大道1号");
        assertEquals("请检查收件人", ShadowToast.getTextOfLatestToast());
        fill("张三", "1380000111", "世博大道1号");
        assertEquals("请检查手机号码", ShadowToast.getTextOfLatestToast());
        fill("张三", "13800001111", "");
        assertEquals("请检查地址详情", ShadowToast.getTextOfLatestToast());
        idle();
        // After the three rejected saves, the server holds no addresses.
        assertEquals(0, asUser("https://api.service.example/api.php/accounts/settings/getAddress").getAsJsonArray("data").size());
    }
}
