/*
 * Stand-in for the app's backend server (its hosts can't be reached here): a small working HTTP
 * server for every endpoint the app calls, on 127.0.0.1. It keeps the registrations and scores that
 * are posted, in memory, and answers from them; blogs and the questions it hands out come from
 * data/blogs.json and data/questions.json beside this folder.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BackendServer implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private static BackendServer shared;

    private final HttpServer server;
    private final Path dataDir;
    /** Registrations by email, as posted (UserInfo JSON objects). */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    /** Scores by email, then by "catid/quiznumber": catid, quiznumber, quizscore, quizdate as text. */
    public final Map<String, Map<String, Map<String, String>>> scores = new ConcurrentHashMap<>();

    public BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/apis/", this::handle);
        server.start();
    }

    /** One server for this JVM on a free port; the app reaches it through "api.base.url". */
    public static synchronized BackendServer shared() throws IOException {
        if (shared == null) {
            shared = new BackendServer(0, Paths.get("stubs/backend/data"));
            System.setProperty("api.base.url", shared.baseUrl());
        }
        return shared;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/apis/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/apis/".length());
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            switch (path) {
                case "updates_api.php":
                    send(ex, 200, Files.readString(dataDir.resolve("blogs.json")));
                    return;
                case "checkregistration.php": {
                    // No registration: a null body, as the app expects ("No register user found").
                    JsonObject user = registrations.get(email(query));
                    send(ex, 200, user == null ? "null" : GSON.toJson(List.of(user)));
                    return;
                }
                case "httppostregistration.php": {
                    JsonObject user = GSON.fromJson(body, JsonObject.class);
                    String email = user == null || !user.has("email") ? "" : user.get("email").getAsString();
                    if (email.isEmpty()) {
                        send(ex, 200, "[{\"status\":\"error\",\"message\":\"An email is required\"}]");
                        return;
                    }
                    registrations.put(email, user);
                    send(ex, 200, "[{\"status\":\"success\",\"message\":\"Profile saved\"}]");
                    return;
                }
                case "httpgetquizscore.php":
                    send(ex, 200, GSON.toJson(scores.getOrDefault(email(query), Map.of()).values()));
                    return;
                case "add_quiz_score_api.php": {
                    JsonObject s = GSON.fromJson(body, JsonObject.class);
                    saveScore(s.get("email").getAsString(), s.get("catid").getAsString(),
                            s.get("quiznumber").getAsString(), s.get("quizscore").getAsString(), "");
                    send(ex, 200, "{\"status\":\"success\",\"message\":\"Score saved\"}");
                    return;
                }
                case "httppostquizscore.php": {
                    Map<String, String> f = form(body);
                    try {
                        Integer.parseInt(f.get("catid"));
                        Integer.parseInt(f.get("quiznumber"));
                        Integer.parseInt(f.get("quizscore"));
                    } catch (NumberFormatException e) {
                        send(ex, 200, "err");
                        return;
                    }
                    String email = f.getOrDefault("email", "");
                    if (email.isEmpty() || Integer.parseInt(f.get("quiznumber")) < 1) {
                        send(ex, 200, "err");
                        return;
                    }
                    saveScore(email, f.get("catid"), f.get("quiznumber"), f.get("quizscore"), f.getOrDefault("quizdate", ""));
                    send(ex, 200, "ok");
                    return;
                }
                case "arrayofquenc.php": {
                    int after = Integer.parseInt(query.getOrDefault("qid", "0"));
                    List<Map<String, Object>> all = GSON.fromJson(Files.readString(dataDir.resolve("questions.json")),
                            new TypeToken<List<Map<String, Object>>>() { }.getType());
                    List<Map<String, Object>> newer = new ArrayList<>();
                    for (Map<String, Object> q : all) {
                        if (Integer.parseInt(String.valueOf(q.get("id"))) > after) newer.add(q);
                    }
                    send(ex, 200, GSON.toJson(newer));
                    return;
                }
                default:
                    send(ex, 404, "not found");
            }
        } catch (JsonParseException | NullPointerException | NumberFormatException e) {
            send(ex, 400, "bad request");
        }
    }

    private void saveScore(String email, String catid, String quiznumber, String quizscore, String quizdate) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("catid", catid);
        row.put("quiznumber", quiznumber);
        row.put("quizscore", quizscore);
        row.put("quizdate", quizdate);
        scores.computeIfAbsent(email, k -> new ConcurrentHashMap<>()).put(catid + "/" + quiznumber, row);
    }

    /** The app percent-encodes the email before Retrofit encodes the query, so it is decoded twice. */
    private static String email(Map<String, String> query) {
        return URLDecoder.decode(query.getOrDefault("email", ""), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return out;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", text.startsWith("[") || text.startsWith("{") || text.equals("null") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
