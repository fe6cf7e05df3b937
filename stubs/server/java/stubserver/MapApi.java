/*
 * Stand-in for the map engine's servers (com.midaza.gl): the map data server in its two forms
 * (api.maps.example:8088 "Cindy", mapdata.example "Nagrand": floors of a building or map, the
 * planar graph of a floor, the road net of a building), the POI search (poi.example) and the
 * online route service (routes.example). Answers come from the files under
 * stubs/server/data/map: buildings.json (floors per building), graph/<floorId>.json,
 * roadnet/<buildingId>.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;

public final class MapApi {

  private static final JsonParser PARSER = new JsonParser();

  private MapApi() {
  }

  public static void register(StubServer s) throws Exception {
    // Cindy: lower-case floor keys
    s.on(8088, false, "/MapData/", req -> {
      String[] parts = req.rest.split("/");
      if (parts.length == 3 && parts[0].equals("ByBuilding") && parts[2].equals("floors")) {
        return lowerKeys(floorsOf(parts[1]));
      }
      return graph(req.rest);
    });
    // Nagrand: camel-case floor keys; the planar graph needs the app key
    s.on(80, false, "/api/MapData/", req -> {
      String[] parts = req.rest.split("/");
      if (parts.length == 3 && parts[0].equals("floor") && parts[1].equals("bybuilding")) {
        return floorsOf(parts[2]);
      }
      if (parts.length == 3 && parts[0].equals("floor") && parts[1].equals("bymap")) {
        JsonArray floors = new JsonArray();
        for (Map.Entry<String, JsonElement> building : buildings().entrySet()) {
          for (JsonElement floor : building.getValue().getAsJsonArray()) {
            if (parts[2].equals(floor.getAsJsonObject().get("mapId").getAsString())) {
              floors.add(floor);
            }
          }
        }
        return floors;
      }
      if (parts.length == 2 && parts[0].equals("geojson")) {
        String key = req.param("key");
        if (key == null || key.isEmpty() || key.equals("null")) {
          throw new IllegalArgumentException("key required");
        }
        return graph(parts[1]);
      }
      throw new IllegalArgumentException("unknown " + req.path);
    });
    // road net of a building
    s.on(443, true, "/api/MapData/path/", req -> roadNet(req.rest).toString());
    s.on(443, true, "/poi", req -> {
      JsonObject body = PARSER.parse(req.text()).getAsJsonObject();
      return searchPoi(body.get("bdId").getAsString(), body.get("keyword").getAsString());
    });
    s.on(443, true, "/navi", req -> route(
        Double.parseDouble(req.param("from_x")), Double.parseDouble(req.param("from_y")), req.param("from_floor"),
        Double.parseDouble(req.param("to_x")), Double.parseDouble(req.param("to_y")), req.param("to_floor")));
  }

  private static JsonObject buildings() throws Exception {
    return PARSER.parse(text("map/buildings.json")).getAsJsonObject();
  }

  private static JsonArray floorsOf(String buildingId) throws Exception {
    JsonElement floors = buildings().get(buildingId);
    return floors == null ? new JsonArray() : floors.getAsJsonArray();
  }

  private static JsonArray lowerKeys(JsonArray floors) {
    JsonArray out = new JsonArray();
    for (JsonElement floor : floors) {
      JsonObject lower = new JsonObject();
      for (Map.Entry<String, JsonElement> e : floor.getAsJsonObject().entrySet()) {
        lower.add(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
      }
      out.add(lower);
    }
    return out;
  }

  private static String graph(String floorId) throws Exception {
    return text("map/graph/" + floorId + ".json");
  }

  private static JsonObject roadNet(String buildingId) throws Exception {
    return PARSER.parse(text("map/roadnet/" + buildingId + ".json")).getAsJsonObject();
  }

  private static String text(String name) throws Exception {
    return new String(StubServer.data(name), StandardCharsets.UTF_8);
  }

  /** Areas and facilities of the building's floors whose name holds the keyword. */
  private static JsonArray searchPoi(String buildingId, String keyword) throws Exception {
    JsonArray hits = new JsonArray();
    String wanted = keyword.toLowerCase(Locale.ROOT);
    for (JsonElement floor : floorsOf(buildingId)) {
      String floorId = floor.getAsJsonObject().get("flId").getAsString();
      JsonObject graph = PARSER.parse(graph(floorId)).getAsJsonObject();
      for (String layer : new String[] {"area", "facility"}) {
        for (JsonElement f : graph.getAsJsonObject(layer).getAsJsonArray("features")) {
          JsonObject properties = f.getAsJsonObject().getAsJsonObject("properties");
          String display = properties.get("display").getAsString();
          if (display.isEmpty() || !display.toLowerCase(Locale.ROOT).contains(wanted)) {
            continue;
          }
          JsonObject hit = new JsonObject();
          hit.addProperty("featureId", properties.get("id").getAsString());
          hit.addProperty("categoryId", properties.get("categoryid").getAsString());
          hit.addProperty("display", display);
          hit.addProperty("floorId", floorId);
          hit.add("shape", f.getAsJsonObject().get("geometry"));
          hits.add(hit);
        }
      }
    }
    return hits;
  }

  /**
   * Shortest path over the building's road net (the floor id's first six characters name the
   * building): each end joins the nearest node of its floor; one LineString per walked segment,
   * with its floor, the floor's altitude, and the transfer's category on the segments beside a
   * floor change.
   */
  private static JsonObject route(double fx, double fy, String fromFloor, double tx, double ty, String toFloor)
      throws Exception {
    String buildingId = fromFloor.substring(0, 6);
    Map<String, Double> altitude = new HashMap<>();
    for (JsonElement floor : floorsOf(buildingId)) {
      altitude.put(floor.getAsJsonObject().get("flId").getAsString(), floor.getAsJsonObject().get("altitude").getAsDouble());
    }
    Map<String, double[]> at = new HashMap<>();
    Map<String, String> level = new HashMap<>();
    Map<String, List<String[]>> edges = new HashMap<>();
    for (JsonElement e : roadNet(buildingId).getAsJsonArray("features")) {
      JsonObject feature = e.getAsJsonObject();
      JsonObject p = feature.getAsJsonObject("properties");
      JsonElement geometry = feature.get("geometry");
      if (geometry == null || geometry.isJsonNull()) {
        edge(edges, p.get("startId").getAsString(), p.get("endId").getAsString(), "transfer");
      } else if (geometry.getAsJsonObject().get("type").getAsString().equals("Point")) {
        JsonArray c = geometry.getAsJsonObject().getAsJsonArray("coordinates");
        at.put(p.get("id").getAsString(), new double[] {c.get(0).getAsDouble(), c.get(1).getAsDouble()});
        level.put(p.get("id").getAsString(), p.get("level").getAsString());
      } else {
        edge(edges, p.get("start").getAsString(), p.get("end").getAsString(), "walk");
      }
    }
    String from = nearest(at, level, fromFloor, fx, fy);
    String to = nearest(at, level, toFloor, tx, ty);
    if (from == null || to == null) {
      throw new IllegalArgumentException("no road on that floor");
    }
    // Dijkstra; a transfer costs 20 units
    Map<String, Double> cost = new HashMap<>();
    Map<String, String> previous = new HashMap<>();
    PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((double) a[1], (double) b[1]));
    cost.put(from, 0d);
    queue.add(new Object[] {from, 0d});
    while (!queue.isEmpty()) {
      Object[] head = queue.poll();
      String node = (String) head[0];
      if ((double) head[1] > cost.get(node)) continue;
      if (node.equals(to)) break;
      for (String[] edge : edges.getOrDefault(node, new ArrayList<>())) {
        double step = edge[1].equals("transfer") ? 20 : distance(at.get(node), at.get(edge[0]));
        double next = cost.get(node) + step;
        if (next < cost.getOrDefault(edge[0], Double.MAX_VALUE)) {
          cost.put(edge[0], next);
          previous.put(edge[0], node);
          queue.add(new Object[] {edge[0], next});
        }
      }
    }
    if (!cost.containsKey(to)) {
      throw new IllegalArgumentException("no route");
    }
    List<String> path = new ArrayList<>();
    for (String n = to; n != null; n = previous.get(n)) path.add(0, n);

    List<double[]> points = new ArrayList<>();
    List<String> floors = new ArrayList<>();
    points.add(new double[] {fx, fy});
    floors.add(fromFloor);
    for (String n : path) {
      points.add(at.get(n));
      floors.add(level.get(n));
    }
    points.add(new double[] {tx, ty});
    floors.add(toFloor);

    JsonArray features = new JsonArray();
    for (int i = 0; i + 1 < points.size(); i++) {
      if (!floors.get(i).equals(floors.get(i + 1)) || distance(points.get(i), points.get(i + 1)) < 0.01) {
        continue;
      }
      boolean besideTransfer = (i > 0 && !floors.get(i - 1).equals(floors.get(i)))
          || (i + 2 < points.size() && !floors.get(i + 1).equals(floors.get(i + 2)));
      JsonObject properties = new JsonObject();
      properties.addProperty("floor", floors.get(i));
      properties.addProperty("altitude", altitude.getOrDefault(floors.get(i), 0d));
      if (besideTransfer) properties.addProperty("category", "23063000");
      JsonArray line = new JsonArray();
      line.add(point(points.get(i)));
      line.add(point(points.get(i + 1)));
      JsonObject geometry = new JsonObject();
      geometry.addProperty("type", "LineString");
      geometry.add("coordinates", line);
      JsonObject feature = new JsonObject();
      feature.addProperty("type", "Feature");
      feature.add("geometry", geometry);
      feature.add("properties", properties);
      features.add(feature);
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("type", "FeatureCollection");
    answer.add("features", features);
    return answer;
  }

  private static void edge(Map<String, List<String[]>> edges, String a, String b, String kind) {
    edges.computeIfAbsent(a, k -> new ArrayList<>()).add(new String[] {b, kind});
    edges.computeIfAbsent(b, k -> new ArrayList<>()).add(new String[] {a, kind});
  }

  private static String nearest(Map<String, double[]> at, Map<String, String> level, String floor, double x, double y) {
    String best = null;
    double bestDistance = Double.MAX_VALUE;
    for (Map.Entry<String, double[]> e : at.entrySet()) {
      double d = distance(e.getValue(), new double[] {x, y});
      if (floor.equals(level.get(e.getKey())) && d < bestDistance) {
        best = e.getKey();
        bestDistance = d;
      }
    }
    return best;
  }

  private static double distance(double[] a, double[] b) {
    return Math.hypot(a[0] - b[0], a[1] - b[1]);
  }

  private static JsonArray point(double[] p) {
    JsonArray a = new JsonArray();
    a.add(p[0]);
    a.add(p[1]);
    return a;
  }
}
