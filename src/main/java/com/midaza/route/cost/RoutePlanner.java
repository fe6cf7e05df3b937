/*
 * Finds a route between two points over the link graph of a LinkManager and reshapes it for
 * display. findRoute snaps both points onto links, answers directly when both lie on one link, and
 * otherwise runs A* with CostModel giving each edge's g step and PairCostModel the h estimate. The
 * parent chain becomes a RouteItem list that passes through a fixed pipeline: drop a category-10
 * first or last segment, split into two-point pieces, merge near-collinear neighbours, widen short
 * dips, and optionally round corners. findRouteThroughPoints chains findRoute greedily over
 * several destinations, recording its choices in visitOrder.
 */
package com.midaza.route.cost;

import android.util.Log;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.operation.distance.DistanceOp;
import com.midaza.geometry.ArrayLists;
import com.midaza.geometry.SridFactories;
import com.midaza.geometry.split.GeometrySplitter;
import com.midaza.route.model.PointBinding;
import com.midaza.route.model.graph.Endpoint;
import com.midaza.route.model.graph.RouteData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.Stack;

/**
 * 导航路径规划
 */
public class RoutePlanner {

    /**
     * Log tag for the debug line written when findRoute returns.
     */
    public static final String TAG = "a";
    /**
     * Gives the g step for an edge from the current node, weighted by the costWeight passed to
     * findRoute.
     */
    private final CostModel costModel;
    /**
     * Estimates the remaining h cost from a neighbour to the end node.
     */
    private final PairCostModel heuristic;
    /**
     * Filled by findRouteThroughPoints with, for each leg, the index the chosen point had in the
     * shrinking list of remaining points, not in the caller's list. Example: for destinations [A,
     * B, C] visited B, C, A, the remaining lists are [A, B, C], then [A, C], then [A], so the
     * indices are [1, 1, 0].
     */
    public ArrayList<Integer> visitOrder = new ArrayList<>();
    /**
     * Supplies start and end nodes, nearest routes, derived links and transitions; cleared at the
     * start of each findRoute call.
     */
    private LinkManager network;

    public RoutePlanner(CostModel costModel,
                        PairCostModel heuristic,
                        LinkManager network) {
        this.costModel = costModel;
        this.heuristic = heuristic;
        this.network = network;
    }

    /**
     * Rise over run from the getStartPoint() point to the getEndPoint() point. Equal x values give
     * an infinity, or NaN when both points coincide. Math.atan maps an infinity to ±π/2.
     */
    private double slope(LineString line) {
        double x1 = line.getStartPoint().getX();
        double y1 = line.getStartPoint().getY();
        double x2 = line.getEndPoint().getX();
        double y2 = line.getEndPoint().getY();
        return (y2 - y1) / (x2 - x1);
    }

    /**
     * Builds a two-point geometry from the outer ends of the pair, dropping any inner vertices.
     * When reversed, second's getStartPoint() point comes first and first's getEndPoint() point
     * last. Otherwise first's getStartPoint() point comes first and second's getEndPoint() point
     * last.
     */
    private LineString mergeSegments(LineString first,
                            LineString second,
                            boolean reversed) {
        if (reversed) {
            return SridFactories.getWebMercator().createLineString(new CoordinateArraySequence(new Coordinate[]{second.getStartPoint().getCoordinate(), first.getEndPoint().getCoordinate()}));
        } else {
            return SridFactories.getWebMercator().createLineString(new CoordinateArraySequence(new Coordinate[]{first.getStartPoint().getCoordinate(), second.getEndPoint().getCoordinate()}));
        }
    }

    /**
     * Moves origin by distance along angle, in radians counter-clockwise from the +x axis.
     * Example: from (0,0) with angle π/2 and distance 2 the result is (0,2) up to rounding,
     * because cos(π/2) is not exactly 0 in double arithmetic.
     */
    private Point offsetPoint(Point origin, double angle, double distance) {
        double x = origin.getX() + Math.cos(angle) * distance;
        double y = origin.getY() + Math.sin(angle) * distance;
        return SridFactories.getWebMercator().createPoint(new Coordinate(x, y));
    }

    /**
     * Used when both ends were snapped to the same link. It cuts the link geometry at the start
     * point, then cuts the first piece at the end point, falling back to the second piece when the
     * first gives nothing. The piece whose two ends lie within 0.01 of the start and end points
     * becomes the answer, and null is returned when no piece matches.
     */
    private RouteSegment connectEnds(Endpoint start, Endpoint end,
                                     RouteData routeData) {
        Point sgeom = (Point) start.getGeometry();
        Point egeom = (Point) end.getGeometry();
        // The result is indexed directly, so the start point is expected to split the line into at
        // least one piece, and into two pieces when the fallback below runs.
        List<Geometry> objects = GeometrySplitter.clipGeometry(routeData.getGeometry(), sgeom);
        List<Geometry> clipped = GeometrySplitter.clipGeometry(objects.get(0), egeom);
        if (clipped.isEmpty()) {
            clipped = GeometrySplitter.clipGeometry(objects.get(1), egeom);
        }
        LineString derived = null;

        // A piece matched from end back to start is stored in its reverse() form. When several
        // pieces match, the last one wins.
        for (Geometry po : clipped) {
            LineString geom = (LineString) po;
            if (geom.getStartPoint().distance(sgeom) < 0.01D && geom.getEndPoint().distance(egeom) < 0.01D) {
                derived = geom;
            } else if (geom.getEndPoint().distance(sgeom) < 0.01D && geom.getStartPoint().distance(egeom) < 0.01D) {
                derived = geom.reverse();
            }
        }

        if (derived == null) {
            return null;
        } else {
            // The matched piece is registered through network as a new link between the two
            // endpoints and is walked forward, so reversed is false.
            RouteData rdn = this.network.createDerivedLink(start, end, routeData, derived);
            return new RouteSegment(rdn, this.network, false);
        }
    }

