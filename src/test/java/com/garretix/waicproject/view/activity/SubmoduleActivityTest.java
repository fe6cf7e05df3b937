/*
 * Walks a module through its screens without signing in. The module list loads two sections. In
 * the first section, the first item starts the detail screen and the second starts the web view.
 * On the detail screen, a store starts the indoor map. Each screen is built from the intent the
 * previous one started, so it sees exactly the extras passed to it. The indoor map's end point and
 * floor are checked against values the test derives itself.
 */
package com.garretix.waicproject.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.garretix.navi.ARNaviJNIHelper;
import cn.garretix.navi.PointD;

import com.garretix.waicproject.AppTestBase;
import com.garretix.waicproject.R;
import com.garretix.waicproject.view.weight.SubmoduleHorizontalLayout;

import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job A9: module list -> module detail -> a store opens the indoor map at its converted point. */
public class SubmoduleActivityTest extends AppTestBase {

    @Test
    public void moduleListToDetailToStore() throws Exception {
        Intent list = new Intent().putExtra("guid", "module-food").putExtra("title", "AR美食节");
        SubmoduleActivity submodules = Robolectric.buildActivity(SubmoduleActivity.class, list).setup().get();
        LinearLayout sections = submodules.findViewById(R.id.ll_content);
        waitFor("the screen", () -> sections.getChildCount() == 2);
        RecyclerView row = ((SubmoduleHorizontalLayout) sections.getChildAt(0)).findViewById(R.id.recyc_view);
        waitFor("the screen", () -> row.getChildCount() == 2);
        row.getChildAt(0).findViewById(R.id.iv).performClick();
        // getNextStartedActivity consumes the intent, so the next call sees the one started by the
        // second item.
        Intent detail = shadowOf(submodules).getNextStartedActivity();
        assertEquals(SubmoduleDetailesActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("detail-dish", detail.getStringExtra("guid"));
        row.getChildAt(1).findViewById(R.id.iv).performClick();
        Intent web = shadowOf(submodules).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        SubmoduleDetailesActivity details = Robolectric.buildActivity(SubmoduleDetailesActivity.class, detail).setup().get();
        LinearLayout content = details.findViewById(R.id.ll_content);
        // findStores is called again on each poll because the store list is added to the content
        // only once the detail has loaded.
        waitFor("the screen", () -> findStores(content) != null && findStores(content).getChildCount() == 2);
        findStores(content).getChildAt(0).performClick();
        Intent indoor = shadowOf(details).getNextStartedActivity();
        assertEquals(IndoorHomeActivity.class.getName(), indoor.getComponent().getClassName());
        // The expected point comes from the same wgs84ToGcj02 helper, so the test checks that the
        // screen converts the store's coordinates rather than checking fixed numbers.
        PointD expected = ARNaviJNIHelper.wgs84ToGcj02(new PointD(31.1886061, 121.4837453));
        // The extra keys are read from string resources, the same keys the indoor screen is
        // started with.
        PointD end = indoor.getParcelableExtra(details.getString(R.string.end));
        assertEquals(expected.x, end.x, 1e-9);
        assertEquals(expected.y, end.y, 1e-9);
        assertEquals("06EG02F04", indoor.getStringExtra(details.getString(R.string.floor)));
        // 0 is View.VISIBLE, so the experience area must be shown.
        assertEquals(0, details.findViewById(R.id.rl_experience).getVisibility());
    }

    /**
     * Returns the first RecyclerView among the direct children, or null while none has been added.
     */
    private static RecyclerView findStores(ViewGroup content) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RecyclerView) return (RecyclerView) content.getChildAt(i);
        }
        return null;
    }
}
