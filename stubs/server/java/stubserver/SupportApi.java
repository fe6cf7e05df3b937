/*
 * The app's support endpoints on the stand-in server (see StubServer): the signed-in user's
 * receiving addresses (list, add, edit, with the fields checked), the card wallet built from the
 * prizes the user holds (ActivityApi's state), and the content read from the data files under
 * stubs/server/data/support: module lists (subModules), module details (modules) and the AR
 * history scenes.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SupportApi {
  private static final Map<String, List<Map<String, Object>>> addresses = new ConcurrentHashMap<>();

  private SupportApi() {
  }

  public static void register(StubServer s) throws Exception {
    JsonObject subModules = load("support/subModules.json");
    JsonObject modules = load("support/modules.json");
    JsonObject history = load("support/history.json");
    s.on(443, true, "/api.php/accounts/settings/", SupportApi::settings);
    s.on(443, true, "/api.php/accounts/wallets/mine", SupportApi::wallet);
    s.on(443, true, "/api.php/support/subModules/", req -> found(subModules.get(req.rest)));
    s.on(443, true, "/api.php/support/modules/", req -> found(modules.get(req.rest)));
    s.on(443, true, "/api.php/support/HistoryScenes/", req -> {
      if (req.rest.equals("all")) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : history.entrySet()) {
          Map<String, Object> scene = new LinkedHashMap<>();
          scene.put("guid", e.getKey());
          scene.put("cover_url", e.getValue().getAsJsonObject().get("cover_url").getAsString());
          list.add(scene);
        }
        return ok(list);
      }
      return found(req.rest.startsWith("info/") ? history.get(req.rest.substring(5)) : null);
    });
  }

  static JsonObject load(String name) throws Exception {
    return new JsonParser().parse(new String(StubServer.data(name), StandardCharsets.UTF_8)).getAsJsonObject();
  }

  static Map<String, Object> ok(Object data) {
    Map<String, Object> m = AccountApi.answer(200, "ok");
    m.put("data", data);
    return m;
  }

  private static Object found(JsonElement data) {
    return data == null ? AccountApi.answer(404, "内容不存在") : ok(data);
  }

  /** getAddress; addAddress and setAddress/{guid} with a JSON body {username, phone, address}. */
  private static Object settings(StubServer.Request req) {
    String phone = AccountApi.phoneOf(req);
    if (phone == null) return AccountApi.tokenExpired();
    List<Map<String, Object>> mine = addresses.computeIfAbsent(phone, p -> new ArrayList<>());
    if (req.rest.equals("getAddress")) return ok(mine);
    Map<String, Object> entry;
    if (req.rest.equals("addAddress")) {
      entry = new LinkedHashMap<>();
      entry.put("guid", UUID.randomUUID().toString().replace("-", ""));
    } else if (req.rest.startsWith("setAddress/")) {
      String guid = req.rest.substring("setAddress/".length());
      entry = mine.stream().filter(a -> guid.equals(a.get("guid"))).findFirst().orElse(null);
      if (entry == null) return AccountApi.answer(404, "地址不存在");
    } else {
      throw new IllegalArgumentException("no settings endpoint " + req.rest);
    }
    JsonObject body = new JsonParser().parse(req.text()).getAsJsonObject();
    String username = text(body, "username");
    String mobile = text(body, "phone");
    String address = text(body, "address");
    if (username.isEmpty()) return AccountApi.answer(400, "请填写收件人");
    if (!mobile.matches("1\\d{10}")) return AccountApi.answer(400, "手机号格式不正确");
    if (address.isEmpty()) return AccountApi.answer(400, "请填写详细地址");
    entry.put("username", username);
    entry.put("phone", mobile);
    entry.put("address", address);
    if (!mine.contains(entry)) mine.add(entry);
    return AccountApi.answer(200, "保存成功");
  }

  private static String text(JsonObject body, String name) {
    return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString().trim() : "";
  }

  /** The user's prizes grouped by kind, each group under its title. */
  private static Object wallet(StubServer.Request req) {
    String phone = AccountApi.phoneOf(req);
    if (phone == null) return AccountApi.tokenExpired();
    Map<Integer, List<Map<String, Object>>> byKind = new LinkedHashMap<>();
    for (Map<String, Object> prize : ActivityApi.prizesOf(phone)) {
      byKind.computeIfAbsent((Integer) prize.get("assort"), k -> new ArrayList<>()).add(prize);
    }
    List<Map<String, Object>> groups = new ArrayList<>();
    byKind.forEach((kind, prizes) -> {
      Map<String, Object> group = new LinkedHashMap<>();
      group.put("title", ActivityApi.walletTitle(kind));
      group.put("data", prizes);
      groups.add(group);
    });
    return ok(groups);
  }
}
