// Stand-in for the app's REST server, which can't be had here: a small working replacement that
// serves the recent-videos endpoint from a JSON file of videos (stubs/server/videos.json), newest
// first, slicing out the page and count that each request asks for.
package com.talneria.videosongs.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class VideoServer {

    public static final String DATA_FILE = "stubs/server/videos.json";

    private final JsonArray videos;
    private final HttpServer server;

    /** Serves the given videos on a free port of this machine's loopback address. */
    public VideoServer(JsonArray videos) throws IOException {
        this.videos = videos;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/get_recent_posts/", this::recentPosts);
        server.start();
    }

    public static JsonArray readVideos() throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8), JsonArray.class);
    }

    /** The base address for the app's server setting. */
    public String address() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Answers ?page=P&count=C (P and C from 1) with status, count_total and that page's posts. */
    private void recentPosts(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        JsonObject answer = new JsonObject();
        try {
            int page = Integer.parseInt(query.get("page"));
            int count = Integer.parseInt(query.get("count"));
            if (page < 1 || count < 1) {
                throw new NumberFormatException("page and count start at 1");
            }
            JsonArray posts = new JsonArray();
            for (long i = (long) (page - 1) * count; i < Math.min((long) page * count, videos.size()); i++) {
                posts.add(videos.get((int) i));
            }
            answer.addProperty("status", "ok");
            answer.addProperty("count_total", videos.size());
            answer.add("posts", posts);
        } catch (NumberFormatException e) {
            answer.addProperty("status", "error");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
