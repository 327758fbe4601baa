// Stand-in for the purchase server the SDK talks to (purchase.PurchaseApi through network.ApiClient):
// a small HTTP server on loopback answering /v1/order, /v1/users, /v1/system/time,
// /v2/order/googlereceipt and /v2/order/restore in the shapes of com.nordadex.purchases.net.data.
// Receipts are answered from what is sent (Base64 JSON list of productId/token/kind) and are UNPAID
// unless setPaid(token) was called for their purchase token (only a test's own call does that).
// The app finds it through the "purchase.server" setting; run: java purchaseserver.PurchaseServer [port]
package purchaseserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PurchaseServer {
    private static final long MONTH_MS = 30L * 24 * 3600 * 1000;
    private final HttpServer server;
    private final Set<String> paidTokens = ConcurrentHashMap.newKeySet();
    /** productType (0 one-time, 2/3 subscription) of each product an order or receipt named. */
    private final Map<String, Integer> productTypes = new ConcurrentHashMap<>();
    /** awTransId and purchase time of each receipt token first submitted. */
    private final Map<String, String> orderIds = new ConcurrentHashMap<>();
    private final Map<String, Long> purchaseTimes = new ConcurrentHashMap<>();

    private PurchaseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on loopback; port 0 picks a free one. */
    public static PurchaseServer start(int port) throws IOException {
        return new PurchaseServer(port);
    }

    /** The value for the "purchase.server" setting. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** Marks a purchase token paid: receipts carrying it are answered as paid from now on. */
    public void setPaid(String purchaseToken) {
        paidTokens.add(purchaseToken);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int code = 200;
        switch (exchange.getRequestURI().getPath()) {
            case "/v1/system/time":
                reply.addProperty("remoteTime", System.currentTimeMillis());
                break;
            case "/v1/users":
                String uid = string(request, "uid");
                reply.addProperty("appUserId", uid != null ? uid
                        : UUID.nameUUIDFromBytes(String.valueOf(request).getBytes(StandardCharsets.UTF_8)).toString());
                reply.addProperty("needSubmitProductInfo", 0);
                reply.addProperty("server", url());
                reply.addProperty("effectVersion", 1);
                break;
            case "/v1/order":
                rememberType(request);
                reply.addProperty("awTransId", UUID.randomUUID().toString());
                break;
            case "/v2/order/googlereceipt":
            case "/v2/order/restore":
                rememberType(request);
                receipts(request, reply);
                break;
            default:
                code = 404;
                reply.addProperty("message", "not found: " + exchange.getRequestURI().getPath());
        }
        byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("X-Server-Time", String.valueOf(System.currentTimeMillis()));
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void rememberType(JsonObject request) {
        String productId = string(request, "productId");
        if (productId != null && request.has("productType")) {
            productTypes.put(productId, request.get("productType").getAsInt());
        }
    }

    /** One entry per receipt sent: subscriptions in latestReceiptInfo, one-time products in inApp. */
    private void receipts(JsonObject request, JsonObject reply) {
        JsonArray subs = new JsonArray();
        JsonArray inApp = new JsonArray();
        String receipt = string(request, "iapReceipt");
        JsonArray list = receipt == null ? new JsonArray()
                : JsonParser.parseString(new String(Base64.getDecoder().decode(receipt), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement element : list) {
            JsonObject item = element.getAsJsonObject();
            String productId = string(item, "productId");
            String token = string(item, "token");
            String key = String.valueOf(token);
            String awTransId = string(request, "awTransId");
            String orderId = orderIds.computeIfAbsent(key, t -> awTransId != null ? awTransId : UUID.randomUUID().toString());
            long purchased = purchaseTimes.computeIfAbsent(key, t -> System.currentTimeMillis());
            boolean paid = token != null && paidTokens.contains(token);
            int type = productTypes.getOrDefault(productId, 0);
            JsonObject info = new JsonObject();
            info.addProperty("productId", productId);
            info.addProperty("productType", String.valueOf(type));
            info.addProperty("purchaseDateMs", String.valueOf(purchased));
            info.addProperty("originalPurchaseDateMs", String.valueOf(purchased));
            info.addProperty("transactionId", orderId);
            info.addProperty("originalTransactionId", orderId);
            info.addProperty("quantity", "1");
            if (type == 0) {
                info.addProperty("paymentStatus", paid);
                inApp.add(info);
            } else {
                info.addProperty("status", paid ? 1 : 0);
                info.addProperty("autoRenewStatus", paid);
                info.addProperty("expiresDateMs", String.valueOf(paid ? purchased + MONTH_MS : purchased));
                subs.add(info);
            }
        }
        reply.add("latestReceiptInfo", subs);
        reply.add("inApp", inApp);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static void main(String[] args) throws IOException {
        PurchaseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("purchase server listening, set -Dpurchase.server=" + server.url());
    }
}
