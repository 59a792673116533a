/*
 * Stand-in for the Rhythm ad server. getAds answers with the first ad put into it for the
 * request's type (parameter t), in the content type it was put with (none when null), gzipped
 * when the request allows it; 204 when it holds none for that type. Every request to it, pings
 * included, is kept as "METHOD path?query". AdServerClient is pointed at it through the
 * rnmdAdServer preference; pointClientHere sets it.
 */
package standin;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class RhythmAdServer {

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String[]> ads = new HashMap<String, String[]>();
    private final HttpServer server;

    public RhythmAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void put(String type, String contentType, String body) {
        if (!ads.containsKey(type)) {
            ads.put(type, new String[] { contentType, body });
        }
    }

    public void pointClientHere(Context context) {
        context.getSharedPreferences("rnmdSDKPrefs", 0).edit()
                .putString("rnmdAdServer", "127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query != null ? "?" + query : ""));
        String[] ad = null;
        if (exchange.getRequestURI().getPath().equals("/getAds")) {
            synchronized (this) {
                ad = ads.get(ScoresServer.query(exchange).get("t"));
            }
        }
        if (ad == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] body = ad[1].getBytes(StandardCharsets.UTF_8);
        String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (encoding != null && encoding.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (ad[0] != null) {
            exchange.getResponseHeaders().set("Content-Type", ad[0]);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
