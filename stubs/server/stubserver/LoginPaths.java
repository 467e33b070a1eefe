/*
 * Stand-in of the SDK's server (not the real one): the login paths. /login checks an account's
 * password; /register and /tourist create accounts; /sms issues a code for a phone number (it
 * cannot send a text message: the code goes to the log and to State.smsCodes); /mobile signs in
 * (and on first use creates) the phone's account with that code; /forget sets a new password
 * with it; /loginthird signs in (and on first use creates) the account bound to a third-party
 * sign-in (login_type and its openid_login_type). Each sign-in gives the account a new token and answers with the user.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

public class LoginPaths {

    static final int SMS_WAIT_SECONDS = 60;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(StubServer server) {
        server.route("/login", (request, state) -> {
            State.Account account = state.findUser(request.param("user"));
            if (account == null || account.pass == null || !account.pass.equals(request.param("pass"))) {
                return Reply.fail(1001, "Wrong account or password");
            }
            return signIn(request, state, account, false);
        });
        server.route("/register", (request, state) -> {
            String user = request.param("user");
            String pass = request.param("pass");
            if (user.isEmpty() || pass.isEmpty()) {
                return Reply.fail(1002, "Account and password are required");
            }
            if (!pass.equals(request.param("verify"))) {
                return Reply.fail(1003, "The passwords do not match");
            }
            synchronized (state) {
                if (state.findUser(user) != null) {
                    return Reply.fail(1004, "This account already exists");
                }
                return Reply.ok(state.newAccount(user, pass, request.param("inv")).toUser(request.game, true));
            }
        });
        server.route("/tourist", (request, state) ->
                Reply.ok(state.newAccount(null, null, request.param("inv")).toUser(request.game, true)));
        server.route("/sms", (request, state) -> {
            if ("bind".equals(request.param("type"))) {
                // the user center's mobile binding (CenterPaths) needs the session
                State.Account account = state.session(request.param("uid"), request.param("token"));
                if (account == null) {
                    return Reply.fail(400, StartupPaths.SESSION_GONE);
                }
                synchronized (state) {
                    return CenterPaths.bindSms(request, state, account);
                }
            }
            String phone = phone(request);
            if (request.param("user").isEmpty()) {
                return Reply.fail(1005, "Please enter a phone number");
            }
            String code = String.format("%06d", RANDOM.nextInt(1_000_000));
            synchronized (state) {
                state.smsCodes.put(phone, code);
            }
            StubServer.log("SMS code for +" + phone + " (" + request.param("type") + "): " + code);
            JsonObject time = new JsonObject();
            time.addProperty("time", SMS_WAIT_SECONDS);
            return Reply.ok(time);
        });
        server.route("/mobile", (request, state) -> {
            if (!useCode(request, state)) {
                return Reply.fail(1006, "Wrong verification code");
            }
            String user = request.param("user");
            synchronized (state) {
                State.Account account = state.findUser(user);
                if (account == null) {
                    return Reply.ok(state.newAccount(user, null, request.param("inv")).toUser(request.game, true));
                }
                return signIn(request, state, account, false);
            }
        });
        server.route("/forget", (request, state) -> {
            State.Account account = state.findUser(request.param("user"));
            if (account == null) {
                return Reply.fail(1007, "No account with this phone number");
            }
            if (request.param("pass").isEmpty() || !request.param("pass").equals(request.param("verify"))) {
                return Reply.fail(1003, "The passwords do not match");
            }
            if (!useCode(request, state)) {
                return Reply.fail(1006, "Wrong verification code");
            }
            synchronized (state) {
                account.pass = request.param("pass");
            }
            return Reply.ok(new JsonObject());
        });
        server.route("/loginthird", (request, state) -> {
            String type = request.param("login_type");
            String openid = request.param("openid_login_type");
            if (type.isEmpty() || openid.isEmpty()) {
                return Reply.fail(1008, "Third-party sign-in failed");
            }
            synchronized (state) {
                State.Account account = state.accounts.get(state.thirdAccounts.get(type + " " + openid));
                if (account == null) {
                    String nickname = request.param("nickname");
                    account = state.newAccount(nickname.isEmpty() ? null : nickname, null, request.param("inv"));
                    state.thirdAccounts.put(type + " " + openid, account.userid);
                    return Reply.ok(account.toUser(request.game, true));
                }
                return signIn(request, state, account, false);
            }
        });
    }

    private static Reply signIn(SignedRequest request, State state, State.Account account, boolean registered) {
        state.newToken(account);
        return Reply.ok(account.toUser(request.game, registered));
    }

    /** "area phone", the area without its "+" (/sms sends "+NN", /mobile and /forget "NN"). */
    private static String phone(SignedRequest request) {
        String area = request.param("sms_area");
        return (area.startsWith("+") ? area.substring(1) : area) + " " + request.param("user");
    }

    /** True when the code is the one issued for this phone; a matching code is used up. */
    private static boolean useCode(SignedRequest request, State state) {
        String phone = phone(request);
        synchronized (state) {
            String issued = state.smsCodes.get(phone);
            if (issued == null || !issued.equals(request.param("code"))) {
                return false;
            }
            state.smsCodes.remove(phone);
            return true;
        }
    }
}
