// Stand-in for the app's backend (not available here): a small HTTP server on 127.0.0.1 over the
// catalogue in stubs/catalogue.json. It really searches (keyword in title, pan and file-type
// filters, pages), resolves share links (live, dead, moved, or pending until a later poll), and
// answers the version check and announcements that the app asks for. Tests start it in-process.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {
    private final HttpServer http;
    private final JSONObject catalogue;
    private final Set<String> seenQueries = new HashSet<>();
    private final Map<String, int[]> taskPolls = new HashMap<>();
    private final Map<String, JSONObject> taskItems = new HashMap<>();
    /** The newest version the service offers, and the lowest one it still lets run. */
    public volatile int latestVersionCode;
    public volatile int minVersionCode;

    private StandInServer(int port) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(new File("stubs/catalogue.json").toPath()), StandardCharsets.UTF_8));
        JSONObject app = catalogue.getJSONObject("app");
        latestVersionCode = app.getInt("version_code");
        minVersionCode = app.getInt("min_version_code");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::handle);
        http.start();
    }

    /** Starts on the given port of 127.0.0.1 (0: any free one). */
    public static StandInServer start(int port) throws IOException, JSONException {
        return new StandInServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        long started = System.nanoTime();
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JSONObject data;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/api/search": data = search(q, started); break;
                case "/api/resolve": data = resolve(q.getOrDefault("url", "")); break;
                case "/api/resolve/poll": data = poll(q.getOrDefault("task_id", "")); break;
                case "/api/app/version": data = version(Integer.parseInt(q.getOrDefault("version_code", "0"))); break;
                case "/api/app/announcements": data = new JSONObject().put("items", catalogue.getJSONArray("announcements")); break;
                default: data = null;
            }
        } catch (JSONException | NumberFormatException e) {
            data = null;
            status = 400;
        }
        if (data == null && status == 200) status = 404;
        byte[] body = (data == null ? new JSONObject() : wrap(data)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject wrap(JSONObject data) {
        try {
            return new JSONObject().put("code", 0).put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private JSONObject search(Map<String, String> q, long started) throws JSONException {
        String keyword = q.getOrDefault("q", "").trim();
        String pan = q.getOrDefault("pan", "all");
        String ft = q.getOrDefault("ft", "");
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int size = catalogue.getInt("page_size");
        JSONArray all = catalogue.getJSONArray("items");
        Set<String> pans = new LinkedHashSet<>();
        Set<String> fts = new LinkedHashSet<>();
        JSONArray matches = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (keyword.isEmpty() || !item.getString("title").toLowerCase().contains(keyword.toLowerCase())) continue;
            pans.add(item.getString("pan"));
            fts.add(item.getString("ft"));
            if (!pan.equals("all") && !pan.equals(item.getString("pan"))) continue;
            if (!ft.isEmpty() && !ft.equals(item.getString("ft"))) continue;
            matches.put(item);
        }
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(matches.length(), page * size); i++) items.put(matches.get(i));
        boolean cached;
        synchronized (seenQueries) {
            cached = !seenQueries.add(keyword + '\u0001' + pan + '\u0001' + ft + '\u0001' + page);
        }
        return new JSONObject()
            .put("keyword", keyword)
            .put("total", matches.length())
            .put("has_more", page * size < matches.length())
            .put("elapsed_ms", (System.nanoTime() - started) / 1_000_000)
            .put("pan_types", new JSONArray(pans))
            .put("ft_types", new JSONArray(fts))
            .put("items", items)
            .put("from_cache", cached);
    }

    private JSONObject resolve(String url) throws JSONException {
        JSONArray all = catalogue.getJSONArray("items");
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (!item.getString("url").equals(url)) continue;
            switch (item.getString("status")) {
                case "dead": return new JSONObject().put("status", "dead");
                case "moved": return moved(item);
                case "pending":
                    synchronized (taskPolls) {
                        String task = "task-" + (taskPolls.size() + 1);
                        taskPolls.put(task, new int[] {item.optInt("polls", 1)});
                        taskItems.put(task, item);
                        return new JSONObject().put("status", "pending").put("task_id", task);
                    }
                default: return new JSONObject().put("status", "success");
            }
        }
        return new JSONObject().put("status", "off");
    }

    /** A pending task stays pending until it has been polled its item's "polls" times. */
    private JSONObject poll(String task) throws JSONException {
        synchronized (taskPolls) {
            int[] left = taskPolls.get(task);
            if (left == null) return null;
            return --left[0] > 0 ? new JSONObject().put("status", "pending").put("task_id", task) : moved(taskItems.get(task));
        }
    }

    private static JSONObject moved(JSONObject item) throws JSONException {
        return new JSONObject().put("status", "success").put("new_url", item.getString("new_url")).put("new_code", item.optString("new_code"));
    }

    private JSONObject version(int versionCode) throws JSONException {
        JSONObject app = catalogue.getJSONObject("app");
        int latest = latestVersionCode;
        return new JSONObject()
            .put("has_update", versionCode < latest)
            .put("version_code", latest)
            .put("version_name", app.getString("version_name"))
            .put("update_type", versionCode < minVersionCode ? "force" : "normal")
            .put("title", app.getString("title"))
            .put("notes_html", app.getString("notes_html"))
            .put("download_url", app.getString("download_url"));
    }
}
