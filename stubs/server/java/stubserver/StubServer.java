/*
 * Stand-in for the app's servers (the *.example hosts and the AR map server): one small HTTP/HTTPS
 * server on the JDK's com.sun.net.httpserver, with in-memory state and the data files under
 * stubs/server/data. The JVM's hosts file (target/hosts, made by the build) sends every *.example
 * name to the address this server listens on (-Dstub.addr, 127.0.0.1 by default); https uses the
 * build's self-signed certificate (target/stub-keystore.p12), trusted through javax.net.ssl.trustStore.
 * Each part of the app registers its endpoints in a class of this package.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
  public static final Gson GSON = new GsonBuilder().serializeNulls().create();

  /** Answers one request: a String or byte[] is sent as it is, anything else as JSON. */
  public interface Handler {
    Object handle(Request request) throws Exception;
  }

  /** An answer sending the client to another address (302 with a Location header). */
  public static final class Redirect {
    public final String location;

    public Redirect(String location) {
      this.location = location;
    }
  }

  /** A request: method, path (without the context prefix), query and form parameters, body. */
  public static final class Request {
    public final String method;
    public final String path;
    public final String rest;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    public final byte[] body;

    Request(HttpExchange ex, String prefix) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath();
      rest = path.length() > prefix.length() ? path.substring(prefix.length()) : "";
      ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
      body = readAll(ex.getRequestBody());
      parse(ex.getRequestURI().getRawQuery());
      String type = headers.getOrDefault("content-type", "");
      if (type.startsWith("application/x-www-form-urlencoded")) {
        parse(new String(body, StandardCharsets.UTF_8));
      }
    }

    private void parse(String query) {
      if (query == null || query.isEmpty()) return;
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        String k = eq < 0 ? pair : pair.substring(0, eq);
        String v = eq < 0 ? "" : pair.substring(eq + 1);
        params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
      }
    }

    public String param(String name) {
      return params.get(name);
    }

    public String header(String name) {
      return headers.get(name.toLowerCase());
    }

    public String text() {
      return new String(body, StandardCharsets.UTF_8);
    }
  }

  /** The parts, each a class of this package with a static register(StubServer). */
  private static final String[] PARTS = {
    "MapApi", "OutlineApi", "PositioningApi", "ArApi", "AccountApi", "SupportApi", "ActivityApi"
  };

  private static StubServer running;
  private final String address = System.getProperty("stub.addr", "127.0.0.1");
  private final Map<Integer, HttpServer> servers = new HashMap<>();
  private final Map<String, Map<String, Handler>> handlers = new HashMap<>();

  /** Starts the server once per JVM, with every part's endpoints. */
  public static synchronized StubServer start() throws Exception {
    if (running == null) {
      running = new StubServer();
      for (String part : PARTS) {
        Class<?> api;
        try {
          api = Class.forName("stubserver." + part);
        } catch (ClassNotFoundException absent) {
          continue;
        }
        api.getMethod("register", StubServer.class).invoke(null, running);
      }
    }
    return running;
  }

  /** Registers handler for every path under prefix on the given port. */
  public synchronized void on(int port, boolean https, String prefix, Handler handler) throws Exception {
    on(null, port, https, prefix, handler);
  }

  /**
   * Registers handler for the paths under prefix on the given port, for requests to one host only
   * (null: any host without a handler of its own), since every name reaches the same address.
   */
  public synchronized void on(String host, int port, boolean https, String prefix, Handler handler) throws Exception {
    Map<String, Handler> byHost = handlers.get(port + prefix);
    if (byHost != null) {
      byHost.put(host, handler);
      return;
    }
    byHost = new HashMap<>();
    byHost.put(host, handler);
    handlers.put(port + prefix, byHost);
    Map<String, Handler> hosts = byHost;
    HttpServer server = servers.get(port);
    if (server == null) {
      InetSocketAddress at = new InetSocketAddress(address, port);
      if (https) {
        HttpsServer secure = HttpsServer.create(at, 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server = secure;
      } else {
        server = HttpServer.create(at, 0);
      }
      server.setExecutor(Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
      }));
      server.start();
      servers.put(port, server);
    }
    server.createContext(prefix, ex -> {
      try {
        String name = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        Object answer = hosts.getOrDefault(name, hosts.get(null)).handle(new Request(ex, prefix));
        if (answer instanceof Redirect) {
          ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
          ex.sendResponseHeaders(302, -1);
          ex.close();
          return;
        }
        send(ex, 200, answer);
      } catch (Exception e) {
        send(ex, 500, "{\"code\":500,\"message\":\"" + e + "\"}");
      }
    });
  }

  private static void send(HttpExchange ex, int status, Object answer) throws IOException {
    byte[] bytes;
    if (answer instanceof byte[]) {
      bytes = (byte[]) answer;
    } else {
      bytes = (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    }
    ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static SSLContext sslContext() throws Exception {
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
      keys.load(in, "changeit".toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "changeit".toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    // Initialises the JDK's TLS classes now: made later, after a Robolectric test has put Conscrypt
    // first among the providers, their EC setup fails and every https exchange hangs.
    ssl.createSSLEngine();
    return ssl;
  }

  /** A data file under stubs/server/data. */
  public static byte[] data(String name) throws IOException {
    Path file = Paths.get(System.getProperty("stub.data", "stubs/server/data"), name);
    return Files.readAllBytes(file);
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toByteArray();
  }
}
