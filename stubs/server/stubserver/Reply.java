/*
 * Stand-in of the SDK's server (not the real one): one answer in the envelope the SDK's HttpHelper
 * reads, {"code": 200, "message": "ok", "data": ...}; any other code is a failure with its message
 * (400: the session is gone).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Reply {

    public final int code;

    public final String message;

    public final JsonElement data;

    private Reply(int code, String message, JsonElement data) {
        this.code = code;
        this.message = message;
        this.data = data == null ? JsonNull.INSTANCE : data;
    }

    public static Reply ok(JsonElement data) {
        return new Reply(200, "ok", data);
    }

    public static Reply fail(int code, String message) {
        return new Reply(code, message, null);
    }

    public String toJson() {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        envelope.add("data", data);
        return envelope.toString();
    }
}