    /**
     * Joins two neighbouring segments into one item that keeps s1's id, type, name, level, level
     * index and reversed flag. It works on the copy() results of both geometries.
     */
    private RouteSegment mergeRoutes(RouteSegment s1, RouteSegment s2) {
        RouteData merged = new RouteData();
        merged.setId(s1.getPath().getId());
        merged.setRouteType(s1.getPath().getRouteType());
        merged.setRouteName(s1.getPath().getRouteName());
        merged.setLevel(s1.getPath().getLevel());
        merged.setLevelIndex(s1.getPath().getLevelIndex());
        LineString geom1 = (LineString) s1.getPath().getGeometry().copy();
        LineString geom2 = (LineString) s2.getPath().getGeometry().copy();
        // If the two segments disagree in direction, geom2 is taken in its reverse() form before
        // joining.
        boolean sameDirection = s1.getReversed() == s2.getReversed();
        if (!sameDirection) {
            geom2 = geom2.reverse();
        }

        // Only the outer ends survive here; canMerge passes only two-point segments, so no inner
        // vertex is lost for the pieces mergeCollinear joins.
        geom1 = mergeSegments(geom1, geom2, s1.getReversed());
        merged.setGeometry(geom1);
        return new RouteSegment(merged, this.network, s1.getReversed());
    }

    /**
     * Samples a quadratic Bézier curve with control points first.getStartPoint(),
     * first.getEndPoint() and second.getEndPoint(), and returns pointCount straight pieces. For
     * example, pointCount 2 adds one point at t = 0.5, which is 0.25·P0 + 0.5·P1 + 0.25·P2. A
     * pointCount of 1 or less gives a single piece from first.getStartPoint() to
     * second.getEndPoint().
     */
    private List<LineString> subdivideCurve(LineString first,
                                   LineString second,
                                   int pointCount) {
        List<LineString> segments = new ArrayList<>();
        List<Point> points = new ArrayList<>();
        points.add(first.getStartPoint());
        double startX = first.getStartPoint().getX();
        double startY = first.getStartPoint().getY();
        double endX = first.getEndPoint().getX();
        double endY = first.getEndPoint().getY();
        double nextStartX = second.getEndPoint().getX();
        double nextStartY = second.getEndPoint().getY();

        for (int i = 1; i < pointCount; ++i) {
            // t1 is 1−t and t2 is t, so each point expands to (1−t)²·P0 + 2(1−t)t·P1 + t²·P2.
            // Example: pointCount 4 and i = 1 gives t = 0.25 and weights 0.5625, 0.375 and 0.0625.
            double t1 = (double) (pointCount - i) * 1.0D / (double) pointCount * 1.0D;
            double t2 = (double) i * 1.0D / (double) pointCount * 1.0D;
            double x = (t1 * startX + t2 * endX) * t1 + (t1 * endX + t2 * nextStartX) * t2;
            double y = t1 * (t1 * startY + t2 * endY) + t2 * (t1 * endY + t2 * nextStartY);
            points.add(SridFactories.getWebMercator().createPoint(new Coordinate(x, y)));
        }

        points.add(second.getEndPoint());

        // With pointCount ≥ 1 there are pointCount+1 points, and joining consecutive pairs gives
        // one piece fewer than points.
        for (int i = 0; i < points.size() - 1; ++i) {
            segments.add(SridFactories
                    .getWebMercator().createLineString(new Coordinate[]{points.get(i).getCoordinate(),
                            points.get(i + 1).getCoordinate()}));
        }

        return segments;
    }

    /**
     * Direction in radians from the getStartPoint() point to the getEndPoint() point. atan only
     * covers -π/2..π/2, so π is added when the line runs toward smaller x. For example, from (2,0)
     * to (0,0) the slope is 0 and the heading is π.
     */
    private double heading(LineString geom) {
        Point p1 = geom.getStartPoint();
        Point p2 = geom.getEndPoint();
        double slope = this.slope(geom);
        double heading = Math.atan(slope);
        if (p1.getX() > p2.getX()) {
            heading += Math.PI;
        }

        return heading;
    }

