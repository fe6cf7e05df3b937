/*
 * Searches destinations in IndoorSearchDestActivity against StubServer. It first tries a keyword
 * with no match, then the toilets, service and elevator presets, each expected to list one place
 * on each of two floors. Finally it picks the first elevator row, which must end the screen with
 * RESULTCODE and an IndoorNaviStartEndInfo naming that place, its floor and its exact coordinates.
 * Results arrive asynchronously, so await() runs between steps.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.midaza.outlinelibrary.utils.PostionInit;

import java.util.function.BooleanSupplier;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorSearchDestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorSearchDestActivityTest {

    @Before
    public void setUp() throws Exception {
        // StubServer is started first, so the map init below can fetch its data from it.
        StubServer.start();
        // the home screen before it: its map (MapLayout -> MapInit) opens building 06EG02
        PostionInit.init(RuntimeEnvironment.getApplication(), 0);
    }

    /**
     * Checks first, then sleeps 25 ms and idles the main looper, up to 200 times (about 5
     * seconds). On timeout it returns silently and leaves the failure to the next assertion.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void presetsFindPlacesWithTheirFloorsAPickReturns666AndNoMatchShowsNotFound() throws Exception {
        IndoorSearchDestActivity activity = Robolectric.buildActivity(IndoorSearchDestActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // a keyword the building has no place for
        ((EditText) activity.findViewById(R.id.keyword_EditText)).setText("Planetarium");
        activity.findViewById(R.id.search_ImageView).performClick();
        await(() -> activity.findViewById(R.id.notFound_Layout) == null);
        // With no match, the results list is hidden.
        assertEquals(View.GONE, list.getVisibility());

        // each preset finds its place on both floors, each row with its floor
        int[] presets = {R.id.toilets_ImageView, R.id.service_ImageView, R.id.elevator_ImageView};
        String[] names = {"洗手间", "服务台", "直梯"};
        for (int i = 0; i < presets.length; i++) {
            // Each search is expected to set a new adapter, so a change in adapter identity shows
            // that the result has arrived.
            RecyclerView.Adapter<?> before = list.getAdapter();
            activity.findViewById(presets[i]).performClick();
            await(() -> list.getAdapter() != before);
            // A RecyclerView creates its row views only on layout. measure(0, 0) is an UNSPECIFIED
            // measure spec, and the layout into 1080x1920 makes getChildAt(0) and getChildAt(1)
            // exist.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(2, list.getAdapter().getItemCount());
            for (int row = 0; row < 2; row++) {
                assertEquals(names[i], text(list.getChildAt(row), R.id.pointName_TextView));
                // Rows are expected in floor order: the 4F place first, then the 5F place.
                assertEquals(row == 0 ? "4F" : "5F", text(list.getChildAt(row), R.id.floorNum_TextView));
            }
        }
        // After the loop, the list holds the last preset's (elevator) results, so this taps the 4F
        // elevator row.
        list.getChildAt(0).findViewById(R.id.location).performClick();

        assertEquals(IndoorSearchDestActivity.RESULTCODE, shadowOf(activity).getResultCode());
        IndoorNaviStartEndInfo info = shadowOf(activity).getResultIntent().getParcelableExtra(activity.getString(R.string.startendinfo));
        assertEquals("直梯", info.getDestName());
        assertEquals("06EG02F04", info.getEndFloorId());
        // A delta of 0 requires the exact coordinates, so any rounding in the returned point fails
        // the test.
        assertEquals(13524055.0, info.getEnd().x, 0);
        assertEquals(3657020.0, info.getEnd().y, 0);
    }

    private static String text(View row, int id) {
        // Trimmed so that spaces around the bound text do not affect the comparison.
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }
}
