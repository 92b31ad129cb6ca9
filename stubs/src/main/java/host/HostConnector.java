package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mathworks.connector.Address;
import com.mathworks.connector.json.OpaqueMessage;
import com.mathworks.connector.message_service.api.JniMessageServiceAdaptor;
import com.mathworks.connector.message_service.bayeux.PublishRequest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the host's side of its native connector (stubs/src/main/c/mwconnector.c hands
 * every native call of the message service and the native bridge to this class), in this
 * process:
 * - the message bus: subscriptions by channel ("/a/**" takes every channel under /a); a publish
 *   is delivered, on the host's own thread, to every matching subscription through
 *   JniMessageServiceAdaptor.fromNative;
 * - the native bridge: a message from Java with the rest of its address goes to the host's
 *   services: "connector/json/deserialize" reads the JSON of an OpaqueMessage and hands it to the
 *   next service, "connector/http/staticContentManager" keeps the routes of static content
 *   (AddStaticContentPath, GetStaticContentPath, RemoveStaticContentPath); the reply comes back as
 *   JSON.
 * load() loads the library, as the host process has it loaded.
 */
public final class HostConnector {
    private static final Map<Integer, String> subscriptions = new LinkedHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();
    private static final Map<String, String> routes = new LinkedHashMap<>();
    private static ExecutorService deliverer;

    private HostConnector() {
    }

    public static void load() {
        System.loadLibrary("mwconnectorjavaconnectorjavaimpljni");
    }

    static synchronized void startMessageService() {
        if (deliverer == null) {
            deliverer = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "host message service");
                t.setDaemon(true);
                return t;
            });
        }
    }

    static synchronized void stopMessageService() {
        subscriptions.clear();
        if (deliverer != null) {
            deliverer.shutdown();
            deliverer = null;
        }
    }

    static synchronized int subscribe(String channel) {
        if (deliverer == null) {
            return -1;
        }
        int id = nextId.getAndIncrement();
        subscriptions.put(id, channel);
        return id;
    }

    static synchronized void unsubscribe(int id) {
        subscriptions.remove(id);
    }

    static synchronized void publish(PublishRequest request) {
        if (deliverer == null) {
            return;
        }
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, String> e : subscriptions.entrySet()) {
            if (matches(e.getValue(), request.channel)) {
                ids.add(e.getKey());
            }
        }
        for (int id : ids) {
            PublishRequest copy = new PublishRequest();
            copy.channel = request.channel;
            copy.data = request.data;
            copy.contextState = request.contextState;
            copy.id = request.id;
            copy.clientId = request.clientId;
            deliverer.submit(() -> JniMessageServiceAdaptor.fromNative(id, copy));
        }
    }

    private static boolean matches(String subscribed, String channel) {
        if (subscribed.endsWith("/**")) {
            return channel.startsWith(subscribed.substring(0, subscribed.length() - 2));
        }
        return subscribed.equals(channel);
    }

    static Object toNative(Object data, Address addr) {
        try {
            String service = addr.pop();
            if (!"connector/json/deserialize".equals(service) || !(data instanceof OpaqueMessage)) {
                throw new IllegalArgumentException("No host service " + service + " for " + data);
            }
            JsonObject request = JsonParser.parseString(
                    new String(((OpaqueMessage) data).data, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = handle(addr.pop(), request);
            OpaqueMessage opaque = new OpaqueMessage();
            opaque.type = "application/json";
            opaque.data = reply.toString().getBytes(StandardCharsets.UTF_8);
            return opaque;
        } catch (RuntimeException e) {
            return e;
        }
    }

    private static JsonObject handle(String service, JsonObject request) {
        if (!"connector/http/staticContentManager".equals(service)) {
            throw new IllegalArgumentException("No host service " + service);
        }
        String type = request.get("type").getAsString();
        JsonObject reply = new JsonObject();
        synchronized (routes) {
            switch (type) {
                case "connector/http/AddStaticContentPath":
                    String httpPath = request.get("httpPath").getAsString();
                    routes.put(httpPath, request.get("fsPath").getAsString());
                    reply.addProperty("type", "connector/http/AddStaticContentPathResponse");
                    reply.addProperty("httpPath", httpPath);
                    return reply;
                case "connector/http/GetStaticContentPath":
                    String fsPath = request.get("fsPath").getAsString();
                    reply.addProperty("type", "connector/http/GetStaticContentPathResponse");
                    for (Map.Entry<String, String> e : routes.entrySet()) {
                        if (e.getValue().equals(fsPath)) {
                            reply.addProperty("httpPath", e.getKey());
                        }
                    }
                    return reply;
                case "connector/http/RemoveStaticContentPath":
                    if (routes.remove(request.get("httpPath").getAsString()) == null) {
                        throw new IllegalArgumentException("No route " + request.get("httpPath"));
                    }
                    reply.addProperty("type", "connector/Message");
                    return reply;
                default:
                    throw new IllegalArgumentException("Unknown message type: " + type);
            }
        }
    }
}
