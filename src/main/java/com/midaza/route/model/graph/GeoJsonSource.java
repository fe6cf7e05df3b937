/*
 * Builds the routing graph from the JSON text inside the constructor, then only hands out the
 * resulting collections. Features are first sorted into nodes, links and transfers, because links
 * and transfers name their nodes by id and those nodes may come later in the file. Links are then
 * resolved and indexed, and transfers come last. A missing required property or an unknown node id
 * raises JSONException, so a failed build yields no object.
 */
package com.midaza.route.model.graph;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.index.quadtree.Quadtree;
import com.midaza.route.parser.GeoJsonParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The road net, read from a GeoJSON FeatureCollection of three kinds of feature:
 * <ul>
 * <li>node: Point geometry; properties id, level, levelIndex, and optional name, tag;</li>
 * <li>link: LineString geometry from its start node to its end node; properties id, start, end
 * (node ids), routeType, and optional routeName, type, direction; level, level index and tag come
 * from the start node;</li>
 * <li>transfer between two levels: no geometry; properties startId, endId (node ids), weight,
 * moveType.</li>
 * </ul>
 * It keeps the nodes, a spatial index of the links per level, and per level the links and the
 * transfers met at each node.
 */
public class GeoJsonSource {

    private final List<Endpoint> nodes = new ArrayList<>();
    private final Map<String, Quadtree> spatialIndexes = new HashMap<>();
    private final Map<String, Map<String, List<RouteData>>> linksByLevel = new HashMap<>();
    private final Map<String, Map<String, List<LinkInfo>>> transfersByLevel = new HashMap<>();

    public GeoJsonSource(String json, GeoJsonParser parser) throws JSONException {
        JSONArray features = new JSONObject(json).getJSONArray("features");
        // Keyed by id in file order; a repeated id replaces the earlier node but keeps its first
        // position, so links resolve to the last one.
        Map<String, Endpoint> nodesById = new LinkedHashMap<>();
        List<JSONObject> links = new ArrayList<>();
        List<Geometry> linkGeometries = new ArrayList<>();
        List<JSONObject> transfers = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.getJSONObject(i);
            JSONObject properties = feature.getJSONObject("properties");
            // isNull is true both for a missing geometry and for an explicit null, and either one
            // makes the feature a transfer.
            if (feature.isNull("geometry")) {
                transfers.add(properties);
                continue;
            }
            Geometry geometry = parser.parse(feature.getJSONObject("geometry").toString());
            // Every non-Point geometry, not only a LineString, is treated as a link.
            if (geometry instanceof Point) {
                Endpoint node = new Endpoint();
                node.setId(properties.getString("id"));
                node.setName(properties.optString("name", null));
                node.setLevel(properties.getString("level"));
                // getDouble stores the index as a Double and fails if it is absent or cannot be
                // read as a number.
                node.setLevelIndex(properties.getDouble("levelIndex"));
                node.setTag(properties.optString("tag", null));
                node.setPoint((Point) geometry);
                nodesById.put(node.getId(), node);
            } else {
                links.add(properties);
                linkGeometries.add(geometry);
            }
        }
        nodes.addAll(nodesById.values());

        for (int i = 0; i < links.size(); i++) {
            JSONObject properties = links.get(i);
            Endpoint start = node(nodesById, properties.getString("start"));
            Endpoint end = node(nodesById, properties.getString("end"));
            RouteData link = new RouteData();
            link.setId(properties.getString("id"));
            link.setGeometry(linkGeometries.get(i));
            link.setStart(start);
            link.setEnd(end);
            // Level, tag and index always come from the start node, even when the end node is on
            // another level.
            link.setLevel(start.getLevel());
            link.setTag(start.getTag());
            link.setLevelIndex(start.getLevelIndex());
            link.setType(properties.optInt("type", 0));
            // A missing direction means TWOWAY; a name outside LinkType throws
            // IllegalArgumentException rather than JSONException.
            link.setDirection(LinkType.valueOf(properties.optString("direction", LinkType.TWOWAY.name())));
            link.setRouteType(properties.getString("routeType"));
            link.setRouteName(properties.optString("routeName", null));

            // One quadtree per level, created the first time a link on that level appears.
            Quadtree index = spatialIndexes.get(link.getLevel());
            if (index == null) {
                index = new Quadtree();
                spatialIndexes.put(link.getLevel(), index);
            }
            // Indexed by bounding box, so quadtree queries return candidates whose boxes may touch
            // the search area, and callers still need an exact geometric test.
            index.insert(link.getGeometry().getEnvelopeInternal(), link);
            // Registered under both end nodes, each at its own level, so a search reaches the link
            // from either side; a link whose two ends are the same node is listed twice there.
            add(linksByLevel, start.getLevel(), start.getId(), link);
            add(linksByLevel, end.getLevel(), end.getId(), link);
        }

        for (JSONObject properties : transfers) {
            LinkInfo transfer = new LinkInfo();
            transfer.setStart(node(nodesById, properties.getString("startId")));
            transfer.setEnd(node(nodesById, properties.getString("endId")));
            // The ids are read back from the resolved nodes, so they always match a real node.
            transfer.setStartId(transfer.getStart().getId());
            transfer.setEndId(transfer.getEnd().getId());
            transfer.setWeight(properties.getDouble("weight"));
            transfer.setMoveType(properties.getInt("moveType"));
            // Filed at both ends' levels, so the transfer is found from either floor.
            add(transfersByLevel, transfer.getStart().getLevel(), transfer.getStartId(), transfer);
            add(transfersByLevel, transfer.getEnd().getLevel(), transfer.getEndId(), transfer);
        }
    }

    /**
     * Resolves an id, or fails the whole build with a JSONException that names the missing id.
     */
    private static Endpoint node(Map<String, Endpoint> nodesById, String id) throws JSONException {
        Endpoint node = nodesById.get(id);
        if (node == null) {
            throw new JSONException("No node " + id);
        }
        return node;
    }

    /**
     * Creates the level map and the node list on first use, then appends, keeping the order of
     * addition.
     */
    private static <T> void add(Map<String, Map<String, List<T>>> byLevel, String level, String nodeId, T item) {
        Map<String, List<T>> byNode = byLevel.get(level);
        if (byNode == null) {
            byNode = new HashMap<>();
            byLevel.put(level, byNode);
        }
        List<T> items = byNode.get(nodeId);
        if (items == null) {
            items = new ArrayList<>();
            byNode.put(nodeId, items);
        }
        items.add(item);
    }

    /**
     * The getters return the live internal collections, so any change a caller makes alters the
     * graph itself.
     */
    public Iterable<Endpoint> getNodes() {
        return nodes;
    }

    public Map<String, Quadtree> getSpatialIndexes() {
        return spatialIndexes;
    }

    public Map<String, Map<String, List<RouteData>>> getLinksByLevel() {
        return linksByLevel;
    }

    public Map<String, Map<String, List<LinkInfo>>> getTransfersByLevel() {
        return transfersByLevel;
    }
}
