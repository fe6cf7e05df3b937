package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.player.OnReceivedCallback;

import com.garretix.waicproject.R;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.bean.MessageID;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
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

    static GarreTixFragment start() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.ar_Layout);
        activity.setContentView(container);
        GarreTixFragment fragment = new GarreTixFragment();
        activity.getFragmentManager().beginTransaction().add(R.id.ar_Layout, fragment).commitNow();
        return fragment;
    }

    @Test
    public void licenceRefusedShowsTheToastAndNoPlayer() {
        GarreTixFragment fragment = start();
        assertEquals(fragment.getString(R.string.sdkinitfailed), ShadowToast.getTextOfLatestToast());
        ViewGroup preview = fragment.getView().findViewById(R.id.preview_Layout);
        assertNotNull(preview);
        assertEquals(0, preview.getChildCount());
    }

    @Test
    public void engineMessagesAreRelayedToMyObservable() throws Exception {
        GarreTixFragment fragment = start();
        // the client's callback: the engine hands it each message sent to "Client:Native"
        Class<?> imp = Class.forName(GarreTixFragment.class.getName() + "$OnReceivedCallbackImp");
        Constructor<?> c = imp.getDeclaredConstructor(GarreTixFragment.class);
        c.setAccessible(true);
        OnReceivedCallback callback = (OnReceivedCallback) c.newInstance(fragment);
        List<ObservBean> events = new ArrayList<>();
        Observer observer = (o, arg) -> events.add((ObservBean) arg);
        MyObservable.getInstance().addObserver(observer);
        try {
            GarreTixDictionary coupon = new GarreTixDictionary();
            coupon.setString("category", "shop");
            coupon.setString("value", "coupon-5");
            callback.onReceived("Client:TS", new Message(MessageID.TYPE_REDPACKAGE_COUPON.getId(), coupon));
            GarreTixDictionary arcore = new GarreTixDictionary();
            arcore.setInt32("available", 1);
            callback.onReceived("Client:TS", new Message(MessageID.TYPE_CHECK_ARCORE.getId(), arcore));
            GarreTixDictionary direction = new GarreTixDictionary();
            direction.setInt32("screenX", 10);
            direction.setInt32("screenY", 20);
            direction.setInt32("screenValid", 0);
            callback.onReceived("Client:TS", new Message(MessageID.TYPE_TARGET_DIRECTION.getId(), direction));
        } finally {
            MyObservable.getInstance().deleteObserver(observer);
        }
        assertEquals(3, events.size());
        assertEquals(ObservEnum.REDPACKAGE_COUPON.getId(), events.get(0).getId());
        assertEquals("coupon-5", events.get(0).getValue());
        assertEquals("shop", events.get(0).getKey());
        assertEquals(ObservEnum.CHECK_ARCORE.getId(), events.get(1).getId());
        assertEquals(1, events.get(1).getValue());
        // an off-screen target (screenValid 0) sends only the VIO pose
        assertEquals(ObservEnum.VIOPOSE_VALUE.getId(), events.get(2).getId());
    }
}
