/*
 * Builds the routable neighbourhood of a node on top of a loaded graph source, layering per-search
 * changes over it. A point is attached either by projecting it onto a link and splitting that link
 * (createRouteNode) or by wiring straight links to named nodes (createBoundNode). The new links go
 * into an id-keyed override map, and split links are recorded so getLinks filters them out.
 * getTransitions then turns a node's links and transfer records into RouteSegment and TransferNode
 * moves. clear drops both overrides and split records; until it is called, every attachment made
 * stays visible to later lookups.
 */
package com.midaza.route.cost;

import android.text.TextUtils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.index.quadtree.Quadtree;
import org.locationtech.jts.operation.distance.DistanceOp;
import com.midaza.geometry.ArrayLists;
import com.midaza.geometry.SridFactories;
import com.midaza.route.model.PointBinding;
import com.midaza.route.model.graph.Endpoint;
import com.midaza.route.model.graph.GeoJsonSource;
import com.midaza.route.model.graph.LinkInfo;
import com.midaza.route.model.graph.LinkType;
import com.midaza.route.model.graph.RouteData;
import com.midaza.geometry.split.GeometrySplitter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class LinkManager {
    private GeoJsonSource graph;
    /**
     * Per-node link lists keyed by endpoint id; when an id is present here, getLinks uses this
     * list instead of the graph's level lists.
     */
    private Map<String, List<RouteData>> linksByName = new HashMap<String, List<RouteData>>();
    /**
     * Links replaced by their two halves in createRouteNode; getLinks strips these from every list
     * it returns.
     */
    private List<RouteData> processedLinks = new ArrayList<RouteData>();
    private AtomicLong idCounter = new AtomicLong(0);
    private AtomicLong versionCounter = new AtomicLong(0);

    public LinkManager(GeoJsonSource g) {
        graph = g;
    }

    /**
     * Gives the new node the level, tag and level index of start, so it lands in the same level's
     * lookups; returns null for a null point.
     */
    private Endpoint cloneNodeAt(Point point, Endpoint start, String id) {
        if (point == null) return null;
        Endpoint cloned = new Endpoint();
        cloned.setId(id);
        cloned.setPoint(point);
        cloned.setLevel(start.getLevel());
        cloned.setTag(start.getTag());
        cloned.setLevelIndex(start.getLevelIndex());
        return cloned;
    }

    /**
     * Callers pass endpoint ids here. The first list for an id is stored by reference, not copied,
     * and later lists for the same id are appended to it, so entries accumulate until clear.
     */
    private void mergeLinks(String nodeName, List<RouteData> links) {
        List<RouteData> cur = linksByName.get(nodeName);
        if (null == cur) {
            linksByName.put(nodeName, links);
        } else {
            cur.addAll(links);
            linksByName.put(nodeName, cur);
        }
    }

    /**
     * Geometry is left as is when its getStartPoint() point lies within 0.001 of the start node's
     * point. Otherwise the link gets a geometry rebuilt from a copy.
     */
    private void refreshLinkGeometry(List<RouteData> links) {
        for (RouteData c : links) {
            Endpoint start = c.getStart();
            Point p = ((LineString) c.getGeometry()).getStartPoint();
            if (DistanceOp.distance(start.getPoint(), p) < 0.001) {
                continue;
            }
            LineString polyline = (LineString) c.getGeometry().copy();
            // The copy is reversed, so its former last point becomes its first; the RouteData is
            // changed in place, so every holder of it sees the new orientation.
            c.setGeometry(polyline.getFactory().createLineString(new CoordinateArraySequence(polyline.getCoordinateSequence())).reverse());
        }
    }

    private Endpoint findNodeByName(String id) {
        if (graph == null) return null;
        // Linear scan that returns the first node whose name matches; null for an unknown name or
        // a missing graph.
        for (Endpoint n : graph.getNodes()) {
            if (n.getName() != null && n.getName().equals(id)) {
                return n;
            }

        }
        return null;
    }

    public Quadtree getSpatialIndex(String level) {
        if (graph == null) return null;
        // Null when the graph has no index for this level.
        return graph.getSpatialIndexes().get(level);
    }

    /**
     * Returns null when the level has no index or no candidates. Above 100 entries, only the ones
     * the index returns for the point's getEnvelopeInternal() are scored.
     */
    public RouteData findNearestRoute(Point candidatePoint, String level) {
        Quadtree levelIndex = getSpatialIndex(level);
        if (levelIndex == null) {
            return null;
        }

        List<RouteData> nearCandidates = levelIndex.queryAll();
        if (nearCandidates.size() > 100) {
            // A point's envelope is just that point, so only entries the quadtree files near it
            // are returned; this can be empty, which gives null below.
            nearCandidates = levelIndex.query(candidatePoint.getEnvelopeInternal());
        }
        if (nearCandidates.isEmpty()) return null;
        // Geometries are oriented before scoring, which changes the indexed RouteData objects
        // themselves.
        refreshLinkGeometry(nearCandidates);
        // The comparator looks only at the score, so a candidate at exactly the same distance as
        // one already added is dropped: with distances 3.0, 1.5, 1.5 in list order, the first 1.5
        // link is returned.
        SortedSet<ScoredCandidate> res = new TreeSet<ScoredCandidate>(new DistanceComparator());

        for (RouteData candidate : nearCandidates) {
            double score = DistanceOp.distance(candidatePoint, candidate.getGeometry());
            res.add(new ScoredCandidate(score, candidate));
        }
        return res.first().getCandidate();
    }

    public RouteData createLink(Endpoint start, Endpoint finish, LineString p, int linkType, LinkType direction) {
        RouteData link = new RouteData();
        link.setGeometry(p);
        link.setStart(start);
        link.setEnd(finish);
        // The new link takes level, tag and level index from start and is given no id.
        link.setLevel(start.getLevel());
        link.setTag(start.getTag());
        link.setLevelIndex(start.getLevelIndex());
        link.setType(linkType);
        link.setDirection(direction);
        return link;
    }

    public RouteData createDerivedLink(Endpoint start, Endpoint finish, RouteData original, LineString polyline) {
        RouteData link = new RouteData();
        // Both halves of a split keep the original's id and attributes; only the ends and the
        // geometry differ.
        link.setId(original.getId());
        link.setGeometry(polyline);
        link.setStart(start);
        link.setEnd(finish);
        link.setLevel(original.getLevel());
        link.setTag(original.getTag());
        link.setLevelIndex(original.getLevelIndex());
        link.setType(original.getType());
        link.setDirection(original.getDirection());
        link.setRouteType(original.getRouteType());
        return link;
    }

    public SearchNode createRouteNode(Point node, RouteData activeLink, String id) {
        if (activeLink == null) {
            return null;
        }
        // Projects node onto the link's line, and the result is built as a point with the Web
        // Mercator factory.
        Coordinate p = GeometrySplitter.locatePoint(node, (LineString) activeLink.getGeometry());
        Point newPoint = SridFactories.getWebMercator().createPoint(p);

        Endpoint start = activeLink.getStart();
        Endpoint finish = activeLink.getEnd();
        List<LinkInfo> startLinks = getSegments(start);
        // Links whose ends carry transfer records are not split: if start has any, the node
        // returned is finish, otherwise if finish has any, it is start.
        if (!startLinks.isEmpty()) {
            return new SearchNode(finish, this);
        }
        List<LinkInfo> finishLinks = getSegments(finish);
        if (!finishLinks.isEmpty()) {
            return new SearchNode(start, this);
        }

        String level = activeLink.getLevel();
        Map<String, Map<String, List<RouteData>>> levelLinks = graph.getLinksByLevel();
        Map<String, List<RouteData>> levelLinksMap = levelLinks.get(level);
        // Neighbour lists come from the graph's level map for the link's own level, not from the
        // overrides.
        List<RouteData> startRouteLinks = levelLinksMap.get(start.getId());
        List<RouteData> finishRouteLinks = levelLinksMap.get(finish.getId());

        Endpoint midPoint = null;
        // Projections within 0.01 of an endpoint snap to it instead of splitting; a point 0.004
        // from start returns start and changes nothing.
        if (newPoint.distance(start.getPoint()) < 0.01) {
            return new SearchNode(start, this);
        } else if (newPoint.distance(finish.getPoint()) < 0.01) {
            return new SearchNode(finish, this);
        } else {
            midPoint = cloneNodeAt(newPoint, start, id);
            // clipGeometry cuts the line at the projected point; element 0 is used as
            // start-to-middle and element 1 as middle-to-finish.
            List<Geometry> objects = GeometrySplitter.clipGeometry(activeLink.getGeometry(), newPoint);
            RouteData link1_new = createDerivedLink(start, midPoint, activeLink, (LineString) objects.get(0));
            RouteData link2_new = createDerivedLink(midPoint, finish, activeLink, (LineString) objects.get(1));

            List<RouteData> newStartRouteLinks = ArrayLists.listOf();
            newStartRouteLinks.addAll(startRouteLinks);
            // Each endpoint's list swaps the whole link for the half that touches that endpoint;
            // mergeLinks appends when the endpoint already has an override.
            newStartRouteLinks.remove(activeLink);
            newStartRouteLinks.add(link1_new);
            mergeLinks(start.getId(), newStartRouteLinks);

            List<RouteData> newFinishRouteLinks = ArrayLists.listOf();
            newFinishRouteLinks.addAll(finishRouteLinks);
            newFinishRouteLinks.remove(activeLink);
            newFinishRouteLinks.add(link2_new);

            mergeLinks(finish.getId(), newFinishRouteLinks);

            // The new middle node gets both halves, so a search can leave it in either direction.
            mergeLinks(midPoint.getId(), ArrayLists.listOf(link1_new, link2_new));

            // Marks the whole link, so getLinks no longer returns it from any list.
            processedLinks.add(activeLink);
        }
        return new SearchNode(midPoint, this);

    }

    /**
     * Creates a node at point with the given id, tied by straight two-point links to every named node
     * that exists. Level data comes from the first node found. Returns null when no name resolves.
     */
    public SearchNode createBoundNode(Point point, PointBinding p, String id) {
        List<String> startNodes = p.getNodeNames();
        List<RouteData> routeLinks = new ArrayList<RouteData>();
        Endpoint midPoint = null;
        if (startNodes != null && startNodes.size() > 0) {
            List<Endpoint> startFinishNodes = new ArrayList<Endpoint>();
            for (String nodeName : startNodes) {
                Endpoint node = findNodeByName(nodeName);
                if (node != null) {
                    startFinishNodes.add(node);
                }
            }
            if (startFinishNodes.size() > 0) {
                midPoint = cloneNodeAt(point, startFinishNodes.get(0), id);
                for (Endpoint finish : startFinishNodes) {
                    LineString p2 = SridFactories.getWebMercator().createLineString(new Coordinate[]{midPoint.getPoint().getCoordinate(), finish.getPoint().getCoordinate()});
                    // Type 10 marks these connector links, which getTransitions drops when
                    // includeRoute is false; each one starts at the new node.
                    RouteData link = createLink(midPoint, finish, p2, 10,
                            LinkType.TWOWAY);
                    routeLinks.add(link);

                    // Each named node's override becomes the new link followed by its current
                    // links.
                    List<RouteData> finishLinks = new ArrayList<RouteData>();
                    finishLinks.add(link);
                    finishLinks.addAll(getLinks(finish));
                    mergeLinks(finish.getId(), finishLinks);
                }
                mergeLinks(midPoint.getId(), routeLinks);
            }
        }
        if (midPoint == null) {
            return null;
        }
        return new SearchNode(midPoint, this);
    }

    public List<RouteData> getLinks(Endpoint node) {
        List<RouteData> res = new ArrayList<RouteData>();
        // The override is used first; otherwise the graph's list for the node's level and id;
        // otherwise a new empty list.
        if (linksByName.containsKey(node.getId())) {
            res = linksByName.get(node.getId());
        } else {
            if (graph != null) {
                Map<String, Map<String, List<RouteData>>> levelLinks = graph.getLinksByLevel();
                Map<String, List<RouteData>> levelLinksMap = levelLinks.get(node.getLevel());
                if (levelLinksMap != null && levelLinksMap.get(node.getId()) != null) {
                    res = levelLinksMap.get(node.getId());
                }
            }
        }
        // Removal acts on the returned list itself, which may be the stored override or graph
        // list, so split links leave that list for good.
        res.removeAll(processedLinks);
        return res;
    }

    public List<RouteItem> getTransitions(Endpoint start, boolean includeRoute) {
        List<RouteItem> transitions = new ArrayList<RouteItem>();

        List<RouteData> links = getLinks(start);
        // Filtering out type 10 links rewrites the list that getLinks returned, which can be the
        // stored list itself.
        if (includeRoute == false) {
            List<RouteData> pureLinks = new ArrayList<RouteData>();

            for (RouteData link : links) {
                if (link.getType() == 10) {
                    continue;
                }
                pureLinks.add(link);
            }
            links.clear();
            links.addAll(pureLinks);
        }

        //Transition_nodes part
        if (!links.isEmpty()) {
            refreshLinkGeometry(links);
            for (RouteData link : links) {
                // A link whose start id differs from the node's id is walked end to start and
                // flagged true; TextUtils.equals treats two nulls as equal.
                RouteItem trans = TextUtils.equals(link.getStart().getId(), start.getId()) ? new RouteSegment(link, this, false) : new RouteSegment(link, this, true);
                transitions.add(trans);
            }
        }

        //add transfer nodes
        List<LinkInfo> moveTypeLinks = new ArrayList<LinkInfo>();

        List<LinkInfo> linkInfos = getSegments(start);
        for (LinkInfo link : linkInfos) {
            // Transfer records with no end node are skipped.
            if (link.getEnd() == null) {
                continue;
            }
            moveTypeLinks.add(link);
        }

        if (moveTypeLinks.isEmpty()) {
            return transitions;
        } else {
            // Transfers follow the segments in the result and use the same reversed-flag rule.
            for (LinkInfo l : moveTypeLinks) {
                RouteItem trans = TextUtils.equals(l.getStart().getId(), start.getId()) ? new TransferNode(l, this, false) : new TransferNode(l, this, true);
                transitions.add(trans);
            }

        }
        return transitions;
    }

    public void clear() {
        // The graph itself is untouched; only the per-search overrides and split records go.
        if (linksByName != null) {
            linksByName.clear();
        }

        if (processedLinks != null) {
            processedLinks.clear();
        }
    }

    public boolean containsPoint(PointBinding bind, Point point) {
        Quadtree levelIndex = getSpatialIndex(bind.getLevel());
        List<RouteData> candidates = levelIndex.query(point.getEnvelopeInternal());

        for (RouteData c : candidates) {
            // True when the binding's geometry contains any link the index returns for the point's
            // envelope; the point itself is not tested.
            if (bind.getGeometry().contains(c.getGeometry())) return true;
        }
        return false;
    }

    public List<LinkInfo> getSegments(Endpoint node) {
        if (graph == null) {
            return new ArrayList<LinkInfo>();
        }
        // Transfer records are looked up by level, then by node id; a missing level or id yields a
        // new empty list, otherwise the stored list is returned.
        Map<String, Map<String, List<LinkInfo>>> levelMoves = graph.getTransfersByLevel();
        Map<String, List<LinkInfo>> levelMovesMap = levelMoves.get(node.getLevel());
        if (levelMovesMap == null || levelMovesMap.get(node.getId()) == null) {
            return new ArrayList<LinkInfo>();
        } else {
            return levelMovesMap.get(node.getId());
        }
    }

    /**
     * Orders candidates by ascending score; equal scores compare as 0, which TreeSet treats as the
     * same element.
     */
    private class DistanceComparator implements Comparator<ScoredCandidate> {
        public int compareScores(ScoredCandidate h1, ScoredCandidate h2) {
            return h1.getScore().compareTo(h2.getScore());
        }

        @Override
        public int compare(ScoredCandidate h1, ScoredCandidate h2) {
            return compareScores(h1, h2);
        }
    }
}
