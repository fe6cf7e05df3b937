package com.midaza.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.a.a.b.a_2;
import com.a.a.b.j;
import com.a.a.b.n;
import com.a.a.b.y;
import com.midaza.route.cost.LinkCost;
import com.midaza.route.cost.LinkManager;
import com.midaza.route.cost.RouteItem;
import com.midaza.route.cost.RoutePlanner;
import com.midaza.route.cost.RouteSegment;
import com.midaza.route.cost.SmoothCostModel;
import com.midaza.route.cost.TransferNode;
import com.midaza.route.model.graph.GeoJsonSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.jts.io.geojson.GeoJsonReader;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Routes over the shipped road net of building 06EG02 (floors F05 and F04 joined by an escalator
 * at x=2 and stairs at x=38), with the planner built as AStarProvider builds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RoutePlannerTest {

    private static final String F5 = "06EG02F05";
    private static final String F4 = "06EG02F04";
    private static final n FACTORY = new n();

    private RoutePlanner planner;

    @Before
    public void setUp() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/route/RoadNet.json")), "UTF-8");
        GeoJsonSource source = new GeoJsonSource(json, s -> {
            try {
                return j.wrap(new GeoJsonReader().read(s));
            } catch (Exception e) {
                return null;
            }
        });
        planner = new RoutePlanner(new SmoothCostModel(), new LinkCost(), new LinkManager(source));
    }

    private static y at(double x, double y) {
        return FACTORY.a(new a_2(x, y));
    }

    /** The route's vertices in travel order, transfers as null. */
    private static List<a_2> path(List<RouteItem> items) {
        List<a_2> points = new ArrayList<>();
        for (RouteItem item : items) {
            if (item instanceof TransferNode) {
                points.add(null);
                continue;
            }
            RouteSegment segment = (RouteSegment) item;
            List<a_2> vertices = Arrays.asList(segment.getPath().getGeometry().f());
            if (segment.getReversed()) Collections.reverse(vertices);
            points.addAll(vertices);
        }
        return points;
    }

    private static int transferMoveType(List<RouteItem> items) {
        for (RouteItem item : items) {
            if (item instanceof TransferNode) return ((TransferNode) item).getLink().getMoveType();
        }
        return -1;
    }

    @Test
    public void routeSnapsBothEndsToTheNearestLinksAndChangesFloor() throws Exception {
        List<RouteItem> route = planner.findRoute(at(12, 25.5), F5, null, at(28, 5.3), F4, null, 0, false, 0, 0);

        List<a_2> points = path(route);
        assertEquals(new a_2(12, 25), points.get(0));
        assertEquals(new a_2(28, 5), points.get(points.size() - 1));
        assertEquals(Arrays.asList(new a_2(12, 25), new a_2(5, 25), new a_2(5, 25), new a_2(5, 5), new a_2(5, 5),
                new a_2(2, 5), null, new a_2(2, 5), new a_2(28, 5)), points);
    }

    @Test
    public void collinearPiecesAcrossANodeAreMergedIntoOne() throws Exception {
        List<RouteItem> route = planner.findRoute(at(6, 15), F5, null, at(34, 15), F5, null, 0, false, 0, 0);

        assertEquals(Arrays.asList(new a_2(6, 15), new a_2(34, 15)), path(route));
    }

    @Test
    public void transferCostDecidesBetweenStairsAndEscalator() throws Exception {
        // With weight 0 every transfer costs the same, so the shorter way by the stairs wins;
        // above 13 only the escalator (move type 1) is affordable.
        assertEquals(2, transferMoveType(planner.findRoute(at(30, 25.5), F5, null, at(30, 5.3), F4, null, 0, false, 0, 0)));
        assertEquals(1, transferMoveType(planner.findRoute(at(30, 25.5), F5, null, at(30, 5.3), F4, null, 20, false, 0, 0)));
    }

    @Test
    public void smoothingRoundsTheCorner() throws Exception {
        List<a_2> sharp = path(planner.findRoute(at(6, 5), F5, null, at(34, 25), F5, null, 0, false, 0, 0));
        List<a_2> round = path(planner.findRoute(at(6, 5), F5, null, at(34, 25), F5, null, 0, true, 4, 2));

        assertTrue(sharp.contains(new a_2(20, 5)));
        assertFalse(round.contains(new a_2(20, 5)));
        assertTrue(round.contains(new a_2(18, 5)) && round.contains(new a_2(20, 7)));
    }

    @Test
    public void stopsAreVisitedNearestFirst() throws Exception {
        List<RouteItem> route = planner.findRouteThroughPoints(at(6, 5), F5, Arrays.asList(at(34, 25), at(20, 10)), F5);

        assertEquals(Arrays.asList(1, 0), planner.getVisitOrder());
        List<a_2> points = path(route);
        assertTrue(points.indexOf(new a_2(20, 10)) > 0);
        assertEquals(new a_2(34, 25), points.get(points.size() - 1));
    }

    @Test
    public void sameLinkRouteAndThreeStops() throws Exception {
        // both ends on one link, the end further along it
        assertEquals(Arrays.asList(new a_2(8, 5), new a_2(16, 5)),
                path(planner.findRoute(at(8, 5.2), F5, null, at(16, 5.3), F5, null, 0, false, 0, 0)));

        List<RouteItem> route = planner.findRouteThroughPoints(at(6, 5), F5, Arrays.asList(at(34, 25), at(20, 10), at(8, 5.3)), F5);
        assertEquals(Arrays.asList(2, 1, 0), planner.getVisitOrder());
        assertEquals(new a_2(34, 25), path(route).get(path(route).size() - 1));
    }

    @Test
    public void noRouteWithoutANetOrWithoutStops() throws Exception {
        assertTrue(planner.findRoute(at(6, 5), "06EG02F09", null, at(34, 25), F5, null, 0, false, 0, 0).isEmpty());
        assertNull(planner.findRouteThroughPoints(at(6, 5), F5, new ArrayList<y>(), F5));
    }
}
