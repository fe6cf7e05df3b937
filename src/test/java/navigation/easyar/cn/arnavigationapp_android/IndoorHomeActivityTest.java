/*
 * Drives IndoorHomeActivity and its splash under Robolectric with a stub server, granted
 * permissions and a simulated GL surface. Each scenario launches the home screen as a store page
 * does, through startIndoorHomeActivity with a converted point, floor id and name, then pushes
 * floor reports and positioning fixes into the map and positioning singletons and checks the floor
 * shown, toasts, dialogs and the navigation started. Those singletons outlive each test, so
 * closeHome ends the screen's lifecycle and resets the beacon listener and flag afterwards.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.garretix.navi.ARNaviJNIHelper;
import cn.garretix.navi.IndoorPosition;
import cn.garretix.navi.PointD;
import cn.garretix.navi.PositionHolder;

import com.garretix.waicproject.R;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.maps.Midaza;
import com.midaza.outlinelibrary.GlHost;
import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;
import com.midaza.outlinelibrary.view.MapLayout;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.LoadingDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorNaviActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorTestActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.NoSignalTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class IndoorHomeActivityTest {

    private ActivityController<IndoorHomeActivity> homeScreen;

    @After
    public void closeHome() {
        // the positioning singletons outlive the screen: as at a fresh start, nothing listens to the
        // beacons and the map's first load is still to come
        if (homeScreen != null) homeScreen.pause().stop().destroy();
        BeaconPositioner.getInstance().setScanListener(null);
        BeaconPositioner.keepPreviousBeacons = true;
    }

    /** N5: the navigation module's splash is a launcher entry of its own and opens the indoor home. */
    @Test
    public void splashOpensHomeAfterTwoSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // A launcher query limited to this app's package, so only its own entries are matched.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertTrue(app.getPackageManager().queryIntentActivities(launcher, 0).stream()
                .anyMatch(info -> info.activityInfo.name.equals(IndoorTestActivity.class.getName())));
        IndoorTestActivity splash = Robolectric.buildActivity(IndoorTestActivity.class, launcher).setup().get();
        // After 1900 ms nothing has started yet; the next 200 ms pass the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndoorHomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the home screen.
        assertEquals(true, splash.isFinishing());
    }

    /** N1: my location once the floor is known but before the first fix: the user is asked to wait. */
    @Test
    public void myLocationBeforeTheFirstFixAsksToWait() throws Exception {
        // The stub server answers the network calls the home screen makes on start.
        StubServer.start();
        // A fresh IndoorPosition holds no fix, which is what makes my location ask to wait.
        PositionHolder.getInstance().currentIndoorPosition = new IndoorPosition();
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        // The point is converted from WGS-84 to GCJ-02 as the store page converts it before
        // starting the home screen.
        IndoorHomeActivity.startIndoorHomeActivity(store, ARNaviJNIHelper.wgs84ToGcj02(new PointD(31.1887828, 121.4838711)),
                "06EG02F05", "Book Store F05");
        // The home screen is built from the intent the store activity fired, so it receives the
        // same extras.
        homeScreen = Robolectric.buildActivity(IndoorHomeActivity.class, shadowOf(store).getNextStartedActivity()).setup();
        IndoorHomeActivity home = homeScreen.get();
        MapLayout map = home.findViewById(R.id.midaza);
        // Reports the map's GL surface as ready so the map can load.
        new GlHost(((Midaza) map.getMap()).getMapView()).surfaceReady();
        // Gives the map its floor while no fix has arrived yet.
        map.onFloorIdGetListener("06EG02F05");

        home.findViewById(R.id.myLocation_ImageView).performClick();
        assertEquals(home.getString(R.string.pleasewaitlocation), ShadowToast.getTextOfLatestToast());
    }

    /** N1: the app opens the map with a store on 4F; located on 5F, the user goes there, then picks a place. */
    @Test
    public void endPointFromTheAppLocatedGoHereTapAndMyLocation() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granting every permission up front keeps the activity from stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // Bluetooth on lets beacon scanning start, so its 20 s without a beacon can raise the
        // no-signal dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // as SubmoduleDetailesActivity opens it for a store (WGS-84 -> GCJ-02): Noodle House F04
        Activity store = Robolectric.buildActivity(Activity.class).setup().get();
        IndoorHomeActivity.startIndoorHomeActivity(store, ARNaviJNIHelper.wgs84ToGcj02(new PointD(31.1886061, 121.4837453)),
                "06EG02F04", "Noodle House F04");
        homeScreen = Robolectric.buildActivity(IndoorHomeActivity.class, shadowOf(store).getNextStartedActivity()).setup();
        IndoorHomeActivity home = homeScreen.get();
        MapLayout map = home.findViewById(R.id.midaza);
        Midaza midaza = (Midaza) map.getMap();
        GlHost gl = new GlHost(midaza.getMapView());
        gl.surfaceReady();
        // The map opens on F05, not on the end point's floor F04.
        assertEquals("06EG02F05", midaza.getCurrentFloorId());

        // 20 s without a beacon: the no-signal dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(ShadowDialog.getLatestDialog() instanceof NoSignalTipsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // positioning finds the user on 5F: the floor from the beacons, then a fix; the map then turns to the end point's floor
        map.onFloorIdGetListener("06EG02F05");
        Position fix = new Position(13524012.0, 3657012.0, "06EG02F05");
        fix.setType("InertialTriangleOrign");
        fix.setTrust(1);
        // The private listener PositioningManager holds is called directly to deliver the fix as
        // the positioning engine would; renaming that field breaks this test.
        Field engineSide = PositioningManager.class.getDeclaredField("positioningListener");
        engineSide.setAccessible(true);
        ((PositioningListener) engineSide.get(PositioningManager.getInstance())).onPositioningResult(fix);
        // settle lets the pending map loads and camera moves finish before the floor is read.
        gl.settle();
        assertEquals("06EG02F04", midaza.getCurrentFloorId());
        assertEquals("Noodle House F04", ((TextView) home.findViewById(R.id.positionName_TextView)).getText().toString());
        assertEquals("F04", ((TextView) home.findViewById(R.id.floorNum_TextView)).getText().toString());
        // located: the locating dialog of the map loads (the fix's, the end floor's) is gone
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));

        // go here: the map turns to the user's floor and the navigation starts from the user to the store
        home.findViewById(R.id.arNavi_ImageView).performClick();
        gl.settle();
        assertEquals("06EG02F05", midaza.getCurrentFloorId());
        ShadowActivity.IntentForResult navi = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(IndoorNaviActivity.class.getName(), navi.intent.getComponent().getClassName());
        // 110 is the request code the activity starts navigation with; its result is answered with
        // 120 below.
        assertEquals(110, navi.requestCode);
        IndoorNaviStartEndInfo info = navi.intent.getParcelableExtra(home.getString(R.string.startendinfo));
        assertEquals("06EG02F05", info.getStartFloorId());
        // The start is the fix's position exactly.
        assertEquals(13524012.0, info.getStart().x, 1e-6);
        assertEquals(3657012.0, info.getStart().y, 1e-6);
        assertEquals("06EG02F04", info.getEndFloorId());
        // The end comes from the store's converted point, so it is compared only within 0.1.
        assertEquals(13524008.0, info.getEnd().x, 0.1);
        assertEquals(3657008.5, info.getEnd().y, 0.1);

        // the navigation pauses (120) with the map on the user's floor: continue opens it again at once
        shadowOf(home).receiveResult(navi.intent, 120, new Intent().putExtra(home.getString(R.string.startendinfo), info));
        home.findViewById(R.id.continueNavi_TextView).performClick();
        assertEquals(IndoorNaviActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a tap on a place makes it the destination
        Coordinate bookStore = midaza.getMapView().worldCoordinate2ScreenCoordinate(new Coordinate(13524022.0, 3657031.5));
        gl.tap((float) bookStore.x, (float) bookStore.y);
        assertEquals("Book Store F05", ((TextView) home.findViewById(R.id.positionName_TextView)).getText().toString());

        // my location: the camera goes back to the user
        Coordinate before = midaza.getMapView().screenCoordinate2WorldCoordinate(540, 960);
        assertTrue(Math.hypot(before.x - info.getStart().x, before.y - info.getStart().y) > 1);
        home.findViewById(R.id.myLocation_ImageView).performClick();
        gl.settle();
        Coordinate center = midaza.getMapView().screenCoordinate2WorldCoordinate(540, 960);
        assertEquals(info.getStart().x, center.x, 0.01);
        assertEquals(info.getStart().y, center.y, 0.01);
    }
}
