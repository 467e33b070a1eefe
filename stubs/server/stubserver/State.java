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

    /** Mobile binding codes sent by /sms type bind: "userid/number" -> code. */
    public final Map<String, String> bindSmsCodes = new LinkedHashMap<>();
}
