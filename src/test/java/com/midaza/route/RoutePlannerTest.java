/*
 * Exercises RoutePlanner end to end on a GeoJSON road net read from a test resource. setUp builds
 * a fresh planner before each test, each test asks for a route between points on named floors, and
 * the helpers flatten the returned RouteItem list into coordinates or pick out the transfer's move
 * type for the assertions. The planner keeps state between calls: getVisitOrder reports the order
 * chosen by the preceding findRouteThroughPoints, so it must be read after that call.
 */
package com.midaza.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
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

    /**
     * Floor ids used both as query floors and as the floors the net's links belong to; F5 and F4
     * differ only in the last two characters.
     */
    private static final String F5 = "06EG02F05";
    private static final String F4 = "06EG02F04";
    /**
     * Default factory, used only to build the query points handed to the planner.
     */
    private static final GeometryFactory FACTORY = new GeometryFactory();

    private RoutePlanner planner;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory of the test run; a missing file fails
        // setUp with an IOException before any test runs.
        String json = new String(Files.readAllBytes(Paths.get("src/test/resources/route/RoadNet.json")), "UTF-8");
        // The reader function turns any parse error into a null geometry instead of letting it
        // escape setUp.
        GeoJsonSource source = new GeoJsonSource(json, s -> {
            try {
                return new GeoJsonReader().read(s);
            } catch (Exception e) {
                return null;
            }
        });
        // A new planner per test keeps the visit order of one test from leaking into the next.
        planner = new RoutePlanner(new SmoothCostModel(), new LinkCost(), new LinkManager(source));
    }

    private static Point at(double x, double y) {
        return FACTORY.createPoint(new Coordinate(x, y));
    }

    /** The route's vertices in travel order, transfers as null. */
    private static List<Coordinate> path(List<RouteItem> items) {
        List<Coordinate> points = new ArrayList<>();
        for (RouteItem item : items) {
            // A null entry marks the floor change, so positions found with indexOf count it as one
            // element.
            if (item instanceof TransferNode) {
                points.add(null);
                continue;
            }
            RouteSegment segment = (RouteSegment) item;
            // Arrays.asList gives a fixed-size view of the vertex array, which Collections.reverse
            // can still reorder in place.
            List<Coordinate> vertices = Arrays.asList(segment.getPath().getGeometry().getCoordinates());
            // A reversed segment is walked against its stored direction, so its vertices are
            // flipped into travel order.
            if (segment.getReversed()) Collections.reverse(vertices);
            // Neighbouring segments share their joining vertex, so it appears twice in the result,
            // as in the expected lists below.
            points.addAll(vertices);
        }
        return points;
    }

    private static int transferMoveType(List<RouteItem> items) {
        for (RouteItem item : items) {
            if (item instanceof TransferNode) return ((TransferNode) item).getLink().getMoveType();
        }
        // -1 means the route has no transfer, that is, it stays on one floor.
        return -1;
    }

    @Test
    public void routeSnapsBothEndsToTheNearestLinksAndChangesFloor() throws Exception {
        // Arguments are start point, start floor, null, end point, end floor, null, the transfer
        // weight, the smoothing flag and two smoothing values; start (12, 25.5) lies 0.5 off the y
        // = 25 link and end (28, 5.3) lies 0.3 off the y = 5 link.
        List<RouteItem> route = planner.findRoute(at(12, 25.5), F5, null, at(28, 5.3), F4, null, 0, false, 0, 0);

        List<Coordinate> points = path(route);
        assertEquals(new Coordinate(12, 25), points.get(0));
        assertEquals(new Coordinate(28, 5), points.get(points.size() - 1));
        // West along y = 25 to x = 5, south to y = 5, west to the escalator at x = 2, the transfer
        // as null, then east on F4 along y = 5 to x = 28; each joint appears twice.
        assertEquals(Arrays.asList(new Coordinate(12, 25), new Coordinate(5, 25), new Coordinate(5, 25), new Coordinate(5, 5), new Coordinate(5, 5),
                new Coordinate(2, 5), null, new Coordinate(2, 5), new Coordinate(28, 5)), points);
    }

    @Test
    public void collinearPiecesAcrossANodeAreMergedIntoOne() throws Exception {
        // Two collinear pieces meeting at a node come back as one segment holding only its two
        // ends.
        List<RouteItem> route = planner.findRoute(at(6, 15), F5, null, at(34, 15), F5, null, 0, false, 0, 0);

        assertEquals(Arrays.asList(new Coordinate(6, 15), new Coordinate(34, 15)), path(route));
    }

    @Test
    public void transferCostDecidesBetweenStairsAndEscalator() throws Exception {
        // With weight 0 every transfer costs the same, so the shorter way by the stairs wins;
        // above 13 only the escalator (move type 1) is affordable.
        assertEquals(2, transferMoveType(planner.findRoute(at(30, 25.5), F5, null, at(30, 5.3), F4, null, 0, false, 0, 0)));
        // Weight 20 is above 13, so only the escalator stays affordable and the route takes it
        // even though it is longer.
        assertEquals(1, transferMoveType(planner.findRoute(at(30, 25.5), F5, null, at(30, 5.3), F4, null, 20, false, 0, 0)));
    }

    @Test
    public void smoothingRoundsTheCorner() throws Exception {
        List<Coordinate> sharp = path(planner.findRoute(at(6, 5), F5, null, at(34, 25), F5, null, 0, false, 0, 0));
        // Same ends with the smoothing flag on and values 4 and 2; the corner vertex (20, 5) is
        // replaced by vertices 2 units before it on the first leg and 2 units past it on the
        // second.
        List<Coordinate> round = path(planner.findRoute(at(6, 5), F5, null, at(34, 25), F5, null, 0, true, 4, 2));

        assertTrue(sharp.contains(new Coordinate(20, 5)));
        assertFalse(round.contains(new Coordinate(20, 5)));
        assertTrue(round.contains(new Coordinate(18, 5)) && round.contains(new Coordinate(20, 7)));
    }

    @Test
    public void stopsAreVisitedNearestFirst() throws Exception {
        // Stop index 0 is (34, 25) and index 1 is (20, 10); the nearer stop, index 1, is visited
        // first, and the last stop reached is the final vertex of the route.
        List<RouteItem> route = planner.findRouteThroughPoints(at(6, 5), F5, Arrays.asList(at(34, 25), at(20, 10)), F5);

        assertEquals(Arrays.asList(1, 0), planner.getVisitOrder());
        List<Coordinate> points = path(route);
        assertTrue(points.indexOf(new Coordinate(20, 10)) > 0);
        assertEquals(new Coordinate(34, 25), points.get(points.size() - 1));
    }

    @Test
    public void sameLinkRouteAndThreeStops() throws Exception {
        // both ends on one link, the end further along it
        assertEquals(Arrays.asList(new Coordinate(8, 5), new Coordinate(16, 5)),
                path(planner.findRoute(at(8, 5.2), F5, null, at(16, 5.3), F5, null, 0, false, 0, 0)));

        // Adding (8, 5.3), the nearest stop, puts index 2 first, giving the order 2, 1, 0.
        List<RouteItem> route = planner.findRouteThroughPoints(at(6, 5), F5, Arrays.asList(at(34, 25), at(20, 10), at(8, 5.3)), F5);
        assertEquals(Arrays.asList(2, 1, 0), planner.getVisitOrder());
        assertEquals(new Coordinate(34, 25), path(route).get(path(route).size() - 1));
    }

    @Test
    public void noRouteWithoutANetOrWithoutStops() throws Exception {
        // A floor with no links yields an empty list rather than null.
        assertTrue(planner.findRoute(at(6, 5), "06EG02F09", null, at(34, 25), F5, null, 0, false, 0, 0).isEmpty());
        // With no stops the result is null, not an empty list.
        assertNull(planner.findRouteThroughPoints(at(6, 5), F5, new ArrayList<Point>(), F5));
    }
}
