/*
 * The app's account and shell endpoints on the stand-in server (see StubServer): SMS sign-in
 * (a plain stand-in: code/send keeps a six-digit code per phone and logs it, code/verify accepts
 * that code once and issues a token), the profile of the token's user (info, nickname, avatar
 * upload), the home page content and the update check from the data files under
 * stubs/server/data/app. A token that was never issued or has expired is answered with code 40002.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi {
  static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;
  static final int MAX_NICKNAME = 12;
  private static final SecureRandom RANDOM = new SecureRandom();
  private static final Map<String, String> codes = new ConcurrentHashMap<>();
  private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
  private static final Map<String, User> users = new ConcurrentHashMap<>();
  private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();

  private static final class Session {
    final String phone;
    final long expires;

    Session(String phone, long expires) {
      this.phone = phone;
      this.expires = expires;
    }
  }

  private static final class User {
    final String mobile;
    volatile String nickname;
    volatile String avatar;

    User(String mobile) {
      this.mobile = mobile;
      this.nickname = "用户" + mobile.substring(mobile.length() - 4);
    }
  }

  private AccountApi() {
  }

  public static void register(StubServer s) throws Exception {
    s.on(443, true, "/api.php/code/send", AccountApi::sendCode);
    s.on(443, true, "/api.php/code/verify", AccountApi::verifyCode);
    s.on(443, true, "/api.php/accounts/profile/", AccountApi::profile);
    s.on(443, true, "/api.php/support/home", req -> StubServer.data("app/home.json"));
    s.on(443, true, "/aiworld.php", req -> StubServer.data("app/update.json"));
    s.on(443, true, "/app/files/", req -> StubServer.data("app/files/" + req.rest.replace("/", "")));
    s.on(443, true, "/app/avatars/", req -> {
      byte[] image = avatars.get(req.rest);
      if (image == null) throw new IllegalArgumentException("no avatar " + req.rest);
      return image;
    });
  }

  /** The code last sent to the phone, as the SMS would show it (null when none is pending). */
  public static String codeFor(String phone) {
    return codes.get(phone);
  }

  /** The phone signed in with the request's token parameter, or null for an unknown or expired token. */
  public static String phoneOf(StubServer.Request req) {
    String token = req.param("token");
    Session session = token == null ? null : sessions.get(token);
    if (session == null || session.expires < System.currentTimeMillis()) {
      return null;
    }
    return session.phone;
  }

  /** The answer to a request whose token is unknown or expired. */
  public static Map<String, Object> tokenExpired() {
    return answer(40002, "登录已过期，请重新登录");
  }

  static Map<String, Object> answer(int code, String msg) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("code", code);
    m.put("msg", msg);
    return m;
  }

  private static boolean isPhone(String phone) {
    return phone != null && phone.matches("1\\d{10}");
  }

  private static Object sendCode(StubServer.Request req) {
    String phone = req.param("mobile");
    if (!isPhone(phone)) return answer(400, "手机号格式不正确");
    String code = String.format("%06d", RANDOM.nextInt(1_000_000));
    codes.put(phone, code);
    System.out.println("[stub sms] code for " + phone + ": " + code);
    return answer(200, "验证码已发送");
  }

  private static Object verifyCode(StubServer.Request req) {
    String phone = req.param("mobile");
    String code = req.param("code");
    if (!isPhone(phone) || code == null || !code.equals(codes.get(phone))) {
      return answer(400, "验证码错误");
    }
    codes.remove(phone);
    users.computeIfAbsent(phone, User::new);
    String token = UUID.randomUUID().toString().replace("-", "");
    sessions.put(token, new Session(phone, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
    Map<String, Object> m = answer(200, "登录成功");
    m.put("data", Map.of("token", token));
    return m;
  }

  private static Object profile(StubServer.Request req) throws Exception {
    String phone = phoneOf(req);
    if (phone == null) return tokenExpired();
    User user = users.get(phone);
    switch (req.rest) {
      case "info":
        break;
      case "setNickname": {
        JsonObject body = new JsonParser().parse(req.text()).getAsJsonObject();
        String nickname = body.has("nickname") ? body.get("nickname").getAsString().trim() : "";
        if (nickname.isEmpty()) return answer(400, "昵称不能为空");
        if (nickname.length() > MAX_NICKNAME) return answer(400, "昵称最多12个字");
        user.nickname = nickname;
        return answer(200, "修改成功");
      }
      case "setAvatar": {
        byte[] image = Multipart.file(req, "avatar");
        if (image == null || image.length == 0) return answer(400, "请选择头像图片");
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        avatars.put(name, image);
        user.avatar = "https://api.example/app/avatars/" + name;
        Map<String, Object> m = answer(200, "上传成功");
        m.put("data", Map.of("avatar", user.avatar));
        return m;
      }
      default:
        throw new IllegalArgumentException("no profile endpoint " + req.rest);
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("nickname", user.nickname);
    data.put("avatar", user.avatar);
    data.put("mobile", user.mobile);
    Map<String, Object> m = answer(200, "ok");
    m.put("data", data);
    return m;
  }

  /** Reads one file part out of a multipart/form-data body. */
  static final class Multipart {
    static byte[] file(StubServer.Request req, String field) {
      String type = req.header("content-type");
      if (type == null || !type.contains("boundary=")) return null;
      byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""))
          .getBytes(StandardCharsets.ISO_8859_1);
      byte[] body = req.body;
      int at = indexOf(body, boundary, 0);
      while (at >= 0) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
        int next = indexOf(body, boundary, at + boundary.length);
        if (headerEnd < 0 || next < 0) return null;
        String headers = new String(body, at, headerEnd - at, StandardCharsets.UTF_8);
        if (headers.contains("name=\"" + field + "\"")) {
          int end = next - 2; // the CRLF before the boundary
          byte[] part = new byte[end - (headerEnd + 4)];
          System.arraycopy(body, headerEnd + 4, part, 0, part.length);
          return part;
        }
        at = next;
      }
      return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
      outer:
      for (int i = from; i <= data.length - pattern.length; i++) {
        for (int j = 0; j < pattern.length; j++) {
          if (data[i + j] != pattern[j]) continue outer;
        }
        return i;
      }
      return -1;
    }
  }
}
