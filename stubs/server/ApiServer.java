/*
 * Stand-in for the app's API server and its template archives (the real service can't be had
 * here). A small HTTP server on this machine's loopback that reads its data files (stubs/server/
 * data) and computes every answer from them: the dashboard, the template search a page at a time,
 * the banners, the ad configs of an app, the download counts, and each template's archive
 * (<code>.zip holding <code>/data.json and <code>/images/...), built from its animation and colour.
 * Run on its own: java stubs/server/ApiServer.java [port] (with Gson on the class path), or start()
 * it in-process, as the tests and the start do.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {
    static final int PAGE_SIZE = 6;

    private final File dataDir;
    private final JsonObject catalogue;
    private final JsonArray banners;
    private final JsonArray ads;
    private HttpServer http;
    private String baseUrl;

    public ApiServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        catalogue = read("templates.json").getAsJsonObject();
        banners = read("banners.json").getAsJsonArray();
        ads = read("ads.json").getAsJsonArray();
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(new File("stubs/server/data"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + server.getBaseUrl());
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    /** Listens on the loopback address; port 0 takes a free one. */
    public ApiServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.equals("getDashboardTemplate.php")) {
                sendJson(exchange, 200, dashboard());
            } else if (path.equals("getTemplates.php")) {
                JsonObject body = JsonParser.parseString(readBody(exchange)).getAsJsonObject();
                JsonObject answer = new JsonObject();
                answer.add("msg", search(body.get("search").getAsString(), body.get("page").getAsInt()));
                sendJson(exchange, 200, answer);
            } else if (path.equals("getAllBanners.php")) {
                sendJson(exchange, 200, banners());
            } else if (path.equals("getAllAds.php")) {
                sendJson(exchange, 200, adsOf(query(exchange, "app")));
            } else if (path.equals("addCreated.php")) {
                JsonObject template = find(query(exchange, "id"));
                if (template == null) {
                    sendJson(exchange, 404, status("error"));
                } else {
                    JsonObject answer = status("success");
                    answer.addProperty("views", addView(template));
                    sendJson(exchange, 200, answer);
                }
            } else if (path.startsWith("templates/") && path.endsWith(".zip")) {
                JsonObject template = findByCode(path.substring(10, path.length() - 4));
                send(exchange, template == null ? 404 : 200, "application/zip", template == null ? new byte[0] : archive(template));
            } else if (path.startsWith("templates/") && path.endsWith(".json")) {
                JsonObject template = findByCode(path.substring(10, path.length() - 5));
                send(exchange, template == null ? 404 : 200, "application/json", template == null ? new byte[0] : animation(template));
            } else if (path.startsWith("images/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", bannerImage(path.substring(7)));
            } else {
                sendJson(exchange, 404, status("not found"));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, status("bad request: " + e));
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String query(HttpExchange exchange, String key) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static JsonObject status(String status) {
        JsonObject object = new JsonObject();
        object.addProperty("status", status);
        return object;
    }

    private List<JsonObject> templates() {
        List<JsonObject> list = new ArrayList<>();
        catalogue.getAsJsonArray("templates").forEach(t -> list.add(t.getAsJsonObject()));
        return list;
    }

    private JsonObject find(String id) {
        return templates().stream().filter(t -> t.get("id").getAsString().equals(id)).findFirst().orElse(null);
    }

    private JsonObject findByCode(String code) {
        return templates().stream().filter(t -> t.get("code").getAsString().equals(code)).findFirst().orElse(null);
    }

    private synchronized int addView(JsonObject template) {
        int views = template.get("views").getAsInt() + 1;
        template.addProperty("views", views);
        return views;
    }

    /** A template as the app reads it: the catalogue's fields and the URLs of its archive. */
    private synchronized JsonObject listing(JsonObject template) {
        String code = template.get("code").getAsString();
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "code", "title", "category", "type", "premium", "views", "created"}) {
            out.add(key, template.get(key));
        }
        out.addProperty("zip_link", baseUrl + "templates/" + code + ".zip");
        out.addProperty("zip_link_preview", baseUrl + "templates/" + code + ".zip");
        out.addProperty("template_json", baseUrl + "templates/" + code + ".json");
        out.addProperty("no_of_image", String.valueOf(imageCount(template)));
        out.addProperty("data_html", "<p>" + template.get("title").getAsString() + "</p>");
        return out;
    }

    private JsonObject dashboard() {
        JsonArray categories = new JsonArray();
        for (JsonElement name : catalogue.getAsJsonArray("categories")) {
            JsonObject category = new JsonObject();
            category.add("category", name);
            JsonArray list = new JsonArray();
            templates().stream().filter(t -> t.get("category").equals(name)).forEach(t -> list.add(listing(t)));
            category.add("template_list", list);
            categories.add(category);
        }
        JsonObject answer = new JsonObject();
        answer.add("msg", categories);
        return answer;
    }

    /**
     * The templates whose category or title holds the term, ignoring case; "Latest" gives all.
     * Newest first, PAGE_SIZE a page from page 1; past the last page the list is empty.
     */
    public JsonArray search(String term, int page) {
        String needle = term.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : templates()) {
            if (needle.equals("latest") || t.get("category").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                    || t.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparingLong((JsonObject t) -> t.get("created").getAsLong()).reversed());
        JsonArray answer = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            answer.add(listing(found.get(i)));
        }
        return answer;
    }

    private JsonArray banners() {
        JsonArray answer = new JsonArray();
        for (JsonElement element : banners) {
            JsonObject banner = element.getAsJsonObject().deepCopy();
            banner.addProperty("image", baseUrl + "images/" + banner.get("image").getAsString());
            banner.remove("color");
            answer.add(banner);
        }
        return answer;
    }

    private JsonArray adsOf(String app) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : ads) {
            if (element.getAsJsonObject().get("app").getAsString().equals(app)) {
                answer.add(element);
            }
        }
        return answer;
    }

    private byte[] animation(JsonObject template) throws IOException {
        return Files.readAllBytes(new File(dataDir, "animations/" + template.get("animation").getAsString() + ".json").toPath());
    }

    private int imageCount(JsonObject template) {
        try {
            return JsonParser.parseString(new String(animation(template), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("assets").size();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The archive: the animation as <code>/data.json and an image in the template's colour for each asset. */
    private byte[] archive(JsonObject template) throws IOException {
        String code = template.get("code").getAsString();
        byte[] json = animation(template);
        Color color = Color.decode(template.get("color").getAsString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(code + "/data.json"));
            zip.write(json);
            JsonArray assets = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("assets");
            for (int i = 0; i < assets.size(); i++) {
                JsonObject asset = assets.get(i).getAsJsonObject();
                zip.putNextEntry(new ZipEntry(code + "/images/" + asset.get("p").getAsString()));
                zip.write(png(asset.get("w").getAsInt(), asset.get("h").getAsInt(), i == 0 ? color : color.darker()));
            }
        }
        return bytes.toByteArray();
    }

    private byte[] bannerImage(String name) throws IOException {
        for (JsonElement element : banners) {
            JsonObject banner = element.getAsJsonObject();
            if (banner.get("image").getAsString().equals(name)) {
                return png(360, 160, Color.decode(banner.get("color").getAsString()));
            }
        }
        return png(360, 160, Color.GRAY);
    }

    private static byte[] png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, int code, JsonElement body) throws IOException {
        send(exchange, code, "application/json", new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
