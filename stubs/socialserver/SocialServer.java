/*
 * Stand-in for the social services that can't be reached here: Twitter's OAuth and status update
 * endpoints, and Facebook Graph's photo upload and its token check after a login. An HTTPS server
 * on this machine (its key is the JVM's trust store, made by the build). It issues tokens and
 * checks them, reads the posted text and image, keeps them in received, and answers with what it got.
 */
package socialserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Unlike Twitter and Facebook, it checks no OAuth signature, consumer key or token secret, and it
 * answers for one user only, with id 1 and screen name player.
 */
public class SocialServer {

    private static final String GRAPH_ERROR = "{\"error\":{\"message\":\"Invalid OAuth access token.\",\"type\":\"OAuthException\",\"code\":190}}";

    private static SocialServer running;

    /** What was posted, one line a post: "tweet TEXT" or "photo MESSAGE", then " +N bytes" of image. */
    public final List<String> received = new CopyOnWriteArrayList<String>();

    private final Map<String, String> callbacks = new ConcurrentHashMap<String, String>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<String, String>();
    private final Map<String, List<String>> accessTokens = new ConcurrentHashMap<String, List<String>>();

    /** Starts the server on the port that the standin.port system property names, once. */
    public static synchronized SocialServer start() throws Exception {
        if (running == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port")), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            final SocialServer social = new SocialServer();
            server.createContext("/", exchange -> {
                try {
                    social.handle(exchange);
                } catch (JSONException e) {
                    throw new IOException(e);
                } finally {
                    exchange.close();
                }
            });
            server.start();
            running = social;
        }
        return running;
    }

    /** An access token for a player who signed in earlier and granted these permissions. */
    public String issueToken(String... permissions) {
        String token = newToken();
        accessTokens.put(token, Arrays.asList(permissions));
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, byte[]> fields = fields(exchange);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(authorization == null ? "" : authorization);
        while (m.find()) {
            fields.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8").getBytes(StandardCharsets.UTF_8));
        }
        String token = text(fields, "oauth_token");

        if (path.equals("/oauth/request_token")) {
            String issued = newToken();
            callbacks.put(issued, text(fields, "oauth_callback"));
            // Twitter answers only a signed request from a registered app, but here any request
            // gets a token, and the secret sent back is never stored or checked.
            send(exchange, 200, "oauth_token=" + issued + "&oauth_token_secret=" + newToken() + "&oauth_callback_confirmed=true");
        } else if (path.equals("/oauth/authorize") && callbacks.containsKey(token)) {
            // The player approves: the browser goes back to the app's callback with a verifier.
            String verifier = newToken();
            verifiers.put(token, verifier);
            // Twitter first shows the player a sign-in page, but here the redirect is sent at
            // once, with no page shown.
            exchange.getResponseHeaders().set("Location", callbacks.get(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/oauth/access_token") && token != null && verifiers.containsKey(token)
                && verifiers.remove(token).equals(text(fields, "oauth_verifier"))) {
            callbacks.remove(token);
            send(exchange, 200, "oauth_token=" + issueToken() + "&oauth_token_secret=" + newToken() + "&user_id=1&screen_name=player");
        } else if (path.startsWith("/1.1/statuses/update") && accessTokens.containsKey(token)) {
            String status = text(fields, "status");
            received.add("tweet " + status + image(fields));
            String date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
            // The id is the count of posts received so far, not a Twitter id, and the user's
            // created_at is the time of this post.
            send(exchange, 200, "{\"id\":" + received.size() + ",\"text\":" + JSONObject.quote(status) + ",\"created_at\":\"" + date
                    + "\",\"user\":{\"id\":1,\"screen_name\":\"player\",\"created_at\":\"" + date + "\"}}");
        } else if (path.equals("/") && fields.containsKey("batch")) {
            // A batch of Graph GETs, as the SDK checks a new token after a login.
            JSONArray batch = new JSONArray(text(fields, "batch"));
            JSONArray answers = new JSONArray();
            for (int i = 0; i < batch.length(); i++) {
                String[] url = batch.getJSONObject(i).getString("relative_url").split("\\?", 2);
                Map<String, byte[]> query = new HashMap<String, byte[]>();
                form(url.length > 1 ? url[1] : "", query);
                String body = graph(url[0], text(query, "access_token"));
                answers.put(new JSONObject().put("code", body == null ? 400 : 200).put("body", body == null ? GRAPH_ERROR : body));
            }
            send(exchange, 200, answers.toString());
        } else if (path.equals("/v2.2/me/photos") && accessTokens.containsKey(text(fields, "access_token"))) {
            received.add("photo " + text(fields, "message") + image(fields));
            // As with tweets, the photo id is the count of posts received, so photos and tweets
            // share one sequence.
            send(exchange, 200, "{\"id\":\"" + received.size() + "\"}");
        } else if (path.startsWith("/v2.2")) {
            send(exchange, 400, GRAPH_ERROR);
        } else {
            send(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
        }
    }

    /** A Graph GET for one of the player's tokens: the player's id, or the permissions granted. */
    private String graph(String path, String token) throws JSONException {
        List<String> permissions = token == null ? null : accessTokens.get(token);
        if (permissions == null) {
            return null;
        }
        JSONArray data = new JSONArray();
        for (String permission : permissions) {
            data.put(new JSONObject().put("permission", permission).put("status", "granted"));
        }
        // Only the exact relative URL v2.2/me gets the id; any other URL gets the granted
        // permission list, whatever it asks for, which Graph does not do.
        return path.equals("v2.2/me") ? "{\"id\":\"1\"}" : new JSONObject().put("data", data).toString();
    }

    /** The query's and the body's fields (form or multipart); an uploaded file is under "file". */
    private static Map<String, byte[]> fields(HttpExchange exchange) throws IOException {
        Map<String, byte[]> fields = new HashMap<String, byte[]>();
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        String body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
                int start = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (start > 0 && name.find() && name.start() < start) {
                    String key = part.substring(0, start).contains("filename=") ? "file" : name.group(1);
                    fields.put(key, part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
            body = "";
        }
        form(exchange.getRequestURI().getRawQuery(), fields);
        form(body, fields);
        return fields;
    }

    private static void form(String form, Map<String, byte[]> fields) throws IOException {
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"),
                    URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String text(Map<String, byte[]> fields, String name) {
        byte[] value = fields.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static String image(Map<String, byte[]> fields) {
        return fields.containsKey("file") ? " +" + fields.get("file").length + " bytes" : "";
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
