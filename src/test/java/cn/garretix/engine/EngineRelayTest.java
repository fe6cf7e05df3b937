/*
 * Checks that loadARMapData on a started GarreTixFragment queues one TYPE_LOAD_ARMAP_DATA message.
 * Its body must hold the file's bytes and path, the map id, the GPS text, the name and the two VIO
 * floats.
 */
package cn.garretix.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Pair;

import cn.garretix.EngineSide;
import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.PlayerView;

import java.io.File;
import java.nio.file.Files;

import navigation.easyar.cn.arnavigationapp_android.GarreTixFragmentTest;
import navigation.easyar.cn.arnavigationapp_android.common.bean.MessageID;
import navigation.easyar.cn.arnavigationapp_android.common.ui.fragment.GarreTixFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job S4: the AR map data the navigation's fragment hands to the engine goes out as one message
 * through its MessageClient, built with the tree's GarreTixDictionary and BufferVariant. The engine's
 * licence is refused, so the message is read where it waits for the engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineRelayTest {

    @Test
    public void mapDataGoesToTheEngineAsOneMessage() throws Exception {
        GarreTixFragment fragment = GarreTixFragmentTest.start();
        PlayerView view = GarreTixFragmentTest.behindTheLicence(fragment);
        // A real temporary file of five known bytes lets the test compare the buffer the fragment
        // read, byte for byte.
        File map = File.createTempFile("map-hall-a", ".bin");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(map.toPath(), bytes);
        // The id, GPS text and name are arbitrary; the asserts below only check that they come
        // back unchanged.
        fragment.loadARMapData(map.getPath(), "map-hall-a", "31.2,121.5", "map-hall-a.bin", Pair.create(1.5f, 2f));
        // Polls for up to five seconds, idling the main looper each round so that work posted back
        // from the reading thread gets to run.
        long end = System.currentTimeMillis() + 5000;
        while (EngineSide.sent(view, MessageID.TYPE_LOAD_ARMAP_DATA.getId()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle(); // the file is read off the main thread
            Thread.sleep(10);
        }
        // If nothing arrived in time, this is null and the test fails at getBody.
        Message message = EngineSide.sent(view, MessageID.TYPE_LOAD_ARMAP_DATA.getId());
        GarreTixDictionary body = message.getBody();
        assertArrayEquals(bytes, body.getBufferVariant("mapBuffer").data());
        assertEquals(map.getPath(), body.getString("mapPath"));
        assertEquals("map-hall-a", body.getString("mapId"));
        assertEquals("31.2,121.5", body.getString("mapGPS"));
        assertEquals("map-hall-a.bin", body.getString("mapName"));
        // The Pair's first value becomes mapVIOX and its second mapVIOZ, and the delta of 0
        // demands exact equality.
        assertEquals(1.5f, body.getFloat("mapVIOX"), 0);
        assertEquals(2f, body.getFloat("mapVIOZ"), 0);
    }
}
