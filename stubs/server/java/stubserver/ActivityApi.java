/*
 * The app's activity endpoints on the stand-in server (see StubServer), on per-user state: the
 * treasure hunt (energy grows with each collected score up to the bar's end; a box opens to its
 * draw once the energy reaches its mark; treasures found by their AR scan are claimed; markers,
 * nearby treasures and clues), the box prizes (info offers one of the box's prizes, draw gives the
 * offered one and it joins the user's wallet), the rules, red envelopes (collected once) and lucky
 * bags (drawn once, a prize from the bag). The data come from stubs/server/data/activity.
 * Also the app's AR content cloud as OCClient calls it (preload, start schema, asset library;
 * every request signed: ArApi's cloud handler on this content, stubs/server/data/activity/cloud.json)
 * and the files it points at.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ActivityApi {
  /** draw_status of a box: energy not reached yet, ready to draw, drawn. */
  static final int BOX_LOCKED = 0;
  static final int BOX_READY = 1;
  static final int BOX_DRAWN = 2;
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final Map<String, Player> players = new ConcurrentHashMap<>();
  private static JsonObject data;
  private static JsonObject cloud;

  /** One user's treasure hunt. */
  private static final class Player {
    int energy;
    boolean collected;
    final int[] boxes = new int[4];
    final Map<Integer, Integer> offered = new HashMap<>();
    final List<Map<String, Object>> prizes = new ArrayList<>();
    final Set<String> found = new HashSet<>();
    final Set<String> claimed = new HashSet<>();
  }

  private ActivityApi() {
  }

  public static void register(StubServer s) throws Exception {
    data = SupportApi.load("activity/activity.json");
    cloud = SupportApi.load("activity/cloud.json");
    s.on(443, true, "/api.php/activity/treasure/", ActivityApi::treasure);
    s.on(443, true, "/api.php/activity/prize/", ActivityApi::prize);
    s.on(443, true, "/api.php/activity/rules", req -> SupportApi.ok(data.get("rules")));
    s.on(443, true, "/api.php/activity/redEnvelopes/collect/", req -> claim(req, "red_envelopes"));
    s.on(443, true, "/api.php/activity/luckyBags/draw/", req -> claim(req, "lucky_bags"));
    s.on(443, true, "/oc/", req -> ArApi.cloud(cloud, req));
    s.on(443, true, "/oc-files/", req -> StubServer.data("activity/files/" + req.rest.replace("/", "")));
  }

  /** The prizes the user holds, as the wallet lists them. */
  static synchronized List<Map<String, Object>> prizesOf(String phone) {
    return new ArrayList<>(player(phone).prizes);
  }

  static String walletTitle(int kind) {
    return data.getAsJsonObject("wallet_titles").get(String.valueOf(kind)).getAsString();
  }

  private static Player player(String phone) {
    return players.computeIfAbsent(phone, p -> new Player());
  }

  private static void give(Player player, int prizeId) {
    JsonObject prize = data.getAsJsonObject("prizes").getAsJsonObject(String.valueOf(prizeId));
    Map<String, Object> held = new LinkedHashMap<>();
    held.put("assort", prize.get("assort").getAsInt());
    held.put("prize_name", prize.get("prize_name").getAsString());
    held.put("description", prize.get("description").getAsString());
    held.put("cover_url", prize.get("cover_url").getAsString());
    held.put("status", 0);
    player.prizes.add(held);
  }

  /** mine, location, nearby/{point}, info/{treasure}, collect/{score}/ (guid: the treasure found). */
  private static synchronized Object treasure(StubServer.Request req) {
    String phone = AccountApi.phoneOf(req);
    if (phone == null) return AccountApi.tokenExpired();
    Player player = player(phone);
    String[] path = req.rest.split("/");
    switch (path[0]) {
      case "mine": {
        Map<String, Object> mine = new LinkedHashMap<>();
        mine.put("energy", player.energy);
        mine.put("is_first", player.collected ? 0 : 1);
        List<Integer> status = new ArrayList<>();
        for (int box : player.boxes) status.add(box);
        mine.put("draw_status", status);
        return SupportApi.ok(mine);
      }
      case "location": {
        List<Map<String, Object>> markers = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("points")) {
          JsonObject point = e.getAsJsonObject();
          Map<String, Object> marker = new LinkedHashMap<>();
          marker.put("guid", point.get("guid").getAsString());
          marker.put("latitude", point.get("latitude").getAsDouble());
          marker.put("longitude", point.get("longitude").getAsDouble());
          marker.put("treasure_num", point.getAsJsonArray("treasures").size());
          markers.add(marker);
        }
        return SupportApi.ok(markers);
      }
      case "nearby": {
        for (JsonElement e : data.getAsJsonArray("points")) {
          if (!e.getAsJsonObject().get("guid").getAsString().equals(path[1])) continue;
          List<Map<String, Object>> list = new ArrayList<>();
          for (JsonElement t : e.getAsJsonObject().getAsJsonArray("treasures")) {
            String guid = t.getAsJsonObject().get("guid").getAsString();
            Map<String, Object> treasure = new LinkedHashMap<>();
            treasure.put("guid", guid);
            treasure.put("location", t.getAsJsonObject().get("location").getAsString());
            treasure.put("status", player.found.contains(guid) ? 1 : 0);
            list.add(treasure);
          }
          return SupportApi.ok(list);
        }
        return AccountApi.answer(404, "宝藏点不存在");
      }
      case "info": {
        JsonObject treasure = treasureOf(path[1]);
        return treasure == null ? AccountApi.answer(404, "宝藏不存在") : SupportApi.ok(treasure);
      }
      case "collect":
        return collect(player, path.length > 1 ? path[1] : "", req.param("guid"));
      default:
        throw new IllegalArgumentException("no treasure endpoint " + req.rest);
    }
  }

  private static JsonObject treasureOf(String guid) {
    for (JsonElement e : data.getAsJsonArray("points")) {
      for (JsonElement t : e.getAsJsonObject().getAsJsonArray("treasures")) {
        if (t.getAsJsonObject().get("guid").getAsString().equals(guid)) return t.getAsJsonObject();
      }
    }
    return null;
  }

  /** Energy grows by the score (1 to score_max) up to energy_max; boxes whose mark it reaches open. */
  private static Object collect(Player player, String scoreText, String treasure) {
    int score;
    try {
      score = Integer.parseInt(scoreText);
    } catch (NumberFormatException e) {
      return AccountApi.answer(400, "积分无效");
    }
    if (score < 1 || score > data.get("score_max").getAsInt()) return AccountApi.answer(400, "积分无效");
    if (treasure != null) {
      if (treasureOf(treasure) == null) return AccountApi.answer(404, "宝藏不存在");
      if (!player.found.add(treasure)) return AccountApi.answer(400, "该宝藏已领取");
    }
    player.collected = true;
    player.energy = Math.min(player.energy + score, data.get("energy_max").getAsInt());
    JsonArray marks = data.getAsJsonArray("box_energy");
    for (int i = 0; i < player.boxes.length; i++) {
      if (player.boxes[i] == BOX_LOCKED && player.energy >= marks.get(i).getAsInt()) player.boxes[i] = BOX_READY;
    }
    Map<String, Object> m = AccountApi.answer(200, "收集成功");
    m.put("data", Map.of("energy", player.energy));
    return m;
  }

  /** info/{box 1-4}: the prize on offer for an open box; draw/{prize_id}: take it; mine. */
  private static synchronized Object prize(StubServer.Request req) {
    String phone = AccountApi.phoneOf(req);
    if (phone == null) return AccountApi.tokenExpired();
    Player player = player(phone);
    String[] path = req.rest.split("/");
    if (path[0].equals("mine")) return SupportApi.ok(player.prizes);
    int n = Integer.parseInt(path[1]);
    if (path[0].equals("info")) {
      if (n < 1 || n > player.boxes.length) return AccountApi.answer(404, "宝箱不存在");
      if (player.boxes[n - 1] == BOX_LOCKED) return AccountApi.answer(400, "能量不足，宝箱未开启");
      if (player.boxes[n - 1] == BOX_DRAWN) return AccountApi.answer(400, "宝箱奖品已领取");
      JsonArray pool = data.getAsJsonArray("box_prizes").get(n - 1).getAsJsonArray();
      int prizeId = player.offered.computeIfAbsent(n, box -> pool.get(RANDOM.nextInt(pool.size())).getAsInt());
      JsonObject prize = data.getAsJsonObject("prizes").getAsJsonObject(String.valueOf(prizeId));
      Map<String, Object> offer = new LinkedHashMap<>();
      offer.put("prize_id", prizeId);
      offer.put("image_url", prize.get("cover_url").getAsString());
      offer.put("prize_name", prize.get("prize_name").getAsString());
      offer.put("description", prize.get("description").getAsString());
      return SupportApi.ok(offer);
    }
    if (path[0].equals("draw")) {
      for (Map.Entry<Integer, Integer> offer : player.offered.entrySet()) {
        if (offer.getValue() == n && player.boxes[offer.getKey() - 1] == BOX_READY) {
          player.boxes[offer.getKey() - 1] = BOX_DRAWN;
          player.offered.remove(offer.getKey());
          give(player, n);
          return AccountApi.answer(200, "领取成功");
        }
      }
      return AccountApi.answer(400, "没有可领取的奖品");
    }
    throw new IllegalArgumentException("no prize endpoint " + req.rest);
  }

  /** A red envelope's prize or one prize out of a lucky bag, once per user. */
  private static synchronized Object claim(StubServer.Request req, String kind) {
    String phone = AccountApi.phoneOf(req);
    if (phone == null) return AccountApi.tokenExpired();
    Player player = player(phone);
    JsonElement found = data.getAsJsonObject(kind).get(req.rest);
    if (found == null) return AccountApi.answer(404, "活动不存在");
    if (!player.claimed.add(kind + "/" + req.rest)) return AccountApi.answer(400, "已经领取过了");
    if (found.isJsonArray()) {
      give(player, found.getAsJsonArray().get(RANDOM.nextInt(found.getAsJsonArray().size())).getAsInt());
    } else {
      give(player, found.getAsInt());
    }
    return AccountApi.answer(200, "领取成功");
  }
}
