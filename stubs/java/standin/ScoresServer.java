/*
 * Stand-in for the game's scores server (index.php on scores.example). A request that carries
 * train_arrived and player_name stores that score for its level and answers OK; one that carries
 * start_index answers the level's scores, best first, from that index on, one
 * "player_name|train_arrived|player_identifier" line each.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoresServer implements HttpHandler {

    private final Map<String, List<String[]>> scoresByLevel = new HashMap<String, List<String[]>>();
    private final HttpServer server;

    public ScoresServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/index.php", this);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    static void answer(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int score(String[] entry) {
        try {
            return Integer.parseInt(entry[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String level = params.get("level");
        if (level == null) {
            answer(exchange, 400, "text/plain", "no level".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String[]> scores = scoresByLevel.get(level);
        if (scores == null) {
            scores = new ArrayList<String[]>();
            scoresByLevel.put(level, scores);
        }
        StringBuilder body = new StringBuilder();
        if (params.containsKey("train_arrived") && params.containsKey("player_name")) {
            scores.add(new String[] { params.get("player_name"), params.get("train_arrived"), params.get("player_identifier") });
            scores.sort((a, b) -> score(b) - score(a));
            body.append("OK");
        } else {
            int start = Integer.parseInt(params.getOrDefault("start_index", "0"));
            for (int i = Math.max(start, 0); i < scores.size(); i++) {
                String[] entry = scores.get(i);
                body.append(entry[0]).append('|').append(entry[1]).append('|').append(entry[2]).append('\n');
            }
        }
        answer(exchange, 200, "text/plain", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        new ScoresServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
