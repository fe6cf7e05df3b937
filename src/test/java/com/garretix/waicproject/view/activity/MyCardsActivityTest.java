/*
 * Seeds the new user's prizes through the server, then opens the card wallet and checks its
 * grouping. The seeds are one envelope, one lucky bag, and one prize drawn after ten treasure
 * collects. The wallet must show two headed groups: two virtual cards, then one physical prize.
 * The physical prize's title depends on which prize id the server returns.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job A8: the card wallet shows the user's prizes grouped by kind as the server holds them. */
public class MyCardsActivityTest extends SignedInTestBase {

    @Test
    public void cardsAreGroupedByKind() throws Exception {
        asUser("https://api.service.example/api.php/activity/redEnvelopes/collect/envelope-1");
        asUser("https://api.service.example/api.php/activity/luckyBags/draw/bag-1");
        for (int i = 0; i < 10; i++) {
            asUser("https://api.example/api.php/activity/treasure/collect/100/");
        }
        int prize = asUser("https://api.example/api.php/activity/prize/info/1").getAsJsonObject("data").get("prize_id").getAsInt();
        // The draw must return code 200, or the wallet would have no physical prize to show.
        assertEquals(200, asUser("https://api.example/api.php/activity/prize/draw/" + prize).get("code").getAsInt());

        MyCardsActivity activity = Robolectric.setupActivity(MyCardsActivity.class);
        LinearLayout content = activity.findViewById(R.id.rl_content);
        // Content alternates header and list, so 4 children means two groups.
        waitFor("the screen", () -> content.getChildCount() == 4);
        assertEquals("虚拟卡券", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(2, ((RecyclerView) content.getChildAt(1)).getAdapter().getItemCount());
        assertEquals("实物奖品", ((TextView) content.getChildAt(2)).getText().toString());
        RecyclerView physical = (RecyclerView) content.getChildAt(3);
        assertEquals(1, physical.getAdapter().getItemCount());
        // The adapter count can be right before the row is laid out; this waits for the row view
        // itself.
        waitFor("the screen", () -> physical.getChildCount() == 1);
        TextView title = physical.getChildAt(0).findViewById(R.id.tv_xuni_title);
        // Prize id 101 expects one title and any other id the other.
        assertEquals(prize == 101 ? "定制帆布袋" : "纪念徽章", title.getText().toString());
    }
}
