package cn.garretix.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import cn.garretix.BufferVariant;
import cn.garretix.BufferVariantType;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.MessageClient;
import cn.garretix.PlayerView;
import cn.garretix.Service;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job S4: engine messages through the tree's RouteCenter, GarreTixDictionary and BufferVariant. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineRelayTest {
    private final List<Object[]> received = new ArrayList<>();

    private MessageClient client(PlayerView view, String name) {
        return MessageClient.create(view, name, (sender, msg) -> received.add(new Object[] {name, sender, msg}));
    }

    @Test
    public void messageReachesTheClientRegisteredUnderItsDestination() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(GarreTixPlayer.initialize(activity, "YOUR_GARRETIX_LICENSE_KEY"));
        PlayerView view = new PlayerView(activity);
        activity.setContentView(view);

        MessageClient script = client(view, "Client:TS");
        MessageClient app = client(view, "Client:Native");
        app.setDest("Client:TS");

        // built as the navigation module's MessageConnection.loadARMapData builds it
        GarreTixDictionary body = new GarreTixDictionary();
        byte[] map = {1, 2, 3, 4, 5};
        BufferVariant buffer = new BufferVariant(map, map.length, BufferVariantType.RawBytes);
        body.setBufferVariant("mapBuffer", buffer);
        body.setString("mapId", "map-hall-a");
        body.setFloat("mapVIOX", 1.5f);
        body.setInt32("routeMode", 4);
        app.send(new Message(7, body));
        shadowOf(Looper.getMainLooper()).idle();
        // the sender releases its side once the message is handed over (MessageConnection: 300 ms later)
        buffer.release();
        body.release();

        assertEquals(1, received.size());
        assertEquals("Client:TS", received.get(0)[0]);
        assertEquals("Client:Native", received.get(0)[1]);
        Message got = (Message) received.get(0)[2];
        assertEquals(7, got.getId());
        assertEquals("map-hall-a", got.getBody().getString("mapId"));
        assertEquals(1.5f, got.getBody().getFloat("mapVIOX"), 0);
        assertEquals(4, got.getBody().getInt32("routeMode"));
        assertFalse(got.getBody().isString("routeMode"));
        assertArrayEquals(map, got.getBody().getBufferVariant("mapBuffer").data());

        // the answer goes back by name; a released client gets nothing more
        script.setDest("Client:Native");
        script.send(new Message(8, new GarreTixDictionary()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Client:Native", received.get(1)[0]);
        assertEquals("Client:TS", received.get(1)[1]);
        app.release();
        script.send(new Message(9, new GarreTixDictionary()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, received.size());
        view.dispose();
    }

    @Test
    public void dictionaryWalksItsKeysAndServiceKeepsItsSettings() {
        new PlayerView(Robolectric.buildActivity(Activity.class).setup().get());
        GarreTixDictionary d = new GarreTixDictionary();
        d.setString("a", "x");
        d.setInt32("b", 1);
        d.setFloat("a", 2f);
        assertEquals(2, d.size());
        assertTrue(d.isFloat("a"));
        assertFalse(d.isString("a"));
        d.loopReset();
        assertEquals("a", d.loopNextKey());
        assertEquals("b", d.loopNextKey());
        assertEquals(null, d.loopNextKey());
        d.release();

        Service service = new Service() {
        };
        service.setServiceType("navigation");
        service.setServiceDesc("route relay");
        assertEquals("navigation", service.getServiceType());
        assertEquals("route relay", service.getServiceDesc());
        assertTrue(service.getServiceId() > 0);
    }
}
