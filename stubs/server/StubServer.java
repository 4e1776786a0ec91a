/*
 * Stand-in for the app's server (reached through app.account.APIManager at dranevia_protocol://
 * dranevia_host), which cannot be had here. A small HTTP server on 127.0.0.1:18765 (JDK
 * com.sun.net.httpserver) that computes each answer from the request and the data in
 * stubs/server/stub-data.json (app info, products, users by access token, videos, purchases).
 *
 * Paths (requests send "Authorization: Bearer <token>" and "App-Version: <versionCode>"):
 *   GET  app_info/android                 service status and text, WebView url, versions
 *   GET  purchases/android                {"purchases": products}
 *   POST receipt_validation/android       {productID, purchaseToken} -> {"orderId", "productID"}   (token)
 *   GET  auth/user, PUT auth/user         the user; PUT stores the body's keys into it              (token)
 *   GET  videos/<id>, next_live/<id>/status  {"video": {id, channel, name, state, onair times}}
 *   GET  live_status/<id>                 {"videoId", "state": LIVE / OFFLINE}
 *   GET  video_info/<id>                  {videoId, streamKey, ingestEndpoint, archivePath, playbackUrl}
 *   GET  web/...                          a small HTML page (the WebView start url)
 * Errors answer {"code", "message"}; those needing an action by the app add "action" and "text":
 * an App-Version below forceUpdateAppVersion gives 426/42601 "store", an unknown token 401/40101
 * "top". Unknown video 404/40401, unknown purchase 404/40402, bad body 400/40001.
 */
