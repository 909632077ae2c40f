// Stand-in for the UAA admin REST server, which can't be had here: a small in-memory server on
// 127.0.0.1 that keeps JSON objects by collection and id, one set per identity zone, behind Basic
// credentials. Start: java stub.UaaServer PORT USER PASSWORD
package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Keeps any JSON object under whatever first path segment is sent, per identity zone, and stores,
 * merges and returns bodies without checking their fields. The real UAA serves only its own fixed
 * set of endpoints and validates the resources sent to them.
 */
public class UaaServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final String authorization;
    /** zone id, then collection, then object id; objects keep the order they were stored in. */
    private final Map<String, Map<String, Map<String, ObjectNode>>> zones = new HashMap<>();

    public UaaServer(int port, String user, String password) throws IOException {
        authorization = "Basic " + Base64.getEncoder()
                .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        UaaServer uaa = new UaaServer(Integer.parseInt(args[0]), args[1], args[2]);
        uaa.start();
        System.out.println("UAA stand-in listening on http://localhost:" + uaa.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, error("Bad credentials"));
                return;
            }
            String zone = exchange.getRequestHeaders().getFirst("X-Identity-Zone-Id");
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            Map<String, ObjectNode> objects = zones.computeIfAbsent(zone == null ? "uaa" : zone,
                    z -> new HashMap<>()).computeIfAbsent(path[0], c -> new LinkedHashMap<>());
            String method = exchange.getRequestMethod();
            if (path.length == 1 && method.equals("GET")) {
                send(exchange, 200, MAPPER.valueToTree(objects.values()));
            } else if (path.length == 1 && method.equals("POST")) {
                ObjectNode body = readObject(exchange);
                String id = body.hasNonNull("id") ? body.get("id").asText() : UUID.randomUUID().toString();
                if (objects.containsKey(id)) {
                    send(exchange, 409, error("Object with id " + id + " already exists"));
                    return;
                }
                objects.put(id, body.put("id", id));
                send(exchange, 201, body);
            } else if (path.length == 2) {
                ObjectNode stored = objects.get(path[1]);
                if (stored == null) {
                    send(exchange, 404, error("No object with id " + path[1]));
                } else if (method.equals("GET")) {
                    send(exchange, 200, stored);
                } else if (method.equals("PUT")) {
                    ObjectNode body = readObject(exchange).put("id", path[1]);
                    objects.put(path[1], body);
                    send(exchange, 200, body);
                } else if (method.equals("PATCH")) {
                    stored.setAll(readObject(exchange));
                    send(exchange, 200, stored.put("id", path[1]));
                } else if (method.equals("DELETE")) {
                    send(exchange, 200, objects.remove(path[1]));
                } else {
                    send(exchange, 405, error("Method " + method + " not allowed"));
                }
            } else {
                send(exchange, path.length == 1 ? 405 : 404, error("No such resource"));
            }
        } catch (JsonProcessingException | IllegalArgumentException e) {
            send(exchange, 400, error("Body is not a JSON object"));
        }
    }

    private static ObjectNode readObject(HttpExchange exchange) throws IOException {
        JsonNode body = MAPPER.readTree(exchange.getRequestBody());
        if (body == null || !body.isObject()) {
            throw new IllegalArgumentException();
        }
        return (ObjectNode) body;
    }

    private static JsonNode error(String description) {
        return MAPPER.createObjectNode().put("error", description);
    }

    private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