    /**
     * Splits a segment into one two-point piece per consecutive vertex pair, in travel order:
     * forward normally, from the last vertex backward when reversed. Every piece is marked not
     * reversed because its points already follow travel order. A getCoordinates() array of n
     * entries yields n-1 pieces.
     */
    private List<RouteSegment> explodeSegment(RouteSegment segment) {
        List<RouteSegment> segments = new ArrayList<>();
        LineString geom = (LineString) segment.getPath().getGeometry().copy();
        int count = segment.getPath().getGeometry().getCoordinates().length;
        if (!segment.getReversed()) {
            for (int i = 0; i < count - 1; ++i) {
                LineString es = SridFactories
                        .getWebMercator().createLineString(new CoordinateArraySequence(new Coordinate[]{geom.getPointN(i).getCoordinate(), geom.getPointN(i + 1).getCoordinate()}));
                RouteData rd = new RouteData();
                rd.setId(segment.getPath().getId());
                rd.setRouteType(segment.getPath().getRouteType());
                rd.setRouteName(segment.getPath().getRouteName());
                rd.setLevel(segment.getPath().getLevel());
                rd.setLevelIndex(segment.getPath().getLevelIndex());
                rd.setGeometry(es);
                segments.add(new RouteSegment(rd, this.network, false));
            }
        } else {
            // Walks from the last vertex down to index 1 and pairs each point with the one before
            // it, so the pieces run from the line's end toward its start.
            for (int i = count - 1; i > 0; --i) {
                LineString es = SridFactories
                        .getWebMercator().createLineString(new CoordinateArraySequence(new Coordinate[]{geom.getPointN(i).getCoordinate(), geom.getPointN(i - 1).getCoordinate()}));
                RouteData rd = new RouteData();
                rd.setId(segment.getPath().getId());
                rd.setRouteType(segment.getPath().getRouteType());
                rd.setRouteName(segment.getPath().getRouteName());
                rd.setLevel(segment.getPath().getLevel());
                rd.setLevelIndex(segment.getPath().getLevelIndex());
                rd.setGeometry(es);
                segments.add(new RouteSegment(rd, this.network, false));
            }
        }

        return segments;
    }

    /**
     * Merges neighbouring segments that canMerge accepts, one pass at a time, recursing until
     * hasMergeable finds no pair left; transfer nodes and lists shorter than 2 pass through.
     * Example: three collinear two-point pieces A, B, C give [AB, C] after the first pass and
     * [ABC] after the second. Each pass that runs merges at least one pair, so the list shrinks
     * and the recursion ends.
     */
    private List<RouteItem> mergeCollinear(List<RouteItem> items) {
        int size = items.size();
        if (size < 2) {
            return items;
        } else if (!hasMergeable(items)) {
            return items;
        } else {
            List<RouteItem> result = new ArrayList<>();

            // items shrinks during the pass, so the loop is bounded by both the starting size and
            // the current size.
            for (int i = 0; i < size && i < items.size(); ++i) {
                RouteItem item = items.get(i);
                if (i == items.size() - 1) {
                    result.add(item);
                    break;
                }

                if (item instanceof TransferNode) {
                    result.add(item);
                } else {
                    RouteItem nextItem = items.get(i + 1);
                    if (nextItem instanceof TransferNode) {
                        result.add(item);
                    } else {
                        RouteSegment sgmt1 = (RouteSegment) item;
                        RouteSegment sgmt2 = (RouteSegment) nextItem;
                        if (canMerge(sgmt1, sgmt2)) {
                            result.add(mergeRoutes(sgmt1, sgmt2));
                            // Removing nextItem shifts the rest left, so the next index holds the
                            // item after it; the merged result is compared again only in the next
                            // pass. This also edits the list the caller passed in.
                            items.remove(nextItem);
                        } else {
                            result.add(item);
                        }
                    }
                }
            }

            return mergeCollinear(result);
        }
    }

    /**
     * Two segments merge only when their route types are equal by String.equals, neither has inner
     * vertices, and isNearlyStraight accepts their directions.
     */
    private boolean canMerge(RouteSegment sgmt1,
                             RouteSegment sgmt2) {
        if (!sgmt1.getPath().getRouteType().equals(sgmt2.getPath().getRouteType())) {
            return false;
        } else {
            return (isMultiPoint(sgmt1)
                            || isMultiPoint(sgmt2)) ? false : isNearlyStraight(sgmt1, sgmt2);
        }
    }

    /**
     * More than two vertices means the segment bends inside, and such a segment is never merged.
     */
    private boolean isMultiPoint(RouteSegment rs) {
        return rs.getPath().getGeometry().getCoordinates().length > 2;
    }

