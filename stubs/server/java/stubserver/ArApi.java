/*
 * Stand-in for the AR cloud servers: the content cloud that cn.garretix.navi.occlient.OCClient2
 * calls (preload schema, start schema, assets library) and the AR map server of ARMapClient (map
 * search by gps/range/topN, map download answering 302 to the file, map target package), plus the
 * files they point at. Content comes from stubs/server/data/ar/ar.json and ar/files/; every request
 * must carry a valid signature: sha256 hex of the sorted key+value pairs (signature left out)
 * followed by the secret of the key sent as ocKey or appKey.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ArApi {
  /** The content cloud (https) and the AR map server with the files (http), as strings_ar.xml names them. */
  static final int CLOUD_PORT = 18443;
  static final int MAP_PORT = 18080;

  private static JsonObject data;

  public static void register(StubServer s) throws Exception {
    data = new JsonParser().parse(new String(StubServer.data("ar/ar.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    s.on(CLOUD_PORT, true, "/oc/", req -> cloud(data, req));
    s.on(MAP_PORT, false, "/map/", ArApi::maps);
    s.on(MAP_PORT, false, "/arpackage/schema/", ArApi::mapTarget);
    s.on(MAP_PORT, false, "/files/", req -> {
      if (req.rest.contains("..")) throw new IllegalArgumentException("bad path " + req.rest);
      return StubServer.data("ar/files/" + req.rest);
    });
  }

  /**
   * preload/targets/schema/{id}, startschema/{id} and /assetslibrary/{id} (the client adds a slash)
   * from the served content's preloads, startSchemas and assets, signed with one of its keys (also
   * the app's AR content cloud, ActivityApi's).
   */
  static Object cloud(JsonObject served, StubServer.Request req) throws Exception {
    String path = req.rest.replaceAll("^/+", "");
    if (!signed(served, req)) return ocEnvelope(path, 401, "signature refused", null);
    String[] parts = path.split("/");
    String id = parts[parts.length - 1];
    JsonElement found = null;
    if (path.startsWith("preload/targets/schema/")) {
      found = served.getAsJsonObject("preloads").get(id);
    } else if (path.startsWith("startschema/")) {
      found = served.getAsJsonObject("startSchemas").get(id);
    } else if (path.startsWith("assetslibrary/")) {
      found = served.getAsJsonObject("assets").get(id);
    }
    if (found == null) return ocEnvelope(path, 404, "not found: " + path, null);
    return ocEnvelope(path, 0, "ok", found);
  }

  private static JsonObject ocEnvelope(String path, int status, String msg, JsonElement result) {
    JsonObject o = new JsonObject();
    o.addProperty("msg", msg);
    o.add("result", result == null ? new JsonObject() : result);
    o.addProperty("error", status == 0 ? "" : msg);
    o.addProperty("timestamp", System.currentTimeMillis());
    o.addProperty("path", "/" + path);
    o.addProperty("statusCode", status);
    return o;
  }

  private static JsonObject mapEnvelope(int status, String msg, JsonElement result) {
    JsonObject o = new JsonObject();
    o.addProperty("statusCode", status);
    o.addProperty("msg", msg);
    o.addProperty("timestamp", System.currentTimeMillis());
    o.add("result", result);
    return o;
  }

  /** "" (search) or /download/{mapId} (the client's path has a double slash). */
  private static Object maps(StubServer.Request req) throws Exception {
    if (!signed(data, req)) return mapEnvelope(401, "signature refused", null);
    String path = req.rest.replaceAll("^/+", "");
    if (path.startsWith("download/")) {
      String mapId = path.substring("download/".length());
      for (JsonElement m : data.getAsJsonArray("maps")) {
        if (m.getAsJsonObject().get("mapId").getAsString().equals(mapId)) {
          return new StubServer.Redirect(m.getAsJsonObject().get("mapUrl").getAsString());
        }
      }
      return mapEnvelope(404, "no map " + mapId, null);
    }
    return mapEnvelope(0, "ok", search(req));
  }

  /** Maps around gps ("[lng,lat]") within range metres (all when absent), on floor when given,
   * nearest first, at most topN. */
  private static JsonArray search(StubServer.Request req) {
    JsonArray gps = new JsonParser().parse(req.param("gps")).getAsJsonArray();
    double lng = gps.get(0).getAsDouble(), lat = gps.get(1).getAsDouble();
    double range = req.param("range") == null ? Double.MAX_VALUE : Double.parseDouble(req.param("range"));
    String floor = req.param("floor");
    List<JsonObject> hits = new ArrayList<>();
    for (JsonElement e : data.getAsJsonArray("maps")) {
      JsonObject m = e.getAsJsonObject();
      JsonArray at = new JsonParser().parse(m.get("gps").getAsString()).getAsJsonArray();
      double d = metres(lat, lng, at.get(1).getAsDouble(), at.get(0).getAsDouble());
      if (d > range) continue;
      if (floor != null && !floor.equals(m.get("floor").getAsString())) continue;
      JsonObject hit = m.deepCopy();
      hit.addProperty("distance", d);
      hits.add(hit);
    }
    hits.sort(Comparator.comparingDouble(h -> h.get("distance").getAsDouble()));
    int top = req.param("topN") == null ? hits.size() : Math.min(hits.size(), Integer.parseInt(req.param("topN")));
    JsonArray out = new JsonArray();
    for (JsonObject h : hits.subList(0, top)) {
      h.remove("distance");
      h.remove("floor");
      out.add(h);
    }
    return out;
  }

  /** {schemaId}/target/{targetId}: the target's content package. */
  private static Object mapTarget(StubServer.Request req) throws Exception {
    if (!signed(data, req)) return mapEnvelope(401, "signature refused", null);
    String[] parts = req.rest.split("/");
    if (parts.length != 3 || !parts[1].equals("target")) return mapEnvelope(404, "bad path " + req.rest, null);
    JsonElement target = data.getAsJsonObject("targets").get(parts[0] + "/" + parts[2]);
    if (target == null) return mapEnvelope(404, "no target " + req.rest, null);
    return mapEnvelope(0, "ok", target);
  }

  private static boolean signed(JsonObject served, StubServer.Request req) throws Exception {
    String key = req.param("ocKey") != null ? req.param("ocKey") : req.param("appKey");
    JsonElement secret = key == null ? null : served.getAsJsonObject("keys").get(key);
    String signature = req.param("signature");
    if (secret == null || signature == null || req.param("timestamp") == null) return false;
    StringBuilder content = new StringBuilder();
    for (Map.Entry<String, String> p : new TreeMap<>(req.params).entrySet()) {
      if (!p.getKey().equals("signature")) content.append(p.getKey()).append(p.getValue());
    }
    content.append(secret.getAsString());
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(content.toString().getBytes(StandardCharsets.UTF_8));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest) hex.append(String.format("%02x", b));
    return hex.toString().equals(signature);
  }

  private static double metres(double lat1, double lng1, double lat2, double lng2) {
    double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
    double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
    double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
    return 2 * 6371008.8 * Math.asin(Math.sqrt(a));
  }
}
