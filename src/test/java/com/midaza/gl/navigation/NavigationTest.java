package com.midaza.gl.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.midaza.gl.Await;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.navigation.entity.ActionState;
import com.midaza.gl.navigation.entity.NaviInfo;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;
import com.midaza.gl.navigation.listener.OnNavigateRequestListener;
import com.midaza.gl.navigation.listener.OnNavigateUpdateListener;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigationTest {
  // building 06EG02 (asset road net) and 05NU02 (road net and routes on the server): map origins
  private static final double EG_X = 13524000, EG_Y = 3657000, NU_X = 13525000, NU_Y = 3658000;

  @BeforeClass
  public static void server() throws Exception {
    StubServer.start();
  }

  private static AtomicReference<Object> listen(INavigateManager manager) {
    AtomicReference<Object> result = new AtomicReference<>();
    manager.setNavigateRequestListener(new OnNavigateRequestListener() {
      @Override
      public void onRequestSucceed() {
        result.set("ok");
      }

      @Override
      public void onRequestFailed(NavigateException exception) {
        result.set(exception);
      }

      @Override
      public void onRequestPassSucceed() {
      }
    });
    return result;
  }

  private static AtomicReference<NaviInfo> updates(INavigateManager manager) {
    AtomicReference<NaviInfo> info = new AtomicReference<>();
    manager.addNavigateUpdateListener(new OnNavigateUpdateListener() {
      @Override
      public void onNavigateUpdate(NaviInfo naviInfo) {
        info.set(naviInfo);
      }

      @Override
      public void onPauseNavi() {
      }

      @Override
      public void onResumeNavi() {
      }

      @Override
      public void onMockNaviEnd() {
      }

      @Override
      public void onMockPosition(NodeInfo startNode) {
      }
    });
    return info;
  }

  /** G4 local: a route through two stops on the building's road net, nearest stop first, as MapFragment asks for it. */
  @Test
  public void localRouteThroughStops() throws Exception {
    INavigateManager manager = NavigateFactory.createLocalNavigateManager(RuntimeEnvironment.getApplication(), "06EG02");
    AtomicReference<Object> done = listen(manager);
    // the far stop (south room at x 50) is listed first
    manager.requestRoute(new Coordinate(EG_X + 3, EG_Y + 20), "06EG02F05",
        Arrays.asList(new Coordinate(EG_X + 50, EG_Y + 8), new Coordinate(EG_X + 22, EG_Y + 31)), "06EG02F05");
    assertEquals("ok", Await.result(done));
    assertEquals(Arrays.asList(1, 0), manager.getOrderList());
    assertFalse(manager.getAllPartInfo().isEmpty());
    List<Feature> path = manager.getFeatures();
    org.locationtech.jts.geom.Coordinate[] end = path.get(path.size() - 1).getGeometry().getCoordinates();
    assertEquals(EG_X + 50, end[end.length - 1].x, 0.01);
    assertEquals(EG_Y + 8, end[end.length - 1].y, 0.01);
  }

  /** G4 local: a route along one corridor link is one line to draw, ending at the destination. */
  @Test
  public void localRouteAlongOneLink() throws Exception {
    INavigateManager manager = NavigateFactory.createLocalNavigateManager(RuntimeEnvironment.getApplication(), "06EG02");
    AtomicReference<Object> done = listen(manager);
    manager.requestRoute(new Coordinate(EG_X + 10, EG_Y + 20), "06EG02F05",
        Arrays.asList(new Coordinate(EG_X + 18, EG_Y + 20)), "06EG02F05");
    assertEquals("ok", Await.result(done));
    List<Feature> path = manager.getFeatures();
    assertEquals(1, path.size());
    org.locationtech.jts.geom.Coordinate[] end = path.get(0).getGeometry().getCoordinates();
    assertEquals(EG_X + 18, end[end.length - 1].x, 0.01);
  }

  /** G4 local, to a store on another floor: 06EG02 from its asset, 05NU02 (no asset) from the server's road net. */
  @Test
  public void localRouteToAnotherFloor() throws Exception {
    String[][] routes = {{"06EG02", "06EG02F05", "06EG02F04"}, {"05NU02", "05NU02F02", "05NU02B01"}};
    double[][] origins = {{EG_X, EG_Y}, {NU_X, NU_Y}};
    for (int i = 0; i < routes.length; i++) {
      INavigateManager manager = NavigateFactory.createLocalNavigateManager(RuntimeEnvironment.getApplication(), routes[i][0]);
      AtomicReference<Object> done = listen(manager);
      double x = origins[i][0], y = origins[i][1];
      // the server's road net arrives a little later: until then a request is refused
      for (int tries = 0; tries < 50 && !"ok".equals(done.get()); tries++) {
        Thread.sleep(tries * 20);
        done.set(null);
        manager.requestRoute(x + 22, y + 31, routes[i][1], x + 50, y + 8, routes[i][2]);
        Await.result(done);
      }
      assertEquals("ok", done.get());
      List<PartInfo> parts = manager.getAllPartInfo();
      assertEquals(routes[i][1], parts.get(0).getFloorId());
      PartInfo last = parts.get(parts.size() - 1);
      assertEquals(routes[i][2], last.getFloorId());
      assertEquals(x + 50, last.getEndNode().getX(), 0.01);
      assertEquals(y + 8, last.getEndNode().getY(), 0.01);
    }
  }

  /** G4 local, up a floor: the last part on the lower floor leads upstairs. */
  @Test
  public void localRouteUpAFloor() throws Exception {
    INavigateManager manager = NavigateFactory.createLocalNavigateManager(RuntimeEnvironment.getApplication(), "06EG02");
    AtomicReference<Object> done = listen(manager);
    manager.requestRoute(EG_X + 50, EG_Y + 8, "06EG02F04", EG_X + 22, EG_Y + 31, "06EG02F05");
    assertEquals("ok", Await.result(done));
    List<PartInfo> parts = manager.getAllPartInfo();
    int i = 0;
    while ("06EG02F04".equals(parts.get(i + 1).getFloorId())) i++;
    assertEquals("06EG02F04", parts.get(i).getFloorId());
    assertEquals(ActionState.ACTION_UPSTAIRS, parts.get(i).getNextAction());
  }

  /** G4: a position update is snapped to the nearest part of the route; what remains and how far off it is are reported. */
  @Test
  public void positionSnapsToTheRoute() throws Exception {
    INavigateManager manager = NavigateFactory.createLocalNavigateManager(RuntimeEnvironment.getApplication(), "06EG02");
    AtomicReference<Object> done = listen(manager);
    // along the corridor (y 20) from x 3 to the door of the room at x 36, then north to its centre (y 31)
    manager.requestRoute(new Coordinate(EG_X + 3, EG_Y + 20), "06EG02F05",
        Arrays.asList(new Coordinate(EG_X + 36, EG_Y + 31)), "06EG02F05");
    assertEquals("ok", Await.result(done));

    AtomicReference<NaviInfo> info = updates(manager);
    // 2 m off the corridor, 10 m along it
    manager.updatePosition("06EG02F05", EG_X + 13, EG_Y + 22, 90);
    NaviInfo at = Await.result(info);
    assertNotNull(at);
    assertEquals(EG_X + 13, at.getOnLineX(), 0.01);
    assertEquals(EG_Y + 20, at.getOnLineY(), 0.01);
    assertEquals(2, at.getDistance(), 0.01);
    // 23 m of corridor and 11 m north are left
    assertEquals(34, at.getTotalRemainLength(), 0.5);
  }

  /** G4 online: the route service answers across floors; the parts keep their floors in order. */
  @Test
  public void onlineRouteAcrossFloors() throws Exception {
    INavigateManager manager = NavigateFactory.createNavigateManager(RuntimeEnvironment.getApplication());
    AtomicReference<Object> done = listen(manager);
    manager.requestRoute(NU_X + 22, NU_Y + 31, "05NU02F01", NU_X + 50, NU_Y + 8, "05NU02F02");
    assertEquals("ok", Await.result(done));
    List<PartInfo> parts = manager.getAllPartInfo();
    assertEquals("05NU02F01", parts.get(0).getFloorId());
    PartInfo last = parts.get(parts.size() - 1);
    assertEquals("05NU02F02", last.getFloorId());
    assertEquals(NU_X + 50, last.getEndNode().getX(), 0.01);
    assertTrue(manager.getAllFloorId().contains("05NU02F02"));
  }

  /** A floor the route service has no road for is a failed request. */
  @Test
  public void onlineRouteFailure() throws Exception {
    INavigateManager manager = NavigateFactory.createNavigateManager(RuntimeEnvironment.getApplication());
    AtomicReference<Object> done = listen(manager);
    manager.requestRoute(NU_X + 22, NU_Y + 31, "05NU02F09", NU_X + 50, NU_Y + 8, "05NU02F02");
    assertTrue(Await.result(done) instanceof NavigateException);
  }
}
