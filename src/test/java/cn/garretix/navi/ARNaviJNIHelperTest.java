/*
 * Checks the static ARNaviJNIHelper routines against hand-worked inputs: converting between WGS84
 * and GCJ-02, east/north offsets in centimetres, thinning a route, cutting it into fixed-length
 * animations, placing turn signs, and shifting a route to where the AR frame sees the user. Each
 * test builds its own inputs, mostly through route(), so the tests share no state. Routes are flat
 * metre coordinates, and every expected value follows from that simple geometry.
 */
package cn.garretix.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job S2: the arnavi-lib natives. Robolectric runs it so the library loads in the same class loader as the screens'. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARNaviJNIHelperTest {

    /**
     * Pairs a flat list of numbers into points, so (0, 0, 30, 0) gives two points; an odd count
     * throws on xy[i + 1].
     */
    private static ArrayList<PointF> route(float... xy) {
        ArrayList<PointF> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) points.add(new PointF(xy[i], xy[i + 1]));
        return points;
    }

    @Test
    public void gcj02TransformsMatchKnownPairsAndInvert() {
        // a published WGS84 -> GCJ-02 pair (Beijing), x = latitude, y = longitude
        PointD gcj = ARNaviJNIHelper.wgs84ToGcj02(new PointD(39.90445824169115, 116.21444326466906));
        // The forward conversion must match the published pair to 1e-9 degrees; the inverse below
        // need only come back within 1e-8.
        assertEquals(39.90569596220289, gcj.x, 1e-9);
        assertEquals(116.22051284252636, gcj.y, 1e-9);
        PointD back = ARNaviJNIHelper.gcj02ToWgs84(gcj);
        assertEquals(39.90445824169115, back.x, 1e-8);
        assertEquals(116.21444326466906, back.y, 1e-8);
        // outside China GCJ-02 is WGS84
        PointD paris = ARNaviJNIHelper.wgs84ToGcj02(new PointD(48.8584, 2.2945));
        // A delta of 0 means that outside China the point must come back bit for bit unchanged,
        // not merely close.
        assertEquals(48.8584, paris.x, 0);
        assertEquals(2.2945, paris.y, 0);
    }

    @Test
    public void metreOffsetsAreEastNorthTimes100() {
        // 0.001 degree of latitude is 111.32 m; of longitude at 40 degrees north, 85.28 m
        Point north = ARNaviJNIHelper.covertWGS84ToMeterScale100(new Position(40.001, 116.0), new Position(40.0, 116.0));
        assertEquals(0, north.x);
        assertEquals(11132, north.y);
        // A point 0.001 degree west at 40 degrees north is 85.28 m away, so x is -8528; the delta
        // of 1 allows for rounding to a whole centimetre.
        Point west = ARNaviJNIHelper.covertWGS84ToMeterScale100(new Position(40.0, 115.999), new Position(40.0, 116.0));
        assertEquals(-8528, west.x, 1);
        assertEquals(0, west.y);
    }

    @Test
    public void filterDropsRepeatedAndNearlyStraightPoints() {
        // The test expects the near-duplicate (0.05, 0), the point (10, 0.2) lying almost on the
        // line from (0, 0) to (20, 0) and the repeated (20, 0) to be dropped, leaving only the
        // ends and the real corner.
        ArrayList<PointF> kept = ARNaviJNIHelper.fliterRoutePoints(route(0, 0, 0.05f, 0, 10, 0.2f, 20, 0, 20, 0, 20, 15));
        assertEquals(Arrays.asList(new PointF(0, 0), new PointF(20, 0), new PointF(20, 15)), kept);
    }

    @Test
    public void routeSplitsIntoAnimationsOfTheGivenLength() {
        // The route is 30 m east then 20 m north, 50 m in all; in 12 m pieces that is 12, 12, 12,
        // 12 and 2, so five animations, and the third spans 24 m to 36 m, across the corner at 30
        // m.
        ArrayList<Animation> anims = ARNaviJNIHelper.devideRoute(route(0, 0, 30, 0, 30, 20), 12f);
        assertEquals(5, anims.size());
        // the third animation turns the corner: 6 m east, then 6 m north
        ArrayList<Step> corner = anims.get(2).steps;
        assertEquals(2, corner.size());
        assertEquals(new PointF(24, 0), corner.get(0).start);
        assertEquals(6f, corner.get(0).length, 1e-4);
        // Step angles are in radians, with 0 pointing east and PI / 2 pointing north.
        assertEquals(0f, corner.get(0).angle, 1e-6);
        assertEquals(new PointF(30, 6), corner.get(1).end);
        assertEquals((float) (Math.PI / 2), corner.get(1).angle, 1e-6);
        Step last = anims.get(4).steps.get(0);
        // The last piece is what remains after four full pieces: 50 - 4 * 12 = 2 m.
        assertEquals(2f, last.length, 1e-4);
        assertEquals(new PointF(30, 20), last.end);
    }

    @Test
    public void directionSignsMarkTurningCornersOnly() {
        // east, then north (left), a slight bend (no sign), then east (right), then back west (U-turn)
        ArrayList<DirectionSign> signs = ARNaviJNIHelper.getDirectionSign(route(0, 0, 10, 0, 10, 10, 11, 20, 21, 20, 11, 20));
        assertEquals(3, signs.size());
        assertEquals(new PointF(10, 0), signs.get(0).position);
        assertEquals(NaviTurnType.NaviIconTypeLeft.ordinal(), signs.get(0).turn);
        // A sign's angle is the bearing of the leg it leads onto: north reads 360 and east reads
        // 90.
        assertEquals(360f, signs.get(0).angle, 1e-4);
        assertEquals(NaviTurnType.NaviIconTypeRight.ordinal(), signs.get(1).turn);
        assertEquals(90f, signs.get(1).angle, 1e-4);
        assertEquals(NaviTurnType.NaviIconTypeLeftAndAround.ordinal(), signs.get(2).turn);
        // Two points form no corner, so no sign comes back.
        assertTrue(ARNaviJNIHelper.getDirectionSign(route(0, 0, 10, 0)).isEmpty());
    }

    @Test
    public void simpleCorrectionShiftsRouteOntoTheSeenUser() {
        PointD origin = new PointD(39.9, 116.4);
        // the user stands on the route origin but the AR frame sees them 3 m east, 4 m north
        PointD shift = ARNaviJNIHelper.rectifyDeviationSimpleV2(new PointD(3, 4), origin, origin, origin);
        assertEquals(3, shift.x, 1e-6);
        assertEquals(4, shift.y, 1e-6);
    }
}
