/*
 * Stand-in of the SDK's server (not the real one): the paths the SDK calls at startup. /api,
 * /config and /adjustEvents answer with the game's settings from the seed; /token checks the
 * signed-in user's uid and token, gives a new token and answers with the user; /menuRed answers
 * with the user's unread marks. A missing or stale session is refused with 400.
 */
package stubserver;

public class StartupPaths {

    static final String SESSION_GONE = "Your login has expired, please sign in again";

    public static void register(StubServer server) {
        server.route("/api", (request, state) -> Reply.ok(request.game.get("api")));
        server.route("/config", (request, state) -> Reply.ok(request.game.get("config")));
        server.route("/adjustEvents", (request, state) -> Reply.ok(request.game.get("adjust_events")));
        server.route("/token", (request, state) -> {
            State.Account account = state.session(request.param("uid"), request.param("token"));
            if (account == null) {
                return Reply.fail(400, SESSION_GONE);
            }
            state.newToken(account);
            return Reply.ok(account.toUser(request.game, false));
        });
        server.route("/menuRed", (request, state) -> {
            State.Account account = state.session(request.param("uid"), request.param("token"));
            if (account == null) {
                return Reply.fail(400, SESSION_GONE);
            }
            return Reply.ok(account.toMenuRed());
        });
    }
}
