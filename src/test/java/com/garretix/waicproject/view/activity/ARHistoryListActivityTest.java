/*
 * Covers the AR history screens. The list grid fills from the server, and a tap starts the details
 * screen with the item's guid. The details screen swaps its details and position fragments in one
 * frame and changes the title with each. The second test checks that a details reply arriving
 * while the screen is stopped is still shown when the screen comes back.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.AppTestBase;
import com.garretix.waicproject.view.fragment.ARHistoryDetailsFragment;
import com.garretix.waicproject.view.fragment.ARHistoryPositionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job A11: history list -> details with the details and position fragments; back returns to details. */
public class ARHistoryListActivityTest extends AppTestBase {

    @Test
    public void listToDetailsAndPosition() throws Exception {
        // Built outside launch, so closeScreens does not tear it down.
        ARHistoryListActivity list = Robolectric.setupActivity(ARHistoryListActivity.class);
        RecyclerView grid = list.findViewById(R.id.recyclerView);
        // The server is expected to return two items, the first with guid scene-1.
        waitFor("the screen", () -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("scene-1", intent.getStringExtra("guid"));

        // The intent the list produced is used unchanged, so the guid travels the same path as in
        // the app.
        ARHistoryDetailsActivity details = Robolectric.buildActivity(ARHistoryDetailsActivity.class, intent).setup().get();
        TextView title = details.findViewById(R.id.m_tv_title);
        // tv_content exists only after the details fragment has been inflated from the reply.
        waitFor("the screen", () -> details.findViewById(R.id.tv_content) != null);
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ARHistoryDetailsFragment);
        assertEquals("江南造船厂", title.getText().toString());
        assertEquals("1865年江南制造总局在此建厂。", ((TextView) details.findViewById(R.id.tv_content)).getText().toString());

        details.findViewById(R.id.tv_position).performClick();
        waitFor("the screen", () -> details.findViewById(R.id.tv_location) != null);
        assertTrue(details.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ARHistoryPositionFragment);
        // The title follows the shown fragment: the location while the position view is up, the
        // name again after going back.
        assertEquals("世博园区C片区", title.getText().toString());

        // Back must pop the position fragment rather than finish the screen, returning to the
        // details fragment.
        details.onBackPressed();
        waitFor("the screen", () -> details.findViewById(R.id.tv_content) != null);
        assertEquals("江南造船厂", title.getText().toString());
    }

    @Test
    public void detailsArrivingAfterTheUserLeftShowOnReturn() {
        Intent intent = new Intent(app(), ARHistoryDetailsActivity.class).putExtra("guid", "scene-1");
        // no looper turn until the screen is left, so the reply comes after that
        ActivityController<ARHistoryDetailsActivity> c = Robolectric.buildActivity(ARHistoryDetailsActivity.class, intent)
                .create().start().postCreate(null).resume();
        // State is saved and the screen stopped before any looper turn, so the reply can only
        // arrive while it is stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        // Reads the activity's data field directly; waitFor turns the looper so the reply is
        // handled while the screen is stopped.
        waitFor("the details", () -> c.get().data != null);
        c.restart().resume().visible();
        // The details fragment must be in the frame after the restart, which shows the late reply
        // was kept for the return.
        assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ARHistoryDetailsFragment);
        c.pause().stop().destroy();
    }
}
