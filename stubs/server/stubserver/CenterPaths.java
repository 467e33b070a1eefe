/*
 * Stand-in of the SDK's server (not the real one): the paths of the user center. /package lists
 * the game's gift packs with the user's VIP marks, /packageGameBanner its banners, /gift hands the
 * account one code of a pack's pool (the same code again on the next ask; no code goes to two
 * accounts). /userMainCenter answers with the profile header and the game's profile rows,
 * /userNickname and /userPassword change them, /userDelete removes the account. /accountList lists
 * the game's sign-in providers (isLogin "1": not bound yet, so a tap binds; "0": bound, a tap
 * unbinds) and questions, /accountThird binds or unbinds one, /sms with type bind sends a code for a
 * number and /bind binds the number with it. Every path needs a live session (else 400).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Random;

public class CenterPaths {

    static final String MOBILE = "mobile";

    interface SessionHandler {
        Reply handle(SignedRequest request, State state, State.Account account) throws Exception;
    }

    static void route(StubServer server, String path, SessionHandler handler) {
        server.route(path, (request, state) -> {
            State.Account account = state.session(request.param("uid"), request.param("token"));
            if (account == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            synchronized (state) {
                return handler.handle(request, state, account);
            }
        });
    }

    public static void register(StubServer server) {
        route(server, "/package", (request, state, account) -> {
            JsonObject user = new JsonObject();
            user.addProperty("yz", account.yz);
            user.addProperty("vip", account.vip_index);
            user.addProperty("yztime", "");
            JsonArray gifts = new JsonArray();
            for (JsonElement g : center(request).getAsJsonArray("gifts")) {
                JsonObject gift = new JsonObject();
                for (String key : new String[]{"id", "name", "info", "icon"}) {
                    gift.add(key, g.getAsJsonObject().get(key));
                }
                gifts.add(gift);
            }
            JsonObject data = new JsonObject();
            data.add("user", user);
            data.add("gift", gifts);
            return Reply.ok(data);
        });
        route(server, "/packageGameBanner", (request, state, account) -> {
            JsonObject data = new JsonObject();
            data.add("list", center(request).get("banners"));
            return Reply.ok(data);
        });
        route(server, "/gift", (request, state, account) -> {
            JsonObject gift = find(center(request).getAsJsonArray("gifts"), "id", request.param("id"));
            if (gift == null) {
                return Reply.fail(404, "No such gift pack");
            }
            String code = account.gift_codes.get(request.param("id"));
            if (code == null) {
                for (JsonElement c : gift.getAsJsonArray("codes")) {
                    if (!given(state, c.getAsString())) {
                        code = c.getAsString();
                        break;
                    }
                }
                if (code == null) {
                    return Reply.fail(410, "All codes of this pack are gone");
                }
                account.gift_codes.put(request.param("id"), code);
            }
            JsonObject data = new JsonObject();
            data.addProperty("content", gift.get("info").getAsString());
            data.addProperty("explain", gift.get("explain").getAsString());
            data.addProperty("code", code);
            return Reply.ok(data);
        });
        route(server, "/userMainCenter", (request, state, account) -> {
            JsonObject data = new JsonObject();
            data.addProperty("avatar", "");
            data.addProperty("nickname", account.nickname == null ? account.user : account.nickname);
            data.addProperty("userid", account.userid);
            data.add("list", center(request).get("profile_rows"));
            return Reply.ok(data);
        });
        route(server, "/userNickname", (request, state, account) -> {
            account.nickname = request.param("nickname");
            return Reply.ok(null);
        });
        route(server, "/userPassword", (request, state, account) -> {
            if (!request.param("pass").equals(account.pass)) {
                return Reply.fail(401, "The current password is wrong");
            }
            if (request.param("newpass").isEmpty() || !request.param("newpass").equals(request.param("verify"))) {
                return Reply.fail(422, "The new passwords differ");
            }
            account.pass = request.param("newpass");
            return Reply.ok(null);
        });
        route(server, "/userDelete", (request, state, account) -> {
            state.accounts.remove(account.userid);
            return Reply.ok(null);
        });
        route(server, "/accountList", (request, state, account) -> {
            JsonArray list = new JsonArray();
            for (JsonElement p : center(request).getAsJsonArray("providers")) {
                JsonObject row = p.getAsJsonObject().deepCopy();
                String type = row.get("name").getAsString().toLowerCase(Locale.ROOT);
                row.addProperty("isLogin", account.binds.containsKey(type) ? "0" : "1");
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("questionList", center(request).get("questions"));
            return Reply.ok(data);
        });
        route(server, "/accountThird", (request, state, account) -> {
            String type = request.param("login_type");
            if (find(center(request).getAsJsonArray("providers"), "name", type) == null) {
                return Reply.fail(404, "No such sign-in provider");
            }
            if ("bind".equals(request.param("type"))) {
                if (request.param("openid_login_type").isEmpty()) {
                    return Reply.fail(422, "No account of the provider");
                }
                for (State.Account other : state.accounts.values()) {
                    if (request.param("openid_login_type").equals(other.binds.get(type))) {
                        return Reply.fail(409, "That account is bound to another user");
                    }
                }
                account.binds.put(type, request.param("openid_login_type"));
            } else if (account.binds.remove(type) == null) {
                return Reply.fail(409, "Not bound");
            }
            return Reply.ok(null);
        });
        route(server, "/bind", (request, state, account) -> {
            String mobile = request.param("user");
            String code = state.bindSmsCodes.get(account.userid + "/" + mobile);
            if (code == null || !code.equals(request.param("code"))) {
                return Reply.fail(422, "Wrong verification code");
            }
            state.bindSmsCodes.remove(account.userid + "/" + mobile);
            account.binds.put(MOBILE, mobile);
            return Reply.ok(null);
        });
    }

    /** /sms with type bind: a new code for the number (found in State.bindSmsCodes), 60 s to wait. */
    static Reply bindSms(SignedRequest request, State state, State.Account account) {
        if (!"bind".equals(request.param("type")) || request.param("user").isEmpty()) {
            return Reply.fail(422, "Bad request");
        }
        for (State.Account other : state.accounts.values()) {
            if (request.param("user").equals(other.binds.get(MOBILE))) {
                return Reply.fail(409, "That number is bound to another user");
            }
        }
        String code = String.format(Locale.ROOT, "%06d", new Random().nextInt(1_000_000));
        state.bindSmsCodes.put(account.userid + "/" + request.param("user"), code);
        StubServer.log("sms code for " + request.param("sms_area") + " " + request.param("user") + ": " + code);
        JsonObject data = new JsonObject();
        data.addProperty("time", 60);
        data.addProperty("type", "bind");
        return Reply.ok(data);
    }

    private static JsonObject center(SignedRequest request) {
        return request.game.getAsJsonObject("center");
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean given(State state, String code) {
        for (State.Account a : state.accounts.values()) {
            if (a.gift_codes.containsValue(code)) {
                return true;
            }
        }
        return false;
    }
}
