/*
 * Stand-in of the SDK's server (not the real one): the payment paths. /payments lists the game's
 * channels (seed "payments"); /pay checks the session, the amount and the channel, keeps a new
 * order under a number of its own and answers with it and the channel's mode (and, for webview and
 * browser, the address of the conversion page). The conversion page (GET /conversion) shows an
 * order: the one named in dataJson, or for "custom" a new one made from the query.
 * /callbacknew/gopay/type/orders.html confirms Google Play purchases: each one must name (as its
 * developer payload) a Google order this server issued, for that product, not paid with another
 * purchase token; confirmed orders are marked paid.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PayPaths {

    public static void register(StubServer server) {
        server.route("/payments", (request, state) -> {
            if (state.session(request.param("uid"), request.param("token")) == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            JsonArray list = new JsonArray();
            for (JsonElement channel : request.game.getAsJsonArray("payments")) {
                JsonObject row = channel.deepCopy().getAsJsonObject();
                row.remove("mode");
                list.add(row);
            }
            JsonObject model = new JsonObject();
            model.add("list", list);
            return Reply.ok(model);
        });
        server.route("/pay", (request, state) -> {
            if (state.session(request.param("uid"), request.param("token")) == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            JsonObject channel = channel(request.game, request.param("pay_type"));
            if (channel == null) {
                return Reply.fail(1001, "This payment channel is not available");
            }
            if (amount(request.param("money")) <= 0) {
                return Reply.fail(1002, "Invalid amount: " + request.param("money"));
            }
            JsonObject order = state.newOrder(request.game.get("id").getAsString(), request.params);
            String mode = channel.get("mode").getAsString();
            JsonObject reply = new JsonObject();
            reply.addProperty("order", order.get("number").getAsString());
            reply.addProperty("mode", mode);
            if (mode.equals("webview") || mode.equals("browser")) {
                reply.addProperty("url", server.address() + "conversion?orderno=" + order.get("number").getAsString());
                reply.addProperty("referer", server.address());
            }
            return Reply.ok(reply);
        });
        server.page("/conversion", exchange -> conversionPage(server, exchange));
        server.route("/callbacknew/gopay/type/orders.html", (request, state) -> {
            if (!request.param("uid").isEmpty() && state.session(request.param("uid"), request.param("token")) == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            JsonArray confirmed = new JsonArray();
            String msg = "";
            for (JsonElement element : new Gson().fromJson(request.param("allData"), JsonArray.class)) {
                JsonObject purchase = element.getAsJsonObject();
                String token = purchase.get("PurchaseToken").getAsString();
                String refused = state.payOrder(purchase.get("DeveloperPayload").getAsString(),
                        request.param("orderno"), purchase.get("Sku").getAsString(), token,
                        purchase.get("PurchaseState").getAsString());
                if (refused != null) {
                    msg = refused;
                    continue;
                }
                JsonObject order = state.orders.get(purchase.get("DeveloperPayload").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("purchaseToken", token);
                item.addProperty("purchaseState", 0);
                item.addProperty("acknowledgementState", 1);
                item.addProperty("consumptionState", 0);
                item.addProperty("productId", order.get("pay_id").getAsString());
                item.addProperty("price", amount(order.get("money").getAsString()));
                item.addProperty("currencyUnit", request.game.get("currency").getAsString());
                item.addProperty("msg", "ok");
                item.addProperty("order", order.get("number").getAsString());
                confirmed.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", confirmed);
            JsonObject reply = new JsonObject();
            reply.addProperty("msg", msg);
            reply.add("data", data);
            return Reply.ok(reply);
        });
    }

    private static JsonObject channel(JsonObject game, String payType) {
        for (JsonElement channel : game.getAsJsonArray("payments")) {
            if (channel.getAsJsonObject().get("pay_type").getAsString().equals(payType)) {
                return channel.getAsJsonObject();
            }
        }
        return null;
    }

    private static double amount(String money) {
        try {
            return Double.parseDouble(money);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page the SDK opens in a browser: the order, found by dataJson or orderno, or new for "custom". */
    private static void conversionPage(StubServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.parseForm(exchange.getRequestURI().getRawQuery() == null ? ""
                : exchange.getRequestURI().getRawQuery());
        State state = server.state;
        JsonObject order = null;
        String error = "";
        if (query.containsKey("dataJson")) {
            JsonElement number = new Gson().fromJson(query.get("dataJson"), JsonObject.class).get("order");
            order = number == null ? null : state.orders.get(number.getAsString());
        } else if (query.containsKey("orderno")) {
            order = state.orders.get(query.get("orderno"));
        } else if (state.session(query.getOrDefault("uid", ""), query.getOrDefault("token", "")) == null) {
            error = StartupPaths.SESSION_GONE;
        } else {
            // The SDK's query names no game: the order goes to the first game of the seed.
            order = state.newOrder(state.games.keySet().iterator().next(), query);
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Checkout</title>"
                + "</head><body><h1>Checkout</h1>");
        if (order == null) {
            html.append("<p>").append(escape(error.isEmpty() ? "No such order" : error)).append("</p>");
        } else {
            for (String key : new String[]{"number", "info", "money", "pay_type", "status"}) {
                html.append("<p>").append(key).append(": ").append(escape(order.get(key).getAsString())).append("</p>");
            }
        }
        byte[] body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(order == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        StubServer.log("GET /conversion -> " + (order == null ? "404 " + error : order.get("number").getAsString()));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
