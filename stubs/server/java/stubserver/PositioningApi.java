/*
 * Stand-in for the positioning servers: building floors (store.indoor.example), map points and
 * minor->floor (api.indoor.example, positioning-api.example), fingerprints and their timestamp
 * (fingerprint-source.example, positioning-api.example), and the RTLS position service
 * (rtls1.example, rtls.indoor.example). Everything is computed from data/positioning/buildings.json:
 * the minor->floor map from the map points, each floor's fingerprints from its beacons with the
 * client's own path-loss model (rssi = -59 - 20 log10 d), and an RTLS position as the
 * 1/d^2-weighted mean of the posted beacons' map points on the strongest floor.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PositioningApi {
  /** Fingerprint grid spacing (metres) and the range within which a beacon is heard. */
  static final double GRID = 2.0;
  static final double RANGE = 15.0;

  private static JsonObject buildings;

  public static void register(StubServer s) throws Exception {
    buildings = new JsonParser().parse(new String(StubServer.data("positioning/buildings.json"), StandardCharsets.UTF_8))
        .getAsJsonObject();
    s.on(10100, true, "/api/StoreMapData/bybuilding/", req -> building(req.rest).get("floors"));
    s.on(8088, false, "/LocationPoint/Building/", req -> {
      JsonObject answer = new JsonObject();
      answer.add("data", building(req.rest).get("points"));
      return answer;
    });
    s.on(8088, false, "/FingerPrint/ByBuilding/", req -> minorToFloor(req.rest));
    s.on(443, true, "/api/FingerPrint/ByBuilding/", req -> minorToFloor(req.rest));
    s.on(443, true, "/api/FingerPrint/TimeStamp/", req -> building(req.rest).get("timeStamp").getAsString());
    s.on(443, true, "/fingerprints/", req -> fingerprints(req.rest.replace(".json", "")));
    s.on(40000, false, "/", req -> position(new JsonParser().parse(req.text()).getAsJsonObject()));
  }

  static JsonObject building(String bdId) {
    JsonElement building = buildings.get(bdId);
    if (building == null) throw new IllegalArgumentException("unknown building " + bdId);
    return building.getAsJsonObject();
  }

  /** "{bdId}/MinorToFloor" -> {"minor":"floorId"} over the building's map points. */
  static Map<String, String> minorToFloor(String rest) {
    String[] parts = rest.split("/");
    if (parts.length != 2 || !parts[1].equals("MinorToFloor")) throw new IllegalArgumentException(rest);
    Map<String, String> floors = new LinkedHashMap<>();
    for (JsonElement p : building(parts[0]).getAsJsonArray("points")) {
      JsonObject point = p.getAsJsonObject();
      floors.put(point.get("Minor").getAsString(), point.get("FloorId").getAsString());
    }
    return floors;
  }

  static List<JsonObject> floorPoints(String floorId) {
    List<JsonObject> points = new ArrayList<>();
    for (String bdId : buildings.keySet()) {
      for (JsonElement p : building(bdId).getAsJsonArray("points")) {
        if (p.getAsJsonObject().get("FloorId").getAsString().equals(floorId)) points.add(p.getAsJsonObject());
      }
    }
    return points;
  }

  static double rssiAt(double distance) {
    return -Math.round(59 + 20 * Math.log10(Math.max(distance, 1)));
  }

  /** [{"p":[x,y],"i":[{"m":minor,"r":rssi}]}] on a grid over the floor's beacons. */
  static JsonArray fingerprints(String floorId) {
    List<JsonObject> points = floorPoints(floorId);
    if (points.isEmpty()) throw new IllegalArgumentException("unknown floor " + floorId);
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
    for (JsonObject p : points) {
      minX = Math.min(minX, p.get("LocationX").getAsDouble());
      maxX = Math.max(maxX, p.get("LocationX").getAsDouble());
      minY = Math.min(minY, p.get("LocationY").getAsDouble());
      maxY = Math.max(maxY, p.get("LocationY").getAsDouble());
    }
    JsonArray prints = new JsonArray();
    for (double x = minX; x <= maxX; x += GRID) {
      for (double y = minY; y <= maxY; y += GRID) {
        JsonArray heard = new JsonArray();
        for (JsonObject p : points) {
          double d = Math.hypot(p.get("LocationX").getAsDouble() - x, p.get("LocationY").getAsDouble() - y);
          if (d > RANGE) continue;
          JsonObject beacon = new JsonObject();
          beacon.addProperty("m", p.get("Minor").getAsInt());
          beacon.addProperty("r", (int) rssiAt(d));
          heard.add(beacon);
        }
        JsonObject print = new JsonObject();
        JsonArray at = new JsonArray();
        at.add(x);
        at.add(y);
        print.add("p", at);
        print.add("i", heard);
        prints.add(print);
      }
    }
    return prints;
  }

  /** RTLS: {ble:[{mac:"major:minor",rssi,txpower}],userid,...} -> {x,y,floor,dr,user}. */
  static JsonObject position(JsonObject body) {
    Map<String, double[]> floors = new LinkedHashMap<>(); // floor -> {sum w, sum w x, sum w y, sum w d}
    for (JsonElement e : body.getAsJsonArray("ble")) {
      JsonObject ble = e.getAsJsonObject();
      String[] id = ble.get("mac").getAsString().split(":");
      JsonObject point = findPoint(Integer.parseInt(id[0]), Integer.parseInt(id[1]));
      if (point == null) continue;
      double d = Math.pow(10, (Math.abs(ble.get("rssi").getAsInt()) - 59) / 20.0);
      double w = 1 / Math.max(d * d, 0.01);
      double[] sums = floors.computeIfAbsent(point.get("FloorId").getAsString(), k -> new double[4]);
      sums[0] += w;
      sums[1] += w * point.get("LocationX").getAsDouble();
      sums[2] += w * point.get("LocationY").getAsDouble();
      sums[3] += w * d;
    }
    String floor = "";
    double[] best = null;
    for (Map.Entry<String, double[]> f : floors.entrySet()) {
      if (best == null || f.getValue()[0] > best[0]) {
        best = f.getValue();
        floor = f.getKey();
      }
    }
    JsonObject answer = new JsonObject();
    answer.addProperty("x", best == null ? 0 : best[1] / best[0]);
    answer.addProperty("y", best == null ? 0 : best[2] / best[0]);
    answer.addProperty("floor", floor);
    answer.addProperty("dr", best == null ? 0 : best[3] / best[0]);
    answer.addProperty("user", body.has("userid") ? body.get("userid").getAsString() : "");
    return answer;
  }

  static JsonObject findPoint(int major, int minor) {
    for (String bdId : buildings.keySet()) {
      for (JsonElement p : building(bdId).getAsJsonArray("points")) {
        JsonObject point = p.getAsJsonObject();
        if (point.get("Major").getAsInt() == major && point.get("Minor").getAsInt() == minor) return point;
      }
    }
    return null;
  }
}
