/*
 * Stand-in for the app's web server (www.apphub.example / www.apphub-intl.example), which can't
 * be had. A small working replacement that serves what a folder holds, on the port the app's
 * URLs name (80; the hosts file maps the names to 127.0.0.1):
 * - any other file under the folder at the request's path is sent as it is (e.g. app/hondahack.php
 *   holding {"error": ...} or {"blocked": true});
 * - app/hondahack.php: update JSON (file, version, summary, size, url) of the newest release
 *   app/release/<name>-<version>.<ext>, its summary read from <name>-<version>.txt beside it;
 * - app/video/2/index.php: an index page of app/video/2/*.mp4 with preview:// and download:// links
 *   (each followed by the encoded URL of the video);
 * - app/appstore.php: the store page, a JSON array of the apps in app/store/, each file named
 *   <package>-<version>.apk or .zip, its name and summary from <file>.txt (first line, rest);
 * - app/vr.php: speech plain stand-in (no speech recognition here): keeps the upload and answers
 *   {"result": text} with the text set for the next request, or {"error": ...} when none is set;
 * - root/activate.php: the activation server, which always refuses (no file overrides it).
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WebServer {
    private final File root;
    private final HttpServer server;
    private volatile String speechText;
    private volatile byte[] lastSpeechUpload;
    private volatile String lastSpeechQuery;
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private WebServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves the folder on port 80, where the app's URLs point. */
    public static WebServer start(File root) throws IOException {
        return new WebServer(root, 80);
    }

    public static WebServer start(File root, int port) throws IOException {
        return new WebServer(root, port);
    }

    public void stop() {
        server.stop(0);
    }

    /** The text app/vr.php answers to the next request (once). */
    public void setSpeechText(String text) {
        speechText = text;
    }

    /** The body of the last request to app/vr.php (the recording), or null. */
    public byte[] getLastSpeechUpload() {
        return lastSpeechUpload;
    }

    /** The query string of the last request to app/vr.php, or null. */
    public String getLastSpeechQuery() {
        return lastSpeechQuery;
    }

    /** Path and query of every request so far. */
    public List<String> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            requests.add(exchange.getRequestURI().toString());
            File file = new File(root, path);
            if (path.equals("/root/activate.php")) {
                // Always refuses, whatever the folder holds.
                JSONObject json = new JSONObject().put("activated", false).put("error", "Activation refused");
                send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            } else if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
            } else if (path.equals("/app/hondahack.php")) {
                send(exchange, 200, "application/json", release(base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/video/2/index.php")) {
                send(exchange, 200, "text/html; charset=utf-8", videoIndex(base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/appstore.php")) {
                send(exchange, 200, "application/json", store(base).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/app/vr.php")) {
                lastSpeechUpload = exchange.getRequestBody().readAllBytes();
                lastSpeechQuery = exchange.getRequestURI().getRawQuery();
                String text = speechText;
                speechText = null;
                JSONObject json = new JSONObject();
                if (text != null)
                    json.put("result", text);
                else
                    json.put("error", "No speech recognised");
                send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/html", "<html><head><title>404 Not Found</title></head><body>404 Not Found</body></html>"
                        .getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject release(String base) throws Exception {
        File newest = null;
        for (File file : files("app/release")) {
            if (!file.getName().endsWith(".txt") && (newest == null || compare(version(file), version(newest)) > 0))
                newest = file;
        }
        if (newest == null)
            return new JSONObject().put("error", "No release");
        return new JSONObject()
                .put("file", base + "/app/release/" + newest.getName())
                .put("version", version(newest))
                .put("summary", text(newest, "").trim())
                .put("size", newest.length())
                .put("url", base + "/app/release/");
    }

    private String videoIndex(String base) {
        StringBuilder html = new StringBuilder("<html><head><title>Startup videos</title></head><body><ul>\n");
        for (File file : files("app/video/2")) {
            if (!file.getName().endsWith(".mp4"))
                continue;
            String url = encode(base + "/app/video/2/" + file.getName());
            html.append("<li>").append(file.getName())
                    .append(" <a href=\"preview://").append(url).append("\">Preview</a>")
                    .append(" <a href=\"download://").append(url).append("\">Download</a></li>\n");
        }
        return html.append("</ul></body></html>\n").toString();
    }

    private JSONArray store(String base) throws Exception {
        JSONArray apps = new JSONArray();
        for (File file : files("app/store")) {
            String name = file.getName();
            if (!name.endsWith(".apk") && !name.endsWith(".zip"))
                continue;
            String stem = name.substring(0, name.lastIndexOf('.'));
            String pkg = stem.substring(0, stem.lastIndexOf('-'));
            String[] lines = text(file, pkg).split("\n", 2);
            apps.put(new JSONObject()
                    .put("name", lines[0].trim())
                    .put("package", pkg)
                    .put("version", version(file))
                    .put("summary", lines.length > 1 ? lines[1].trim() : "")
                    .put("size", file.length())
                    .put("file", base + "/app/store/" + name));
        }
        return apps;
    }

    private List<File> files(String dir) {
        File[] list = new File(root, dir).listFiles();
        List<File> files = new ArrayList<>(list == null ? List.of() : Arrays.asList(list));
        files.sort(null);
        return files;
    }

    /** "HondaHack-7.1.0.apk" gives "7.1.0". */
    private static String version(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('-') + 1, name.lastIndexOf('.'));
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /** The text of <file without extension>.txt, or the fallback. */
    private static String text(File file, String fallback) throws IOException {
        String name = file.getName();
        File txt = new File(file.getParentFile(), name.substring(0, name.lastIndexOf('.')) + ".txt");
        return txt.isFile() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8) : fallback;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String type(String name) {
        if (name.endsWith(".json"))
            return "application/json";
        if (name.endsWith(".html") || name.endsWith(".php"))
            return "text/html; charset=utf-8";
        if (name.endsWith(".mp4"))
            return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
