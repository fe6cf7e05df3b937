/*
 * Tests GarreTixFragment under Robolectric. start hosts it in a bare Activity, where the licence
 * check is refused, so the fragment shows a toast and adds no player. behindTheLicence then puts
 * an engine PlayerView into the fragment's player wrapper by reflection and loads the package,
 * after which fromAR feeds messages as the engine would and the test watches what the fragment
 * republishes on MyObservable. The helpers are public static so other tests can build the same
 * state.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garretix.EngineSide;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.PlayerView;
import cn.garretix.navi.occlient.OCUtil;

import com.garretix.waicproject.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.bean.MessageID;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.ar.SamplePlayerViewWrapper;
import navigation.easyar.cn.arnavigationapp_android.common.ui.fragment.GarreTixFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GarreTixFragmentTest {

    public static GarreTixFragment start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The fragment is added into R.id.ar_Layout, so the container must carry that id before
        // the transaction runs.
        container.setId(R.id.ar_Layout);
        activity.setContentView(container);
        GarreTixFragment fragment = new GarreTixFragment();
        // commitNow runs the fragment's lifecycle at once, so its view exists when start returns.
        activity.getFragmentManager().beginTransaction().add(R.id.ar_Layout, fragment).commitNow();
        return fragment;
    }

    @Test
    public void licenceRefusedShowsTheToastAndNoPlayer() {
        GarreTixFragment fragment = start();
        assertEquals(fragment.getString(R.string.sdkinitfailed), ShadowToast.getTextOfLatestToast());
        ViewGroup preview = fragment.getView().findViewById(R.id.preview_Layout);
        assertNotNull(preview);
        // No child in the preview layout means no player view was attached.
        assertEquals(0, preview.getChildCount());
    }

    /**
     * Behind the refused licence: the engine's view in the fragment's player and the load of the
     * fragment's package finished, so the fragment's client is registered as the engine would see it.
     */
    public static PlayerView behindTheLicence(GarreTixFragment fragment) throws Exception {
        PlayerView view = new PlayerView(fragment.getActivity());
        // Both field names must match the private fields; renaming either makes getDeclaredField
        // throw NoSuchFieldException.
        Field player = GarreTixFragment.class.getDeclaredField("mPlayerView");
        player.setAccessible(true);
        Field wrapped = SamplePlayerViewWrapper.class.getDeclaredField("mPlayerView");
        wrapped.setAccessible(true);
        // Replaces the PlayerView inside the wrapper object the fragment holds, so the fragment
        // talks to this view.
        wrapped.set(player.get(fragment), view);
        // The package path is the OCUtil storage directory joined with EZP_NAME.
        fragment.loadAR(OCUtil.getInstent().getStorageDirectory() + "/" + OCUtil.getInstent().EZP_NAME);
        // Marks the view's loads finished, which lets the fragment's client register with the
        // view.
        EngineSide.finishLoads(view);
        return view;
    }

    private static void fromAR(PlayerView view, MessageID id, GarreTixDictionary body) {
        // Delivers the message addressed from Client:TS to Client:Native, with the MessageID's
        // number as its id.
        EngineSide.deliver(view, "Client:TS", "Client:Native", new Message(id.getId(), body));
    }

    @Test
    public void engineMessagesAreRelayedToMyObservable() throws Exception {
        PlayerView view = behindTheLicence(start());
        // After the loads finish the fragment has sent an init-finish message back to the engine.
        assertNotNull(EngineSide.sent(view, MessageID.TYPE_MSGCLIENT_INITFINISH.getId()));
        List<ObservBean> events = new ArrayList<>();
        // Records every event; the observer is removed in finally because MyObservable is a
        // singleton shared by all tests.
        Observer observer = (o, arg) -> events.add((ObservBean) arg);
        MyObservable.getInstance().addObserver(observer);
        try {
            GarreTixDictionary coupon = new GarreTixDictionary();
            coupon.setString("category", "shop");
            coupon.setString("value", "coupon-5");
            fromAR(view, MessageID.TYPE_REDPACKAGE_COUPON, coupon);
            GarreTixDictionary arcore = new GarreTixDictionary();
            arcore.setInt32("available", 1);
            fromAR(view, MessageID.TYPE_CHECK_ARCORE, arcore);
            GarreTixDictionary direction = new GarreTixDictionary();
            direction.setInt32("screenX", 10);
            direction.setInt32("screenY", 20);
            direction.setInt32("screenValid", 0);
            fromAR(view, MessageID.TYPE_TARGET_DIRECTION, direction);
        } finally {
            MyObservable.getInstance().deleteObserver(observer);
        }
        // One event per message, in delivery order.
        assertEquals(3, events.size());
        assertEquals(ObservEnum.REDPACKAGE_COUPON.getId(), events.get(0).getId());
        assertEquals("coupon-5", events.get(0).getValue());
        // The coupon's category comes back as the event key and its value as the event value.
        assertEquals("shop", events.get(0).getKey());
        assertEquals(ObservEnum.CHECK_ARCORE.getId(), events.get(1).getId());
        assertEquals(1, events.get(1).getValue());
        // an off-screen target (screenValid 0) sends only the VIO pose
        assertEquals(ObservEnum.VIOPOSE_VALUE.getId(), events.get(2).getId());
    }
}
