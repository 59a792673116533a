/*
 * Stand-in for the Twitter API that Tweet reaches through twitter4j: the xAuth access token for a
 * name and password (refused when either is empty) and statuses/update, which posts and answers
 * the status only for an access token that it issued. It keeps the statuses it posted. twitter4j
 * asks for the token over https only, so it serves https with the key in the keystore that the
 * system property standin.keystore names (the build makes it, and the JVM trusts it). twitter4j
 * is pointed at it through its own system properties twitter4j.oauth.accessTokenURL and
 * twitter4j.restBaseURL; pointTwitter4jHere sets them.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TwitterServer {

    public final List<String> statuses = new ArrayList<String>();
    private final Map<String, String> users = new HashMap<String, String>();
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final HttpServer server;

    public TwitterServer() throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        this.server = server;
        server.createContext("/oauth/access_token", this::accessToken);
        server.createContext("/statuses/update.json", this::update);
        server.start();
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void pointTwitter4jHere() {
        String base = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", base);
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(bytes);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        params.putAll(ScoresServer.query(exchange));
        return params;
    }

    private synchronized void accessToken(HttpExchange exchange) throws IOException {
        Map<String, String> params = form(exchange);
        String name = params.get("x_auth_username");
        String password = params.get("x_auth_password");
        // Any non-empty name and password get a token here, unlike Twitter, which checks the
        // password against the account before issuing an access token.
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            ScoresServer.answer(exchange, 401, "text/plain", "Invalid user name or password".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String token = "token-" + (users.size() + 1);
        users.put(token, name);
        String body = "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&screen_name=" + name;
        ScoresServer.answer(exchange, 200, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void update(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher token = OAUTH_TOKEN.matcher(authorization == null ? "" : authorization);
        String status = form(exchange).get("status");
        // Only the presence of an issued token is checked here and the OAuth signature is never
        // verified, unlike Twitter, which rejects a request whose signature does not match.
        if (!token.find() || !users.containsKey(URLDecoder.decode(token.group(1), StandardCharsets.UTF_8)) || status == null) {
            ScoresServer.answer(exchange, 401, "text/plain", "Could not authenticate you".getBytes(StandardCharsets.UTF_8));
            return;
        }
        statuses.add(status);
        String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
        // The id here is the count of statuses posted so far, starting at 1, unlike Twitter, which
        // gives each status its own large unique id.
        String json = "{\"id\":" + statuses.size() + ",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"created_at\":\"" + createdAt + "\",\"source\":\"web\",\"truncated\":false,\"favorited\":false}";
        ScoresServer.answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }
}