    /**
     * Compares directions as lines, not headings: atan folds both into −π/2..π/2, so segments
     * running opposite ways count as parallel. The second test covers the wrap at ±π/2, e.g.
     * angles 1.56 and −1.56 differ by 3.12 and π−3.12 ≈ 0.02 < 0.05, so they pass. A zero-length
     * segment gives a NaN slope, every comparison fails and it is not merged.
     */
    private boolean isNearlyStraight(RouteSegment sgmt1,
                                     RouteSegment sgmt2) {
        double slope1 = slope((LineString) sgmt1.getPath().getGeometry());
        double slope2 = slope((LineString) sgmt2.getPath().getGeometry());
        // Two vertical segments, with slope +∞ or −∞ in any mix, are accepted without comparing
        // angles.
        if (Double.isInfinite(slope1) && Double.isInfinite(slope2)) {
            return true;
        } else {
            double angle1 = Math.atan(slope1);
            double angle2 = Math.atan(slope2);
            double deltaAngle = angle2 - angle1;
            return Math.abs(deltaAngle) < 0.05D
                    || Math.PI - Math.abs(deltaAngle) < 0.05D;
        }
    }

    /**
     * Uses the same pair test as a pass of mergeCollinear and stops the recursion once no adjacent
     * pair of segments qualifies.
     */
    private boolean hasMergeable(List<RouteItem> items) {
        for (int i = 0; i < items.size() - 1; ++i) {
            RouteItem ri1 = items.get(i);
            if (!(ri1 instanceof TransferNode)) {
                RouteItem ri2 = items.get(i + 1);
                if (!(ri2 instanceof TransferNode) && this.canMerge((RouteSegment) ri1, (RouteSegment) ri2)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Drops item only when it is a segment whose RouteData category equals 10; transfer nodes and
     * null are left alone.
     */
    private void removeIfSpecial(List<RouteItem> items, RouteItem item) {
        if (item != null) {
            if (item instanceof RouteSegment && ((RouteSegment) item).getPath().getCategory().intValue() == 10) {
                items.remove(item);
            }

        }
    }

    /**
     * Looks only at the first and last items of the raw route; a one-item list checks just that
     * item because last is null. Both are fetched before either removal, so removing the first
     * does not change which item is treated as last.
     */
    private void removeEndpoints(List<RouteItem> items) {
        if (items != null && items.size() != 0) {
            RouteItem first = items.get(0);
            RouteItem last = items.size() > 1 ? items.get(items.size() - 1) : null;
            this.removeIfSpecial(items, first);
            this.removeIfSpecial(items, last);
        }

    }

    /**
     * Replaces each segment with its two-point pieces from explodeSegment and keeps transfer nodes
     * in place, so the later steps can judge each piece by a single slope and length.
     */
    private List<RouteItem> expandSegments(List<RouteItem> items) {
        List<RouteItem> expanded = new ArrayList<>();

        for (RouteItem item : items) {
            if (item instanceof RouteSegment) {
                expanded.addAll(explodeSegment((RouteSegment) item));
            } else {
                expanded.add(item);
            }
        }

        return expanded;
    }

    /**
     * Looks at each window of three items with no transfer node among them whose middle cost, the
     * geometry length for a segment, is below 3 and lower than both neighbours, and passes it to
     * smoothJoint. Example: lengths 10, 1, 8 qualify; 10, 1, 0.5 do not. Geometry changes in
     * place, so later windows read the new lengths.
     */
    private List<RouteItem> removeSpikes(List<RouteItem> items) {
        for (int i = 1; i < items.size() - 1; ++i) {
            RouteItem i1 = items.get(i - 1);
            RouteItem i2 = items.get(i);
            RouteItem i3 = items.get(i + 1);
            if (!(i1 instanceof TransferNode)
                    && !(i2 instanceof TransferNode)
                    && !(i3 instanceof TransferNode)
                    && i2.getCost() < 3.0D) {
                // A middle segment qualifies only when it is shorter than both neighbours, which
                // marks a dip between two longer pieces.
                if (i2.getCost() < i1.getCost() && i2.getCost() < i3.getCost()) {
                    this.smoothJoint(items, i);
                }
            }
        }

        return items;
    }

    /**
     * Rounds the corner between each pair of consecutive segments with a Bézier curve of
     * smoothness pieces, using radius in geometry units to decide how much of each side enters the
     * curve. The rest of the second segment is pushed back on the stack and paired with the next
     * item, so the corners are rounded one after another along the route. A pair involving a
     * transfer node is copied through unchanged.
     */
    private List<RouteItem> roundCorners(List<RouteItem> items,
                                         int smoothness,
                                         int radius) {
        // Puts every reversed geometry into travel order first, so start and end points below mean
        // entry and exit.
        this.flipReversed(items);
        Stack<RouteItem> workingItems = new Stack<>();

        // Pushing from the back leaves the first item on top, so pop returns items in route order.
        for (int i = items.size() - 1; i > -1; --i) {
            workingItems.push(items.get(i));
        }

        List<RouteItem> result = new ArrayList<>();

        while (workingItems.size() > 1) {
            RouteItem item = workingItems.pop();
            RouteItem nextItem = workingItems.pop();
            // The third test requires that the item after the pair, if there is one, is not a
            // transfer node.
            if (!(item instanceof TransferNode)
                    && !(nextItem instanceof TransferNode)
                    && (workingItems.size() <= 0 || !(workingItems.peek() instanceof TransferNode))) {
                RouteSegment sgmt1 = (RouteSegment) item;
                RouteSegment sgmt2 = (RouteSegment) nextItem;
                LineString geom1 = (LineString) sgmt1.getPath().getGeometry();
                LineString geom2 = (LineString) sgmt2.getPath().getGeometry();
                String routeName = sgmt1.getPath().getRouteName();
                String routeType = sgmt1.getPath().getRouteType();
                double length1 = geom1.getLength();
                double length2 = geom2.getLength();
                // A first segment of at most radius enters the curve whole. A longer one is cut
                // radius before its getEndPoint() end, and only the cut-off tail jr enters the
                // curve.
                if (length1 <= radius) {
                    // A second segment of at most 2·radius is cut at its midpoint: the curve ends
                    // there and the other half goes back on the stack. Example: radius 2 and geom2
                    // from (0,0) to (3,0) give length 3 ≤ 4 and a cut at (1.5,0).
                    if (length2 <= radius * 2) {
                        Point sgmt2P1 = geom2.getStartPoint();
                        Point sgmt2P2 = geom2.getEndPoint();
                        double cx = (sgmt2P1.getX() + sgmt2P2.getX()) / 2.0D;
                        double cy = (sgmt2P1.getY() + sgmt2P2.getY()) / 2.0D;
                        LineString curve = SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{sgmt2P1.getCoordinate(), new Coordinate(cx, cy)});
                        // The control points are geom1's start, the corner at geom1's end, and the
                        // cut point, so the curve replaces all of geom1 and the front of geom2.
                        List<LineString> points = this.subdivideCurve(geom1, curve, smoothness);
                        List<RouteSegment> segments = this.splitIntoSegments(points, routeName, routeType,
                                this.countSegments(result));
                        result.addAll(segments);
                        RouteData rest = new RouteData();
                        rest.setRouteType(routeType);
                        rest.setRouteName(routeName);
                        rest
                                .setGeometry(SridFactories.getWebMercator().createLineString(new Coordinate[]{new Coordinate(cx, cy), sgmt2P2.getCoordinate()}));
                        // The remainder keeps only the route type and name, not id or level, and
                        // is pushed back to pair with the next item.
                        workingItems.push(new RouteSegment(rest, this.network, false));
                    } else {
                        // A longer second segment is cut radius along its own heading from its
                        // start. Example: radius 2 on (0,0)→(0,10) has heading π/2 and gives a cut
                        // at about (0,2).
                        Point op = offsetPoint(geom2.getStartPoint(), this.heading(geom2), radius);
                        LineString curve = SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{geom2.getStartPoint().getCoordinate(), op.getCoordinate()});
                        List<LineString> points = this.subdivideCurve(geom1, curve, smoothness);
                        List<RouteSegment> segments = this.splitIntoSegments(points, routeName, routeType,
                                this.countSegments(result));
                        result.addAll(segments);
                        RouteData rest = new RouteData();
                        rest.setRouteType(routeType);
                        rest.setRouteName(routeName);
                        rest.setGeometry(SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{op.getCoordinate(), geom2.getEndPoint().getCoordinate()}));
                        workingItems.push(new RouteSegment(rest, this.network, false));
                    }
                } else {
                    // dr is the point radius away from geom1's getEndPoint() end, along the heading
                    // of geom1's reverse() form.
                    Point dr = offsetPoint(geom1.getEndPoint(), this.heading(geom1.reverse()), radius);
                    // Example: radius 2 on geom1 from (0,0) to (10,0) uses the reversed heading π,
                    // so dr is (8,0), the emitted front runs (0,0)→(8,0) and jr runs (8,0)→(10,0).
                    LineString jr = SridFactories
                            .getWebMercator().createLineString(new Coordinate[]{dr.getCoordinate(), geom1.getEndPoint().getCoordinate()});
                    RouteData rdn = new RouteData();
                    rdn.setRouteName(routeName);
                    rdn.setRouteType(routeType);
                    rdn.setGeometry(SridFactories.getWebMercator().createLineString(new Coordinate[]{geom1.getStartPoint().getCoordinate(), dr.getCoordinate()}));
                    // The straight front of geom1 up to dr is emitted as a plain segment with no
                    // role or order, before the curve pieces.
                    result.add(new RouteSegment(rdn, this.network, false));
                    if (geom2.getLength() <= radius * 2) {
                        Point sgmt2P1 = geom2.getStartPoint();
                        Point sgmt2P2 = geom2.getEndPoint();
                        double cx = (sgmt2P1.getX() + sgmt2P2.getX()) / 2.0D;
                        double cy = (sgmt2P1.getY() + sgmt2P2.getY()) / 2.0D;
                        LineString curve = SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{sgmt2P1.getCoordinate(), new Coordinate(cx, cy)});
                        // Same curve as in the short-first case, but it starts at dr and so spans
                        // only jr and the front of geom2.
                        List<LineString> points = this.subdivideCurve(jr, curve, smoothness);
                        List<RouteSegment> segments = this.splitIntoSegments(points, routeName, routeType,
                                this.countSegments(result));
                        result.addAll(segments);
                        RouteData rest = new RouteData();
                        rest.setRouteType(routeType);
                        rest.setRouteName(routeName);
                        rest
                                .setGeometry(SridFactories.getWebMercator().createLineString(new Coordinate[]{new Coordinate(cx, cy), sgmt2P2.getCoordinate()}));
                        workingItems.push(new RouteSegment(rest, this.network, false));
                    } else {
                        Point op = offsetPoint(geom2.getStartPoint(), this.heading(geom2), radius);
                        LineString curve = SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{geom2.getStartPoint().getCoordinate(), op.getCoordinate()});
                        List<LineString> points = this.subdivideCurve(jr, curve, smoothness);
                        List<RouteSegment> segments = this.splitIntoSegments(points, routeName, routeType,
                                this.countSegments(result));
                        result.addAll(segments);
                        RouteData rest = new RouteData();
                        rest.setRouteType(routeType);
                        rest.setRouteName(routeName);
                        rest.setGeometry(SridFactories
                                .getWebMercator().createLineString(new Coordinate[]{op.getCoordinate(), geom2.getEndPoint().getCoordinate()}));
                        workingItems.push(new RouteSegment(rest, this.network, false));
                    }
                }
            } else {
                result.add(item);
                result.add(nextItem);
            }
        }

