/*
 * Stand-in server endpoints of the indoor map library (com.midaza.outlinelibrary):
 * (the building's floor list at store.indoor.example:10100 is PositioningApi's, with its data)
 * - search.indoor-maps.example POST /poi {bdId, keyword, types} (the path MapApi also serves for
 *   poi.example, so MapApi hands requests for this host here): the named features of the layers
 *   that types names (area, facility) on the building's floors (its floor list, PositioningApi's
 *   data; the floor map files the app carries, src/main/assets/localMap/{floorId}_MP.json) whose
 *   display name contains the keyword, each with its floor's name as the floor list shows it.
 * - route-service.example:13454 POST /naviDijkstra2 {from_floor, from_x, from_y, to:[{id, to_floor,
 *   to_x, to_y}]}: for each target, the shortest path (Dijkstra) over the building's road net (the
 *   app's localMap/{bdId}_RoadNet.json) between the nodes nearest the two points, as two-point
 *   features with their floor, and pathType/category where the path changes floor.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public final class OutlineApi {

  private static final File MAPS = new File(System.getProperty("outline.maps", "src/main/assets/localMap"));

  public static void register(StubServer s) throws Exception {
    s.on("search.indoor-maps.example", 443, true, "/poi", req -> search(new JsonParser().parse(req.text()).getAsJsonObject()));
    s.on(13454, true, "/naviDijkstra2", req -> route(new JsonParser().parse(req.text()).getAsJsonObject()));
  }

  private static JsonObject floorMap(String floorId) throws Exception {
    byte[] bytes = Files.readAllBytes(new File(MAPS, floorId + "_MP.json").toPath());
    return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
  }

  static JsonArray search(JsonObject query) throws Exception {
    String bdId = query.get("bdId").getAsString();
    String keyword = query.get("keyword").getAsString();
    JsonArray types = query.getAsJsonArray("types");
    JsonArray hits = new JsonArray();
    for (JsonElement floor : PositioningApi.building(bdId).getAsJsonArray("floors")) {
      String floorId = floor.getAsJsonObject().get("flId").getAsString();
      JsonObject map = floorMap(floorId);
      for (String layer : new String[] {"area", "facility"}) {
        if (!types.contains(new JsonPrimitive(layer)) || !map.has(layer)) continue;
        for (JsonElement e : map.getAsJsonObject(layer).getAsJsonArray("features")) {
          JsonObject feature = e.getAsJsonObject();
          JsonObject props = feature.getAsJsonObject("properties");
          if (!props.has("display") || !props.get("display").getAsString().contains(keyword)) continue;
          JsonObject hit = new JsonObject();
          hit.addProperty("id", feature.get("featureid").getAsString());
          hit.addProperty("flId", floorId);
          hit.addProperty("floorName", floor.getAsJsonObject().get("floorAddress").getAsString());
          hit.addProperty("display", props.get("display").getAsString());
          hit.addProperty("type", layer);
          JsonObject center = new JsonObject();
          center.addProperty("type", "Point");
          center.add("coordinates", props.has("center") ? props.get("center")
              : feature.getAsJsonObject("geometry").get("coordinates"));
          hit.add("center", center);
          hits.add(hit);
        }
      }
    }
    return hits;
  }

  /** A road-net node: a point on a floor. */
  private static final class Node {
    final String floor;
    final double x, y;
    final List<Edge> edges = new ArrayList<>();

    Node(String floor, double x, double y) {
      this.floor = floor;
      this.x = x;
      this.y = y;
    }
  }

  private static final class Edge {
    final Node to;
    final double length;
    final String category;

    Edge(Node to, double length, String category) {
      this.to = to;
      this.length = length;
      this.category = category;
    }
  }

  private static final class Graph {
    final Map<String, Node> nodes = new HashMap<>();

    Node node(String floor, double x, double y) {
      return nodes.computeIfAbsent(floor + "|" + x + "|" + y, k -> new Node(floor, x, y));
    }

    void link(Node a, Node b, String category) {
      double length = Math.hypot(a.x - b.x, a.y - b.y);
      a.edges.add(new Edge(b, length, category));
      b.edges.add(new Edge(a, length, category));
    }

    Node nearest(String floor, double x, double y) {
      Node best = null;
      for (Node n : nodes.values()) {
        if (n.floor.equals(floor) && (best == null || Math.hypot(n.x - x, n.y - y) < Math.hypot(best.x - x, best.y - y))) {
          best = n;
        }
      }
      return best;
    }
  }

  /**
   * The building's road net as the app carries it (localMap/{bdId}_RoadNet.json): Point nodes with
   * an id and a level, links naming their start and end nodes (start/end, or startId/endId for the
   * links between levels); a link between two levels is a floor change (its category, if any, is
   * passed on).
   */
  private static Graph roadNet(String bdId) throws Exception {
    byte[] bytes = Files.readAllBytes(new File(MAPS, bdId + "_RoadNet.json").toPath());
    JsonArray features = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8))
        .getAsJsonObject().getAsJsonArray("features");
    Graph graph = new Graph();
    Map<String, Node> byId = new HashMap<>();
    for (JsonElement e : features) {
      JsonObject feature = e.getAsJsonObject();
      JsonObject geometry = feature.getAsJsonObject("geometry");
      if (!"Point".equals(geometry.get("type").getAsString())) continue;
      JsonObject props = feature.getAsJsonObject("properties");
      JsonArray xy = geometry.getAsJsonArray("coordinates");
      byId.put(props.get("id").getAsString(),
          graph.node(props.get("level").getAsString(), xy.get(0).getAsDouble(), xy.get(1).getAsDouble()));
    }
    for (JsonElement e : features) {
      JsonObject props = e.getAsJsonObject().getAsJsonObject("properties");
      String start = props.has("start") ? "start" : "startId";
      String end = props.has("end") ? "end" : "endId";
      if (!props.has(start) || !props.has(end)) continue;
      Node a = byId.get(props.get(start).getAsString());
      Node b = byId.get(props.get(end).getAsString());
      if (a != null && b != null) {
        graph.link(a, b, props.has("category") ? props.get("category").getAsString() : null);
      }
    }
    return graph;
  }

  /** Dijkstra from start to end; the nodes of the path, start first, or null when unreachable. */
  private static List<Node> shortest(Node start, Node end) {
    Map<Node, Double> dist = new HashMap<>();
    Map<Node, Node> prev = new HashMap<>();
    PriorityQueue<Object[]> queue = new PriorityQueue<>((p, q) -> Double.compare((Double) p[1], (Double) q[1]));
    dist.put(start, 0d);
    queue.add(new Object[] {start, 0d});
    while (!queue.isEmpty()) {
      Object[] head = queue.poll();
      Node n = (Node) head[0];
      if ((Double) head[1] > dist.get(n)) continue;
      if (n == end) break;
      for (Edge edge : n.edges) {
        double d = dist.get(n) + edge.length;
        if (d < dist.getOrDefault(edge.to, Double.MAX_VALUE)) {
          dist.put(edge.to, d);
          prev.put(edge.to, n);
          queue.add(new Object[] {edge.to, d});
        }
      }
    }
    if (!dist.containsKey(end)) return null;
    List<Node> path = new ArrayList<>();
    for (Node n = end; n != null; n = prev.get(n)) path.add(0, n);
    return path;
  }

  private static JsonObject segment(String floor, double x1, double y1, double x2, double y2) {
    JsonObject feature = new JsonObject();
    feature.addProperty("type", "Feature");
    JsonObject props = new JsonObject();
    props.addProperty("floor", floor);
    feature.add("properties", props);
    JsonObject geometry = new JsonObject();
    geometry.addProperty("type", "LineString");
    geometry.add("coordinates", StubServer.GSON.toJsonTree(new double[][] {{x1, y1}, {x2, y2}}));
    feature.add("geometry", geometry);
    return feature;
  }

  static JsonObject route(JsonObject request) throws Exception {
    String fromFloor = request.get("from_floor").getAsString();
    double fromX = request.get("from_x").getAsDouble();
    double fromY = request.get("from_y").getAsDouble();
    Graph graph = roadNet(fromFloor.substring(0, 6));
    JsonArray data = new JsonArray();
    for (JsonElement t : request.getAsJsonArray("to")) {
      JsonObject to = t.getAsJsonObject();
      String toFloor = to.get("to_floor").getAsString();
      double toX = to.get("to_x").getAsDouble();
      double toY = to.get("to_y").getAsDouble();
      Node start = graph.nearest(fromFloor, fromX, fromY);
      Node end = graph.nearest(toFloor, toX, toY);
      List<Node> path = start == null || end == null ? null : shortest(start, end);
      JsonObject result = new JsonObject();
      result.add("id", to.get("id"));
      if (path == null) {
        result.add("route", null);
        data.add(result);
        continue;
      }
      JsonArray features = new JsonArray();
      features.add(segment(fromFloor, fromX, fromY, start.x, start.y));
      for (int i = 1; i < path.size(); i++) {
        Node a = path.get(i - 1);
        Node b = path.get(i);
        if (a.floor.equals(b.floor)) {
          features.add(segment(a.floor, a.x, a.y, b.x, b.y));
          continue;
        }
        String category = null;
        for (Edge edge : a.edges) if (edge.to == b) category = edge.category;
        JsonObject leave = segment(a.floor, a.x, a.y, a.x, a.y);
        leave.getAsJsonObject("properties").addProperty("pathType", "inEscalator");
        leave.getAsJsonObject("properties").addProperty("category", category);
        JsonObject arrive = segment(b.floor, b.x, b.y, b.x, b.y);
        arrive.getAsJsonObject("properties").addProperty("pathType", "outEscalator");
        arrive.getAsJsonObject("properties").addProperty("category", category);
        features.add(leave);
        features.add(arrive);
      }
      features.add(segment(toFloor, end.x, end.y, toX, toY));
      JsonObject route = new JsonObject();
      route.addProperty("type", "FeatureCollection");
      route.add("features", features);
      result.add("route", route);
      data.add(result);
    }
    JsonObject answer = new JsonObject();
    answer.add("data", data);
    return answer;
  }

  private OutlineApi() {}
}
