package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job A8: the card wallet shows the user's prizes grouped by kind as the server holds them. */
@RunWith(RobolectricTestRunner.class)
public class MyCardsActivityTest {

    @Test
    public void cardsAreGroupedByKind() throws Exception {
        SignedIn user = new SignedIn(RuntimeEnvironment.getApplication());
        user.get("https://api.service.example/api.php/activity/redEnvelopes/collect/envelope-1");
        user.get("https://api.service.example/api.php/activity/luckyBags/draw/bag-1");
        for (int i = 0; i < 10; i++) {
            user.get("https://api.example/api.php/activity/treasure/collect/100/");
        }
        int prize = user.get("https://api.example/api.php/activity/prize/info/1").getJSONObject("data").getInt("prize_id");
        assertEquals(200, user.get("https://api.example/api.php/activity/prize/draw/" + prize).getInt("code"));

        MyCardsActivity activity = Robolectric.setupActivity(MyCardsActivity.class);
        LinearLayout content = activity.findViewById(R.id.rl_content);
        SignedIn.await(() -> content.getChildCount() == 4);
        assertEquals("虚拟卡券", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(2, ((RecyclerView) content.getChildAt(1)).getAdapter().getItemCount());
        assertEquals("实物奖品", ((TextView) content.getChildAt(2)).getText().toString());
        RecyclerView physical = (RecyclerView) content.getChildAt(3);
        assertEquals(1, physical.getAdapter().getItemCount());
        SignedIn.await(() -> physical.getChildCount() == 1);
        TextView title = physical.getChildAt(0).findViewById(R.id.tv_xuni_title);
        assertEquals(prize == 101 ? "定制帆布袋" : "纪念徽章", title.getText().toString());
    }
}