        // A single item left on the stack, such as the last pushed-back remainder, is emitted
        // unchanged.
        if (workingItems.size() == 1) {
            result.add(workingItems.pop());
        }

        return result;
    }

    /**
     * Replaces the geometry of every reversed segment with its reverse() form. This changes the
     * shared RouteData in place, and the reversed flag stays set.
     */
    private void flipReversed(List<RouteItem> items) {
        for (RouteItem item : items) {
            if (item instanceof RouteSegment) {
                RouteSegment sgmt = (RouteSegment) item;
                LineString geom = (LineString) sgmt.getPath().getGeometry();
                if (sgmt.getReversed()) {
                    sgmt.getPath().setGeometry(geom.reverse());
                }
            }
        }

    }

    /**
     * Wraps each curve piece in a new RouteData holding only name, type and geometry. The first
     * piece is labelled "start", the last "end" and the rest "in"; a single piece gets "start".
     * Every piece gets the same order range: startOrder 5 with 4 pieces gives startOrder 5 and
     * endOrder 8 on all four.
     */
    private List<RouteSegment> splitIntoSegments(List<LineString> linestrings,
                                                 String name,
                                                 String type,
                                                 Integer startOrder) {
        List<RouteSegment> segments = new ArrayList<>();

        for (int k = 0; k < linestrings.size(); ++k) {
            RouteData rd = new RouteData();
            rd.setRouteName(name);
            rd.setRouteType(type);
            rd.setGeometry(linestrings.get(k));
            RouteSegment segment = new RouteSegment(rd, this.network, false);
            segment.setRole(k == 0 ? "start" : (k == linestrings.size() - 1 ? "end" : "in"));
            segment.setStartOrder(startOrder);
            segment.setEndOrder(Integer.valueOf(startOrder.intValue() + linestrings.size() - 1));
            segments.add(segment);
        }

        return segments;
    }

    /**
     * Counts the items that are not transfer nodes; roundCorners uses this count as the starting
     * order number for the next curve. Example: [segment, transfer, segment] gives 2.
     */
    private Integer countSegments(List<RouteItem> items) {
        int c = 0;

        for (RouteItem item : items) {
            if (item instanceof TransferNode) {
                ++c;
            }
        }

        return items.size() - c;
    }

    /**
     * Sums the distance between the getStartPoint() and getEndPoint() points of each segment whose
     * geometry is a LineString, without walking inner vertices. Transfer nodes add nothing. A null
     * or empty list gives 0.
     */
    public double totalLength(List<RouteItem> items) {
        double distance = 0.0D;
        if (items != null && !items.isEmpty()) {
            for (RouteItem item : items) {
                if (item instanceof RouteSegment) {
                    Geometry geometry = ((RouteSegment) item).getPath().getGeometry();
                    if (geometry instanceof LineString) {
                        LineString geom = (LineString) geometry;
                        distance += geom.getStartPoint().distance(geom.getEndPoint());
                    }
                }
            }
        }

        return distance;
    }

    /**
     * Returns the live list, not a copy, and the next findRouteThroughPoints call clears it.
     */
    public ArrayList<Integer> getVisitOrder() {
        return this.visitOrder;
    }

    /**
     * 开始寻路
     *
     * @param origin        起点
     * @param originId      起点标识
     * @param destination   终点
     * @param destinationId 终点标识
     * @return 路线列表
     * @throws IOException io异常
     */
    public List<RouteItem> findRoute(Point origin, String originId, PointBinding originLink,
                                     Point destination, String destinationId, PointBinding destinationLink,
                                     double costWeight, boolean smooth, int smoothness,
                                     int radius) throws IOException {
        // Each search starts from a cleared network before any node below is created through it.
        if (this.network != null) {
            this.network.clear();
        }

        List<RouteItem> result = new ArrayList<>();
        // Points closer than 0.01 give an empty route; connectEnds uses the same tolerance for
        // matching ends.
        if (DistanceOp.distance(origin, destination) < 0.01D) {
            return result;
        }

        // active is the open set, ordered by g+h through SearchNode.compareTo, and closed holds
        // the nodes already expanded. Both rely on SearchNode equality by vertex.
        PriorityQueue<SearchNode> active = new PriorityQueue<>();
        Set<SearchNode> closed = new HashSet<>();
        RouteData r1 = null;
        RouteData r2 = null;
        SearchNode start = null;
        // With a binding whose link does not already contain the point, the point is attached
        // through that binding; otherwise the nearest route is used below.
        if (originLink != null && !this.network.containsPoint(originLink, origin)) {
            start = this.network.createBoundNode(origin, originLink, "起点专用id");
        }

        SearchNode end = null;
        if (destinationLink != null && !this.network.containsPoint(destinationLink, destination)) {
            end = this.network.createBoundNode(destination, destinationLink, "终点专用id");
        }

        // Only these fallback paths set r1 and r2, so the same-link shortcut below applies only
        // when both ends were snapped to their nearest route.
        if (start == null) {
            r1 = this.network.findNearestRoute(origin, originId);
            start = this.network.createRouteNode(origin, r1, "起点专用id");
        }

        if (end == null) {
            r2 = this.network.findNearestRoute(destination, destinationId);
            end = this.network.createRouteNode(destination, r2, "终点专用id");
        }

        if (start != null && end != null) {
            // Both ends lie on the same link, so the answer is the piece of that link between them
            // from connectEnds and no search runs; if no piece matches, the route is empty.
            if (r1 != null && r2 != null && r1.equals(r2)) {
                RouteSegment derived = this.connectEnds(start.getVertex(), end.getVertex(), r1);
                if (derived != null) {
                    result.add(derived);
                }

                return result;
            }

            // When start and end are the same node the search is skipped and the code after the
            // loop processes an empty result.
            if (!start.equals(end)) {
                active.offer(start);

                while (active.size() > 0) {
                    SearchNode v = active.poll();
                    closed.add(v);

                    for (RouteItem e : v.getEdges()) {
                        SearchNode w = e.getTo();
                        if (!closed.contains(w)) {
                            // g is the cost model's step for edge e, weighted by costWeight, added
                            // to the cost already accumulated at v.
                            double g = this.costModel.estimate(v, e, costWeight) + v.getGCost();
                            double h = this.heuristic.cost(w, end);
                            double gh = g + h;
                            // For a node already open, the stored equal node is looked up and
                            // replaced only when the new g+h is lower. PriorityQueue does not
                            // reorder when an element's costs change, so remove(w) drops the
                            // stored equal node and add(w) inserts w with the new costs.
                            if (active.contains(w)) {
                                List<SearchNode> array = ArrayLists.listOf(active.toArray(new SearchNode[active.size()]));
                                SearchNode l = array.get(array.indexOf(w));
                                double lgh = l.getGCost() + l.getHCost();
                                if (gh < lgh) {
                                    w.setGCost(g);
                                    w.setHCost(h);
                                    w.setParent(v);
                                    active.remove(w);
                                    active.add(w);
                                }
                            } else {
                                w.setGCost(g);
                                w.setHCost(h);
                                w.setParent(v);
                                active.add(w);
                            }

                            // The search ends as soon as end is reached as a neighbour w, before
                            // it is polled from the open set.
                            if (w.equals(end)) {
                                // Walks parent links from end back to start, taking from each
                                // parent the edge that leads to its child. getEdge can read the
                                // map here because every parent was expanded, so getEdges had
                                // already loaded its edges. Items are collected end-first and
                                // reversed next.
                                do {
                                    result.add(w.getParent().getEdge(w));
                                    w = w.getParent();
                                } while (!w.equals(start));

                                // The order of steps matters: endpoint removal works on whole
                                // links, splitting into two-point pieces must come before merging
                                // and spike removal, which judge single slopes and lengths, and
                                // corner rounding works on the cleaned pieces.
                                Collections.reverse(result);
                                this.removeEndpoints(result);
                                List<RouteItem> expanded = this.expandSegments(result);
                                List<RouteItem> cleaned = this.mergeCollinear(expanded);
                                List<RouteItem> noSpikes = this.removeSpikes(cleaned);
                                List<RouteItem> merged;
                                if (smooth) {
                                    merged = this.roundCorners(noSpikes, smoothness, radius);
                                } else {
                                    merged = noSpikes;
                                }
                                Log.d(TAG, "astar:  ");
                                return merged;
                            }
                        }
                    }
                }
            }

            // Reached when the open set empties without reaching end, or when start equals end.
            // result is still empty here, so every step passes it through and an empty list is
            // returned.
            Collections.reverse(result);
            this.removeEndpoints(result);
            List<RouteItem> expanded = this.expandSegments(result);
            List<RouteItem> cleaned = this.mergeCollinear(expanded);
            List<RouteItem> noSpikes = this.removeSpikes(cleaned);
            List<RouteItem> merged;
            if (smooth) {
                merged = this.roundCorners(noSpikes, smoothness, radius);
            } else {
                merged = noSpikes;
            }
            Log.d(TAG, "astar:  ");
            return merged;
        } else {
            // Without both a start and an end node an immutable empty list is returned.
            return Collections.emptyList();
        }
    }

    /**
     * 途径最优路线
     *
     * @param startpoint           起点
     * @param startpointId         起点id
     * @param destinationPointList 终点列表
     * @param destinationId        终点id
     * @return 路线列表
     * @throws IOException io异常
     */
    public List<RouteItem> findRouteThroughPoints(Point startpoint, String startpointId,
                                                  List<Point> destinationPointList,
                                                  String destinationId) throws IOException {
        // Each call starts a fresh visit order.
        this.visitOrder.clear();
        if (destinationPointList != null && !destinationPointList.isEmpty()) {
            // Works on a copy, so removing visited points leaves the caller's list unchanged.
            List<Point> pts = new ArrayList<>();
            pts.addAll(destinationPointList);
            ArrayList<RouteItem> routeItems = new ArrayList<>();
            Point startp = startpoint;

            // Greedy ordering: each round runs findRoute from the current point to every remaining
            // destination, keeps the shortest by totalLength, and continues from that destination.
            // With n destinations this makes n + (n−1) + … + 1 searches, e.g. 6 for 3.
            while (!pts.isEmpty()) {
                List<RouteItem> shortest = new ArrayList<>();
                double shortestlen = -1.0D;
                int index = 0;

                for (int i = 0; i < pts.size(); ++i) {
                    // Legs use no bindings, cost weight 0 and no smoothing, so smoothness 1 and
                    // radius 2 have no effect.
                    List<RouteItem> routeItemsTemp = this.findRoute(startp,
                            startpointId, null, pts.get(i),
                            destinationId, null,
                            0.0D, false, 1, 2);
                    double curlen = this.totalLength(routeItemsTemp);
                    // -1 marks that no candidate has been seen yet, and ties keep the earlier
                    // index. An empty leg, such as a destination within 0.01 of the current point,
                    // has length 0 and so wins.
                    if (curlen < shortestlen || shortestlen == -1.0D) {
                        shortest = routeItemsTemp;
                        shortestlen = curlen;
                        index = i;
                    }
                }

                // The chosen point becomes the next start, and its index refers to the reduced
                // list, as described for visitOrder.
                startp = pts.remove(index);
                routeItems.addAll(shortest);
                this.visitOrder.add(Integer.valueOf(index));
            }

            return routeItems;
        } else {
            // No destinations give null, not an empty list.
            return null;
        }
    }

    /**
     * Moves the two joint points 2 units out, along the heading of prevGeom's reverse() form and of
     * nextGeom, then reconnects the three pieces. The existing RouteData geometries are
     * overwritten, and set() only puts the same objects back.
     */
    private void smoothJoint(List<RouteItem> items,
                             int i) {
        RouteSegment prevSegment = (RouteSegment) items.get(i - 1);
        RouteSegment currentSegment = (RouteSegment) items.get(i);
        RouteSegment nextSegment = (RouteSegment) items.get(i + 1);
        LineString prevGeom = (LineString) prevSegment.getPath().getGeometry();
        LineString nextGeom = (LineString) nextSegment.getPath().getGeometry();
        double offsetDistance = 2.0D;
        double prevHeading = this.heading(prevGeom.reverse());
        double nextHeading = this.heading(nextGeom);
        // Example: prev (0,0)→(10,0) and next (11,0)→(11,10) give o1 = (8,0) and o2 ≈ (11,2), so
        // the pieces become (0,0)→(8,0), (8,0)→(11,2) and (11,2)→(11,10), and the middle segment
        // gets longer.
        Point o1 = this.offsetPoint(prevGeom.getEndPoint(), prevHeading, offsetDistance);
        Point o2 = this.offsetPoint(nextGeom.getStartPoint(), nextHeading, offsetDistance);
        LineString geom1 = SridFactories
                .getWebMercator().createLineString(new Coordinate[]{prevGeom.getStartPoint().getCoordinate(), o1.getCoordinate()});
        LineString geom2 = SridFactories
                .getWebMercator().createLineString(new Coordinate[]{o1.getCoordinate(), o2.getCoordinate()});
        LineString geom3 = SridFactories
                .getWebMercator().createLineString(new Coordinate[]{o2.getCoordinate(), nextGeom.getEndPoint().getCoordinate()});
        prevSegment.getPath().setGeometry(geom1);
        currentSegment.getPath().setGeometry(geom2);
        nextSegment.getPath().setGeometry(geom3);
        items.set(i - 1, prevSegment);
        items.set(i, currentSegment);
        items.set(i + 1, nextSegment);
    }
}