package server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public final class StubServer {
    public static final int PORT = 18765;
    /** Where the running server's context is kept: a system property is seen by every Robolectric
     *  sandbox of the JVM, while each sandbox loads its own copy of this class. */
    private static final String KEY = "server.StubServer.context";
    private static final HttpHandler HANDLER = StubServer::handle;
    private static JSONObject data;

    private StubServer() {
    }

    /**
     * Starts the server once per JVM. A start from another class loader (another sandbox) keeps the
     * bound server and puts this loader's handler and data in place of the earlier one.
     */
    public static void start() {
        data();
        Properties properties = System.getProperties();
        synchronized (properties) {
            HttpContext context = (HttpContext) properties.get(KEY);
            if (context != null && context.getHandler() == HANDLER) {
                return;
            }
            HttpServer server;
            if (context == null) {
                try {
                    server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                } catch (IOException e) {
                    throw new IllegalStateException("port " + PORT + " is not free", e);
                }
                server.start();
            } else {
                server = context.getServer();
                server.removeContext(context);
            }
            properties.put(KEY, server.createContext("/", HANDLER));
        }
    }

    public static void stop() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            HttpContext context = (HttpContext) properties.remove(KEY);
            if (context != null) {
                context.getServer().stop(0);
            }
        }
    }

    /** Reloads the data file, undoing every change. */
    public static synchronized void reset() {
        Path file = Paths.get(System.getProperty("user.dir"), "stubs", "server", "stub-data.json");
        try {
            data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    /** The data the answers are computed from; a test may change it (reset() restores it). */
    public static synchronized JSONObject data() {
        if (data == null) {
            reset();
        }
        return data;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try {
            synchronized (StubServer.class) {
                Object answer = answer(exchange.getRequestMethod(), path.split("/"), exchange.getRequestHeaders(), body);
                if (answer instanceof Failure) {
                    status = ((Failure) answer).status;
                    text = ((Failure) answer).body.toString();
                } else if (answer instanceof JSONObject) {
                    text = answer.toString();
                } else {
                    type = "text/html; charset=utf-8";
                    text = "<html><head><meta charset=\"utf-8\"></head><body>" + answer + "</body></html>";
                }
            }
        } catch (JSONException e) {
            status = 500;
            text = error(500, 50001, "サーバーのデータが不正です: " + e.getMessage()).body.toString();
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A JSONObject answer, an Failure, or the text of an HTML page. */
    private static Object answer(String method, String[] path, Headers headers, String body) throws JSONException {
        JSONObject data = data();
        if (is(method, path, "GET", "app_info", "android")) {
            JSONObject info = data.getJSONObject("appInfo");
            JSONObject answer = pick(info, "serviceStatus", "text", "url");
            for (String key : new String[]{"currentAppVersion", "forceUpdateAppVersion", "termsVersion", "policyVersion"}) {
                answer.put(key, new JSONObject().put("version", info.getInt(key)));
            }
            return answer;
        }
        if (is(method, path, "GET", "purchases", "android")) {
            return new JSONObject().put("purchases", data.getJSONArray("products"));
        }
        if (method.equals("GET") && path[0].equals("web")) {
            return "/" + String.join("/", path);
        }
        if (path.length >= 2 && (path[0].equals("videos") || path[0].equals("next_live") || path[0].equals("live_status") || path[0].equals("video_info"))) {
            JSONObject video = data.getJSONObject("videos").optJSONObject(path[1]);
            if (video == null) {
                return error(404, 40401, "配信が見つかりません");
            }
            if (is(method, path, "GET", "videos", "*") || is(method, path, "GET", "next_live", "*", "status")) {
                JSONObject answer = pick(video, "channel", "name", "state", "onairStartTime", "onairEndTime", "ticketRequired");
                return new JSONObject().put("video", answer.put("id", path[1]));
            }
            if (is(method, path, "GET", "live_status", "*")) {
                return new JSONObject().put("videoId", path[1]).put("state", video.getString("streamState"));
            }
            if (is(method, path, "GET", "video_info", "*")) {
                return pick(video, "streamKey", "ingestEndpoint", "archivePath", "playbackUrl").put("videoId", path[1]);
            }
        }
        boolean user = is(method, path, "GET", "auth", "user") || is(method, path, "PUT", "auth", "user");
        if (!user && !is(method, path, "POST", "receipt_validation", "android")) {
            return error(404, 40400, "見つかりません");
        }
        // Signed-in paths: the app version first, then the access token.
        String version = headers.getFirst("App-Version");
        if (version == null || !version.matches("\\d+")
                || Long.parseLong(version) < data.getJSONObject("appInfo").getInt("forceUpdateAppVersion")) {
            return action(426, 42601, "store", "アップデートのお知らせ", "最新版のアプリをストアからインストールしてください。");
        }
        String authorization = headers.getFirst("Authorization");
        JSONObject profile = authorization == null || !authorization.startsWith("Bearer ") ? null
                : data.getJSONObject("users").optJSONObject(authorization.substring(7));
        if (profile == null) {
            return action(401, 40101, "top", "ログインエラー", "ログイン情報を確認できませんでした。アプリを再起動してください。");
        }
        if (method.equals("GET")) {
            return new JSONObject(profile.toString());
        }
        JSONObject request;
        try {
            request = new JSONObject(body);
        } catch (JSONException e) {
            return error(400, 40001, "リクエストが不正です");
        }
        if (user) {
            for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                profile.put(key, request.get(key));
            }
            return new JSONObject(profile.toString());
        }
        JSONObject purchase = data.getJSONObject("purchases").optJSONObject(request.optString("purchaseToken"));
        if (purchase == null || !purchase.getString("productID").equals(request.optString("productID"))) {
            return error(404, 40402, "購入情報が見つかりません");
        }
        return pick(purchase, "orderId", "productID");
    }

    /** Whether the request is method on path; "*" in the pattern matches any one segment. */
    private static boolean is(String method, String[] path, String wanted, String... pattern) {
        if (!method.equals(wanted) || path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    /** A new object with those of the keys that from holds. */
    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject answer = new JSONObject();
        for (String key : keys) {
            if (from.has(key)) {
                answer.put(key, from.get(key));
            }
        }
        return answer;
    }

    private static Failure error(int status, int code, String message) {
        Failure error = new Failure(status);
        try {
            error.body.put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return error;
    }

    private static Failure action(int status, int code, String action, String text, String message) throws JSONException {
        Failure error = error(status, code, message);
        error.body.put("action", action).put("text", text);
        return error;
    }

    private static final class Failure {
        final int status;
        final JSONObject body = new JSONObject();

        Failure(int status) {
            this.status = status;
        }
    }
}
