package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the SDK's backend: an HTTP server on loopback that keeps in memory the accounts
 * (e-mail, guest, one per social provider), the sessions, the events and each account's game
 * server, and answers JSON. Refusals answer {"message": ...} with a 4xx status.
 */
public class BackendServer {
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final Map<String, Long> emailAccounts = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Long> socialAccounts = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<Long, String> servers = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private long lastId = 1000;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start() throws IOException {
        return new BackendServer();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The events received so far, each with accountId, name and value. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** The game server that the account last chose, or null. */
    public synchronized String server(long accountId) {
        return servers.get(accountId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonObject body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String action = path.length > 3 ? path[3] : "";
        switch (action) {
            case "accounts":
                String email = body.get("email").getAsString();
                if (emailAccounts.containsKey(email)) {
                    refuse(exchange, 409, "This e-mail is taken");
                    return;
                }
                emailAccounts.put(email, ++lastId);
                passwords.put(email, body.get("password").getAsString());
                signedIn(exchange, lastId);
                return;
            case "login":
                email = body.get("email").getAsString();
                if (!body.get("password").getAsString().equals(passwords.get(email))) {
                    refuse(exchange, 401, "Wrong e-mail or password");
                    return;
                }
                signedIn(exchange, emailAccounts.get(email));
                return;
            case "signin":
                String provider = path[4];
                long id = provider.equals("guest") ? ++lastId : socialAccounts.computeIfAbsent(provider, p -> ++lastId);
                signedIn(exchange, id);
                return;
            case "events":
                Map<String, String> event = new HashMap<>();
                body.entrySet().forEach(e -> event.put(e.getKey(), e.getValue().getAsString()));
                events.add(event);
                System.out.println("backend: event " + event);
                answer(exchange, 200, new JsonObject());
                return;
            case "server":
                Long account = sessions.get(exchange.getRequestHeaders().getFirst("Authorization"));
                if (account == null) {
                    refuse(exchange, 401, "No session");
                    return;
                }
                servers.put(account, body.get("serverId").getAsString());
                answer(exchange, 200, new JsonObject());
                return;
            default:
                refuse(exchange, 404, "No such call");
        }
    }

    private void signedIn(HttpExchange exchange, long accountId) throws IOException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, accountId);
        JsonObject result = new JsonObject();
        result.addProperty("accountId", accountId);
        result.addProperty("token", token);
        answer(exchange, 200, result);
    }

    private void refuse(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        answer(exchange, status, error);
    }

    private void answer(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
