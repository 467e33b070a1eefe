/*
 * Stand-in of the SDK's server (not the real one): its state in memory, seeded from seed.json:
 * the games (id, key and the settings each path answers with) and the accounts with their
 * passwords, tokens and unread marks. Tokens change as the server hands out new ones.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class State {

    public final Map<String, JsonObject> games = new LinkedHashMap<>();

    public final Map<String, Account> accounts = new LinkedHashMap<>();

    public static State load(Path seed) throws IOException {
        Gson gson = new Gson();
        JsonObject root = gson.fromJson(Files.readString(seed, StandardCharsets.UTF_8), JsonObject.class);
        State state = new State();
        for (JsonElement game : root.getAsJsonArray("games")) {
            state.games.put(game.getAsJsonObject().get("id").getAsString(), game.getAsJsonObject());
        }
        for (JsonElement account : root.getAsJsonArray("accounts")) {
            Account a = gson.fromJson(account, Account.class);
            state.accounts.put(a.userid, a);
        }
        state.service.seed(root.getAsJsonObject("service"));
        return state;
    }

    /** The account whose user id and token these are, or null. */
    public synchronized Account session(String uid, String token) {
        Account a = accounts.get(uid);
        return a != null && !token.isEmpty() && token.equals(a.token) ? a : null;
    }

    /** Gives the account a new token; the old one stops working. */
    public synchronized String newToken(Account a) {
        a.token = "tok-" + UUID.randomUUID().toString().replace("-", "");
        return a.token;
    }

    public static class Account {
        public String userid;
        public String user;
        public String pass;
        public String token;
        public int vip_index;
        public int yz;
        public String tips;
        public Map<String, String> menu_red = new LinkedHashMap<>();

        /** The account as the SDK's AuthUser reads it, with the game's update prompt fields. */
        public JsonObject toUser(JsonObject game, boolean registered) {
            JsonObject user = new JsonObject();
            user.addProperty("user", this.user);
            user.addProperty("userid", userid);
            user.addProperty("token", token);
            user.addProperty("is_register", registered);
            user.addProperty("tips", tips == null ? "" : tips);
            user.addProperty("vip_index", vip_index);
            user.addProperty("yz", yz);
            JsonObject update = game.getAsJsonObject("update");
            if (update != null) {
                for (Map.Entry<String, JsonElement> e : update.entrySet()) {
                    user.add(e.getKey(), e.getValue());
                }
            }
            return user;
        }

        /** The unread marks as the SDK's MenuButtonReadSatuWrapper reads them. */
        public JsonObject toMenuRed() {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> e : menu_red.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", e.getKey());
                item.addProperty("red", e.getValue());
                list.add(item);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("list", list);
            return wrapper;
        }

        // User center: nickname (null: the user name), sign-in providers and mobile bound
        // (lower-case provider name or "mobile" -> open id or number), gift codes (pack id -> code).
        public String nickname;
        public Map<String, String> binds = new LinkedHashMap<>();
        public Map<String, String> gift_codes = new LinkedHashMap<>();
    }

    /** The roles each account reported (/role), oldest first, by user id. */
    public final Map<String, java.util.List<JsonObject>> roles = new LinkedHashMap<>();

    public synchronized void addRole(Account a, JsonObject role) {
        roles.computeIfAbsent(a.userid, k -> new java.util.ArrayList<>()).add(role);
    }

    /** Payment orders by their number (PayPaths): the /pay fields, the game, status and purchase token. */
    public final Map<String, JsonObject> orders = new LinkedHashMap<>();

    /** Keeps a new unpaid order under the next number and returns it. */
    public synchronized JsonObject newOrder(String gameId, Map<String, String> params) {
        JsonObject order = new JsonObject();
        order.addProperty("number", "P" + gameId + String.format("%06d", orders.size() + 1));
        for (String key : new String[]{"uid", "order", "pay_id", "pay_type", "money", "info", "server", "role_id"}) {
            order.addProperty(key, params.getOrDefault(key, ""));
        }
        order.addProperty("game", gameId);
        order.addProperty("status", "unpaid");
        order.addProperty("purchase_token", "");
        orders.put(order.get("number").getAsString(), order);
        return order;
    }

    /**
     * Marks a Google order paid by a purchase; null when done (or already done by that purchase),
     * else why not. gameOrder, when given, must be the game's order of it.
     */
    public synchronized String payOrder(String number, String gameOrder, String productId, String purchaseToken,
                                        String purchaseState) {
        JsonObject order = orders.get(number);
        if (order == null || !order.get("pay_type").getAsString().equals("gopay")) {
            return "No such order: " + number;
        }
        if (!gameOrder.isEmpty() && !gameOrder.equals(order.get("order").getAsString())) {
            return "The purchase is not for order " + gameOrder;
        }
        if (!productId.equals(order.get("pay_id").getAsString()) || !purchaseState.equals("1")) {
            return "The purchase does not match order " + number;
        }
        String paidWith = order.get("purchase_token").getAsString();
        if (!paidWith.isEmpty()) {
            return paidWith.equals(purchaseToken) ? null : "Order " + number + " is already paid";
        }
        order.addProperty("status", "paid");
        order.addProperty("purchase_token", purchaseToken);
        return null;
    }
    // Login paths (LoginPaths): new accounts, SMS codes issued, tokens expired on request.

    private int nextUserid = 20001;

    /** The SMS code last issued for each "area phone" (area without "+"), until it is used. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();

    public synchronized Account findUser(String user) {
        for (Account a : accounts.values()) {
            if (user.equals(a.user)) {
                return a;
            }
        }
        return null;
    }

    /** The install channel ("inv") each account was created through, by user id. */
    public final Map<String, String> channels = new LinkedHashMap<>();

    /** A new account with a fresh token; the channel it came from is kept. */
    public synchronized Account newAccount(String user, String pass, String inv) {
        Account a = new Account();
        while (accounts.containsKey(String.valueOf(nextUserid))) {
            nextUserid++;
        }
        a.userid = String.valueOf(nextUserid++);
        a.user = user == null ? "guest" + a.userid : user;
        a.pass = pass;
        channels.put(a.userid, inv);
        newToken(a);
        accounts.put(a.userid, a);
        return a;
    }

    /** Ends the account's session: its token stops working (the next /token answers 400). */
    public synchronized void expire(String uid) {
        Account a = accounts.get(uid);
        if (a != null) {
            a.token = "";
        }
    }

    /** The account each third-party sign-in ("login_type openid") is bound to, by user id. */
    public final Map<String, String> thirdAccounts = new LinkedHashMap<>();
    /** Customer service: rows, questions, work orders and their chats, uploaded files. */
    public final ServicePaths.Desk service = new ServicePaths.Desk();
    /** Mobile binding codes sent by /sms type bind: "userid/number" -> code. */
    public final Map<String, String> bindSmsCodes = new LinkedHashMap<>();
}
