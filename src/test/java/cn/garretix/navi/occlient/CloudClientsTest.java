/*
 * Runs OCClient2 and ARMapClient against the local StubServer, with server addresses read from the
 * app's string resources, and checks schemas, assets, target images, maps and map packages. Every
 * request is asynchronous, so each test waits on a Result, which keeps idling the main looper
 * until the callback arrives. The cache index lives in a per-test temporary folder, but map files
 * land in a fixed folder under /sdcard, so every test lists its files in made and the @After
 * method deletes them. Several tests then change an address or key to show that cached copies
 * still answer.
 */
package cn.garretix.navi.occlient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.garretix.navi.occlient.map.ARMapClient;
import cn.garretix.navi.occlient.map.ArMapResponse;
import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.SearchMapParams;
import cn.garretix.navi.occlient.map.TargetData;
import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.occlient.net.DownloadManager2;

import com.garretix.waicproject.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Job S3: OCClient2 and ARMapClient against the stand-in servers, set from the AR settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudClientsTest {
    /**
     * Map downloads are written here, outside the temporary folder, so each test lists what it
     * creates for deletion.
     */
    private static final File ARMAPS = new File("/sdcard/garretix3d/occlient/armaps");

    @Rule
    public TemporaryFolder support = new TemporaryFolder();

    /**
     * Files are added before their download starts, so they are removed even when an assertion
     * fails midway.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Recorded before the test runs; if /sdcard did not exist, the folders the downloads created
     * are removed again afterwards.
     */
    private boolean sdcardWasThere;
    private ARMapClient client;

    /** Collects one callback; waits for it while running the main looper. */
    static final class Result<T> implements AsyncCallback<T> {
        T value;
        Throwable error;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFail(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onProgress(String message, float progress) {
        }

        /**
         * Waits at most 10 s; idling the main looper runs callbacks posted to it, and the 10 ms
         * sleep gives background threads time. Returns even when the callback reported a failure,
         * which is left in error.
         */
        Result<T> await() throws InterruptedException {
            long until = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }

        /**
         * Fails with the error's text as the message, so a server refusal shows up in the test
         * report.
         */
        T ok() throws InterruptedException {
            await();
            assertNull(String.valueOf(error), error);
            return value;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        sdcardWasThere = new File("/sdcard").exists();
        // Points the cache at the per-test temporary folder, so one test's cached schemas never
        // answer another's.
        OCUtil.getInstent().supportDirectory = support.getRoot().getPath();
        Application app = RuntimeEnvironment.getApplication();
        client = new ARMapClient();
        client.setServerAddress(app.getString(R.string.ar_oc_server_address));
        client.setARMapServerAddress(app.getString(R.string.ar_map_server_address));
        client.setMapTargetBaseUrl(app.getString(R.string.ar_map_target_base_url));
    }

    @After
    public void removeMapFiles() throws Exception {
        for (File f : made) f.delete();
        if (!sdcardWasThere) {
            // Deletes the folder and then each parent in turn up to the root; File.delete does not
            // remove a folder that still holds files, so only folders left empty disappear.
            for (File f = ARMAPS; f != null && !f.getPath().equals("/"); f = f.getParentFile()) f.delete();
        }
    }

    @Test
    public void schemasComeFromTheServerAndFromTheCacheWhenItRefuses() throws Exception {
        Result<OCPreloadSchema> preload = new Result<>();
        client.preloadForStartSchema("schema-1", preload);
        OCPreloadSchema schema = preload.ok();
        assertEquals("schema-1", schema.startSchemaId);
        assertEquals("target-1", schema.targets.get(0).targetId);
        Result<OCSchema2> start = new Result<>();
        client.loadStartSchema("schema-1", start);
        assertEquals("1561100000000", start.ok().getModified());
        // both were written to the cache index on disk
        OCARCache reread = new OCARCache();
        assertNotNull(reread.getPreload("schema-1"));
        assertNotNull(reread.getStartSchema("schema-1"));

        // a wrong secret: the server refuses the signature, the cached copies answer
        client.setServerAccessKey("YOUR_ACCESS_KEY", "not-the-secret");
        Result<OCPreloadSchema> refused = new Result<>();
        client.preloadForStartSchema("schema-1", refused);
        assertEquals("schema-1", refused.ok().startSchemaId);
        Result<OCSchema2> unknown = new Result<>();
        client.loadStartSchema("schema-2", unknown);
        assertTrue(unknown.await().error.getMessage().contains("signature refused"));
    }

    @Test
    public void assetAndTargetImageAreDownloaded() throws Exception {
        Result<OCARAsset> asset = new Result<>();
        client.loadARAsset("asset-1", asset);
        OCARAsset loaded = asset.ok();
        // The asset is stored under its content id with an .mp4 suffix, and the client reports
        // that absolute path.
        File file = new File(DownloadManager2.getLocalPath("asset-1.mp4"));
        assertEquals(file.getPath(), loaded.getLocalAbsolutePath());
        assertArrayEquals(StubServer.data("ar/files/assets/arrow.mp4"), Files.readAllBytes(file.toPath()));

        // the server is gone: the cached asset answers
        client.setServerAddress("https://ar-cloud.example:18444/oc/");
        Result<OCARAsset> offline = new Result<>();
        client.loadARAsset("asset-1", offline);
        assertEquals("asset-1", offline.ok().getContentId());

        // The address is restored before fetching the preload, which the cache does not serve
        // offline here.
        client.setServerAddress(RuntimeEnvironment.getApplication().getString(R.string.ar_oc_server_address));
        Result<OCPreloadSchema> preload = new Result<>();
        client.preloadForStartSchema("schema-1", preload);
        Result<OCARTarget2> target = new Result<>();
        client.downloadImageForARTarget(preload.ok().targets.get(0), target);
        assertArrayEquals(StubServer.data("ar/files/images/target-1.png"), target.ok().imageData);
        assertTrue(new File(DownloadManager2.imagePathForTarget("target-1")).isFile());
    }

    @Test
    public void aNewClientDownloadsATargetImage() throws Exception {
        Result<OCPreloadSchema> preload = new Result<>();
        client.preloadForStartSchema("schema-1", preload);
        Result<OCARTarget2> target = new Result<>();
        // A client on which none of the address setters was called still downloads the image.
        new ARMapClient().downloadImageForARTarget(preload.ok().targets.get(0), target);
        assertArrayEquals(StubServer.data("ar/files/images/target-1.png"), target.ok().imageData);
    }

    @Test
    public void mapsAreFoundNearestFirstAndDownloadedThroughTheRedirect() throws Exception {
        SearchMapParams params = new SearchMapParams();
        params.setLatitude(39.9170);
        params.setLongitude(116.3970);
        params.setFloor("05NU02F01");
        params.setRange("500");
        params.setTopN("5");
        Result<ArMapResponse<List<MapData>>> search = new Result<>();
        client.searchMap(params, search);
        List<MapData> maps = search.ok().getResult();
        // Both maps are expected back, nearest first.
        assertEquals(2, maps.size());
        assertEquals("map-hall-a", maps.get(0).getMapId());
        assertEquals("map-hall-b", maps.get(1).getMapId());

        made.add(new File(ARMAPS, maps.get(0).getMapFileName()));
        Result<String> download = new Result<>();
        client.downloadMap(maps.get(0), download);
        String path = download.ok();
        // The local name is the modified timestamp, a plus sign, then the map id and .bin.
        assertEquals(new File(ARMAPS, "1561200000000+map-hall-a.bin").getPath(), path);
        assertArrayEquals(StubServer.data("ar/files/maps/map-hall-a.bin"), Files.readAllBytes(new File(path).toPath()));
        // now cached: answered at once, without the server
        client.setARMapServerAddress("http://ar-maps.example:18081");
        Result<String> cached = new Result<>();
        client.downloadMap(maps.get(0), cached);
        // Checked without await(): a cached map answers synchronously inside downloadMap, without
        // a looper turn or the server at its new address.
        assertTrue(cached.done);
        assertEquals(path, cached.value);
    }

    @Test
    public void mapTargetPackageIsQueriedAndDownloaded() throws Exception {
        Result<ArMapResponse<TargetData>> query = new Result<>();
        client.queryMapEzp("schema-1", "target-1", query);
        TargetData target = query.ok().getResult();
        // The package name follows the same pattern: timestamp, plus sign, content id, .ezp.
        assertEquals("1561300000000+content-1.ezp", target.getTargetEzpName());
        assertEquals("content-1", target.getManifest().get(0).getContentId());

        made.add(new File(ARMAPS, target.getTargetEzpName()));
        Result<String> download = new Result<>();
        client.downloadMapEzp(target, download);
        assertArrayEquals(StubServer.data("ar/files/packages/content-1.ezp"), Files.readAllBytes(new File(download.ok()).toPath()));

        Result<ArMapResponse<TargetData>> missing = new Result<>();
        client.queryMapEzp("schema-1", "target-9", missing);
        // An unknown target comes back as a failure whose message carries the HTTP status 404.
        assertTrue(missing.await().error.getMessage().contains("404"));
    }
}
