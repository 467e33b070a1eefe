/*
 * Stand-in of the SDK's server (not the real one): the role reports. /role takes the signed-in
 * user's role (name, server, level, gid, area, state: 1 created, 2 signed in, 3 levelled up),
 * keeps it under the account with the role_info_* fields the request carried, and answers with
 * the role. A missing or stale session is refused with 400.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

public class RolePaths {

    static final String[] ROLE_FIELDS = {"name", "server", "level", "gid", "area", "state"};

    public static void register(StubServer server) {
        server.route("/role", (request, state) -> {
            State.Account account = state.session(request.param("uid"), request.param("token"));
            if (account == null) {
                return Reply.fail(400, StartupPaths.SESSION_GONE);
            }
            JsonObject role = new JsonObject();
            for (String field : ROLE_FIELDS) {
                role.addProperty(field, request.param(field));
            }
            for (Map.Entry<String, String> e : request.params.entrySet()) {
                if (e.getKey().startsWith("role_info_")) {
                    role.addProperty(e.getKey(), e.getValue());
                }
            }
            state.addRole(account, role);
            return Reply.ok(role);
        });
    }
}
