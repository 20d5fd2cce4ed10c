// Stand-in for the ad platform's verification server: a loopback HTTP server that holds the apps
// registered with it and accepts a package and key only when the key is the one registered for
// that package. GET /verify?pkg=..&key=.. answers {"code":0,"msg":"success"} or a refusal.
package adplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class VerificationServer {
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final HttpServer server;

    private VerificationServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/verify", this::verify);
        server.start();
    }

    /** Starts a server on a free loopback port and points the SDK's ad.sdk.server setting at it. */
    public static VerificationServer start() throws IOException {
        VerificationServer verificationServer = new VerificationServer();
        System.setProperty("ad.sdk.server", verificationServer.url());
        return verificationServer;
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void register(String packageName, String appKey) {
        keys.put(packageName, appKey);
    }

    public void stop() {
        server.stop(0);
    }

    private void verify(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String pkg = query.get("pkg");
        String key = query.get("key");
        boolean accepted = key != null && key.equals(keys.get(pkg));
        System.out.println("verification server: " + pkg + " with key " + key + (accepted ? " accepted" : " refused"));
        String body = accepted ? "{\"code\":0,\"msg\":\"success\"}"
                : keys.containsKey(pkg) ? "{\"code\":40301,\"msg\":\"wrong key\"}"
                : "{\"code\":40401,\"msg\":\"app not registered\"}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
