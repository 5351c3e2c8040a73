// Stand-in for the app's backend (not part of the app): a small HTTP server on 127.0.0.1 that answers
// the registration (json-register-user.php), the background and sticker-pack lists, the images they
// name, each sticker pack as a zip, and a store page for the update check, all made from the data
// folder beside this file. Lists and zips are built from the folders on each request.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Routes: POST /play/admin/json-register-user.php, GET /backgrounds.json, GET /stickers.json,
 * GET /stickers/PACK.zip, GET /store/apps/details?id=PKG, and GET of the PNG/JPEG files under the
 * data folder (backgrounds/, stickers/, icons/).
 */
public class BackendServer {
    public static final String REGISTER_PATH = "/play/admin/json-register-user.php";

    private final HttpServer server;
    private final File dataDir;

    private BackendServer(HttpServer server, File dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts a server on 127.0.0.1 with a free port, serving from dataDir. */
    public static BackendServer start(File dataDir) throws IOException {
        return start(dataDir, 0);
    }

    public static BackendServer start(File dataDir, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final BackendServer backend = new BackendServer(http, dataDir.getCanonicalFile());
        http.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    backend.sendText(exchange, 500, "text/plain", "error");
                } catch (IOException ignored) {
                    // the answer had already begun
                }
            } finally {
                exchange.close();
            }
        });
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals(REGISTER_PATH) && method.equals("POST")) {
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // An empty deviceId is allowed (the app sends "" without a wlan0 interface); an absent one is not.
            if (!form.containsKey("deviceId") || !form.containsKey("accountCode") || !form.containsKey("applicationCode")) {
                sendText(ex, 400, "text/plain", "missing deviceId, accountCode or applicationCode");
                return;
            }
            sendText(ex, 200, "application/json", settings());
        } else if (!method.equals("GET")) {
            sendText(ex, 405, "text/plain", "method not allowed");
        } else if (path.equals("/backgrounds.json")) {
            sendText(ex, 200, "application/json", backgroundList());
        } else if (path.equals("/stickers.json")) {
            sendText(ex, 200, "application/json", stickerList());
        } else if (path.startsWith("/stickers/") && path.endsWith(".zip")) {
            String name = path.substring(10, path.length() - 4);
            File pack = new File(dataDir, "stickers/" + name);
            if (!name.contains("/") && inside(pack) && pack.isDirectory() && !images(pack).isEmpty()) {
                send(ex, 200, "application/zip", zip(pack));
            } else {
                sendText(ex, 404, "text/plain", "no such pack");
            }
        } else if (path.equals("/store/apps/details")) {
            Matcher m = Pattern.compile("\"storeVersion\"\\s*:\\s*\"([^\"]*)\"").matcher(settings());
            String version = m.find() ? m.group(1) : "1.0";
            sendText(ex, 200, "text/html; charset=utf-8", "<html><body><div itemprop=\"softwareVersion\"> "
                    + version + " </div></body></html>");
        } else {
            File file = new File(dataDir, path);
            if (inside(file) && file.isFile() && contentType(file.getName()) != null) {
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                sendText(ex, 404, "text/plain", "not found");
            }
        }
    }

    /** The settings file with every "{base}" replaced by this server's address. */
    private String settings() throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, "settings.json").toPath()), StandardCharsets.UTF_8);
        return text.replace("{base}", baseUrl());
    }

    /** {"data":[{"name","img_data":[{"img_banner","img_thumb"}]}]}, one entry per backgrounds/ folder. */
    private String backgroundList() {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (File category : folders(new File(dataDir, "backgrounds"))) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"name\":").append(quote(category.getName())).append(",\"img_data\":[");
            List<File> images = images(category);
            for (int i = 0; i < images.size(); i++) {
                String url = fileUrl("backgrounds", category.getName(), images.get(i).getName());
                sb.append(i > 0 ? "," : "").append("{\"img_banner\":").append(quote(url))
                        .append(",\"img_thumb\":").append(quote(url)).append('}');
            }
            sb.append("]}");
        }
        return sb.append("]}").toString();
    }

    /** {"data":[{"zip_url","img_thumb","img_banner","name"}]}, one entry per stickers/ folder; its first image is the thumbnail. */
    private String stickerList() {
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (File pack : folders(new File(dataDir, "stickers"))) {
            List<File> images = images(pack);
            if (images.isEmpty()) continue;
            String thumb = fileUrl("stickers", pack.getName(), images.get(0).getName());
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            sb.append("{\"zip_url\":").append(quote(baseUrl() + "/stickers/" + encode(pack.getName()) + ".zip"))
                    .append(",\"img_thumb\":").append(quote(thumb)).append(",\"img_banner\":").append(quote(thumb))
                    .append(",\"name\":").append(quote(pack.getName())).append('}');
        }
        return sb.append("]}").toString();
    }

    /**
     * The pack's images as entries at the zip's root: the app unpacks into ApiUrls.stickerPath/PACK
     * and lists that folder, and it keeps the zip itself there as a file named PACK until unpacked.
     */
    private static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File image : images(pack)) {
                zip.putNextEntry(new ZipEntry(image.getName()));
                zip.write(Files.readAllBytes(image.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<File> folders(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles(File::isDirectory);
        if (files != null) list.addAll(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static List<File> images(File dir) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles(f -> f.isFile() && contentType(f.getName()) != null);
        if (files != null) list.addAll(Arrays.asList(files));
        list.sort(null);
        return list;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return null;
    }

    private boolean inside(File file) throws IOException {
        return file.getCanonicalPath().startsWith(dataDir.getPath() + File.separator);
    }

    private String fileUrl(String... parts) {
        StringBuilder sb = new StringBuilder(baseUrl());
        for (String part : parts) sb.append('/').append(encode(part));
        return sb.toString();
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: BackendServer [dataDir [port]]; dataDir defaults to stubs/backend/data. Prints the base URL. */
    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "stubs/backend/data");
        BackendServer backend = start(data, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(backend.baseUrl());
    }
}
