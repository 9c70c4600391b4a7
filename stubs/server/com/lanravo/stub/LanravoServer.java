// Stand-in for the Lanravo server and its payment host (a game's server, not rebuilt): a small
// HTTP server on 127.0.0.1 that answers the REST routes the SDK calls in snake_case JSON, from
// state loaded out of lanravo-server.json. It records every request for tests, and a URL stream
// handler hook sends https://payment.* to it (any other https host has no network).
// Used only by tests and the README's start run.
package com.lanravo.stub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public final class LanravoServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    private static boolean hookInstalled;

    /** One recorded request: path includes ?query; header names lower-cased, first value only. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private record Reply(int status, JsonElement json) { }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> pushTokens = Collections.synchronizedList(new ArrayList<>());
    public final List<String> purchases = Collections.synchronizedList(new ArrayList<>());
    /** Billing: false (default) declines every entry purchase; only a test sets it true. */
    public volatile boolean paid;

    private final Map<String, JsonObject> matches = new LinkedHashMap<>();
    private HttpServer server;
    private int port;
    private JsonObject state;
    private int seq;

    private LanravoServer() { }

    /** Starts on a free port with fresh state from the data file. */
    public static LanravoServer start() {
        LanravoServer s = new LanravoServer();
        s.bind(0);
        try (InputStream in = LanravoServer.class.getResourceAsStream("lanravo-server.json")) {
            if (in == null) throw new IllegalStateException("lanravo-server.json is not on the class path");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", s.url());
            s.state = GSON.fromJson(text, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** Binds again on the same port, keeping the state. */
    public void restart() {
        bind(port);
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    public Request last(String method, String pathPrefix) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                Request r = requests.get(i);
                if (r.method.equals(method) && r.path.startsWith(pathPrefix)) return r;
            }
        }
        return null;
    }

    public int count(String method, String pathPrefix) {
        synchronized (requests) {
            return (int) requests.stream()
                    .filter(r -> r.method.equals(method) && r.path.startsWith(pathPrefix)).count();
        }
    }

    public synchronized JsonObject user() {
        return state.getAsJsonObject("user");
    }

    public synchronized JsonArray settings() {
        return state.getAsJsonArray("settings");
    }

    public synchronized JsonObject tournament(String id) {
        return find(state.getAsJsonArray("tournaments"), id);
    }

    private void bind(int p) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), p), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
        System.setProperty("lanravo.stub.port", String.valueOf(port));
        installHook();
    }

    /** Sends https://payment.* to the last started server; every other https host has no network. */
    private static synchronized void installHook() {
        if (hookInstalled) return;
        hookInstalled = true;
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!u.getHost().startsWith("payment.")) throw new IOException("no network here");
                    return new URL("http", "127.0.0.1", Integer.getInteger("lanravo.stub.port"), u.getFile())
                            .openConnection();
                }
            });
        } catch (Error e) {
            // a factory is already set in this JVM; keep it
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) ->
                    headers.put(k.toLowerCase(Locale.ROOT), v.isEmpty() ? "" : v.get(0)));
            requests.add(new Request(method, query == null ? path : path + "?" + query, headers, body));
            if (method.equals("GET") && path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Reply r;
            try {
                JsonObject in = body.trim().startsWith("{") ? GSON.fromJson(body, JsonObject.class) : new JsonObject();
                synchronized (this) {
                    r = route(method, path.split("/"), in);
                }
            } catch (RuntimeException e) {
                r = error(500, String.valueOf(e));
            }
            byte[] bytes = GSON.toJson(r.json()).getBytes(StandardCharsets.UTF_8);
            send(ex, r.status(), "application/json; charset=utf-8", bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** True when the split path p is exactly these segments; "*" matches any one segment. */
    private static boolean is(String[] p, String... shape) {
        if (p.length != shape.length + 1) return false;
        for (int i = 0; i < shape.length; i++) {
            if (!shape[i].equals("*") && !shape[i].equals(p[i + 1])) return false;
        }
        return true;
    }

    private Reply route(String m, String[] p, JsonObject in) {
        boolean get = m.equals("GET"), post = m.equals("POST"), put = m.equals("PUT");
        JsonObject user = state.getAsJsonObject("user");
        if (post && is(p, "oauth", "token")) {
            JsonObject t = obj("access_token", "tok-" + UUID.randomUUID());
            t.addProperty("token_type", "bearer");
            t.addProperty("expires_in", 3600);
            return ok(t);
        }
        if (get && is(p, "api", "v1", "user")) return ok(user);
        if (put && is(p, "api", "v1", "user")) {
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (e.getValue().isJsonNull()) continue;
                if (e.getKey().equals("email") && !e.getValue().equals(user.get("email"))) {
                    user.addProperty("email_verified", false);
                }
                user.add(e.getKey(), e.getValue());
            }
            return ok(user);
        }
        if (post && is(p, "verify_email")) {
            user.addProperty("email_verified", true);
            return ok(user);
        }
        if (get && is(p, "api", "v1", "users", "*", "personal_info")) {
            JsonObject o = new JsonObject();
            o.add("birth_date", user.has("birth_date") ? user.get("birth_date") : JsonNull.INSTANCE);
            return ok(o);
        }
        if (get && is(p, "api", "v1", "settings")) return ok(state.get("settings"));
        if (get && is(p, "api", "v1", "tournaments")) return ok(state.get("tournaments"));
        if (get && is(p, "api", "v1", "tournaments", "*")) return okOr404(tournament(p[4]), "Tournament");
        if (get && is(p, "api", "v1", "store")) return ok(state.get("store"));
        if (post && is(p, "api", "v1", "users", "*", "subscriptions")) {
            JsonObject t = tournament(str(in, "tournament_id"));
            if (t != null) t.addProperty("subscribed", true);
            return okOr404(t, "Tournament");
        }
        if (post && (is(p, "api", "v1", "users", "*", "matches") || is(p, "api", "v1", "users", "*", "rematches"))) {
            return newMatch(in, user, p[5].equals("rematches"));
        }
        if (post && is(p, "api", "v1", "users", "*", "matches", "*", "accept")) {
            JsonObject match = matches.get(p[6]);
            if (match != null) match.addProperty("category", "IN_PROGRESS");
            return okOr404(match, "Match");
        }
        if (put && is(p, "api", "v1", "users", "*", "matches", "*", "players", "*")) {
            return score(matches.get(p[6]), p[8], in);
        }
        if (post && is(p, "api", "v1", "users", "*", "matches", "*", "players", "*", "heartbeats")) {
            JsonObject h = obj("id", "h" + ++seq);
            h.add("score", in.get("score"));
            return ok(h);
        }
        if (post && is(p, "api", "v1", "users", "*", "push_tokens")) {
            pushTokens.add(str(in, "token"));
            JsonObject t = obj("id", "pt" + ++seq);
            t.add("token", in.get("token"));
            return ok(t);
        }
        if (post && is(p, "api", "v1", "users", "*", "transactions")) return claim(in, user);
        if (post && is(p, "api", "v1", "users", "*", "entries")) return buyEntries(in);
        return error(404, "Not found");
    }

    private Reply newMatch(JsonObject in, JsonObject user, boolean rematch) {
        JsonObject t = tournament(str(in, "tournament_id"));
        if (t == null) return error(404, "Tournament not found");
        String id = "m" + ++seq;
        JsonObject match = obj("id", id);
        match.add("tournament_id", t.get("id"));
        match.add("name", t.get("name"));
        match.add("rules", copy(t.get("rules")));
        match.addProperty("rematch", rematch);
        match.addProperty("category", "IN_PROGRESS");
        JsonObject me = obj("id", "p" + ++seq);
        me.add("user_id", user.get("id"));
        me.add("name", user.get("username"));
        me.addProperty("position", 0);
        me.addProperty("score", "0");
        me.add("avatar_url", user.get("avatar_url"));
        me.add("flag_url", user.get("flag_url"));
        JsonArray players = new JsonArray();
        players.add(me);
        if (t.has("opponents")) {
            for (JsonElement o : t.getAsJsonArray("opponents")) players.add(copy(o));
        }
        match.add("players", players);
        matches.put(id, match);
        return ok(match);
    }

    /** Sets one player's score (or abort), ranks all players by score descending, completes the match. */
    private Reply score(JsonObject match, String playerId, JsonObject in) {
        JsonObject player = match == null ? null : find(match.getAsJsonArray("players"), playerId);
        if (player == null) return error(404, "Player not found");
        if (in.has("score")) player.addProperty("score", in.get("score").getAsString());
        if (in.has("aborted") && in.get("aborted").getAsBoolean()) {
            player.addProperty("aborted", true);
            player.addProperty("state", "ABORTED");
        }
        List<JsonObject> ranked = new ArrayList<>();
        for (JsonElement e : match.getAsJsonArray("players")) ranked.add(e.getAsJsonObject());
        ranked.sort((a, b) -> Double.compare(number(b.get("score")), number(a.get("score"))));
        for (int i = 0; i < ranked.size(); i++) ranked.get(i).addProperty("position", i + 1);
        match.addProperty("category", "COMPLETED");
        return ok(match);
    }

    private Reply claim(JsonObject in, JsonObject user) {
        JsonObject prize = find(state.getAsJsonArray("ticketz_prizes"), str(in, "item_id"));
        if (prize == null) return error(404, "Prize not found");
        JsonObject ticketz = user.getAsJsonObject("ticketz");
        int cost = prize.get("ticketz_cost").getAsInt();
        int balance = ticketz.get("balance").getAsInt();
        if (balance < cost) return error(422, "Not enough Ticketz");
        ticketz.addProperty("balance", balance - cost);
        JsonObject t = obj("id", "t" + ++seq);
        t.add("type", in.get("type"));
        t.add("item_id", in.get("item_id"));
        JsonArray answer = new JsonArray();
        answer.add(t);
        return ok(answer);
    }

    private Reply buyEntries(JsonObject in) {
        if (!paid) return error(402, "Payment declined: billing is not available");
        JsonObject t = tournament(str(in, "tournament_id"));
        JsonObject event = t == null ? null : t.getAsJsonObject("live_event");
        JsonObject offer = event == null ? null : find(event.getAsJsonArray("ticket_offers"), str(in, "item_id"));
        if (offer == null) return error(404, "Offer not found");
        int entries = (int) number(t.get("entries_remaining")) + offer.get("entries").getAsInt();
        t.addProperty("entries_remaining", entries);
        purchases.add(offer.get("id").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("entries_remaining", entries);
        return ok(o);
    }

    private static JsonObject find(JsonArray list, String id) {
        if (list == null || id == null) return null;
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double number(JsonElement e) {
        String s = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        return s.matches("-?\\d+(\\.\\d*)?") ? Double.parseDouble(s) : 0;
    }

    private static JsonElement copy(JsonElement e) {
        return e == null ? JsonNull.INSTANCE : GSON.fromJson(GSON.toJson(e), JsonElement.class);
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    private static Reply okOr404(JsonObject json, String what) {
        return json == null ? error(404, what + " not found") : ok(json);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, obj("message", message));
    }
}
