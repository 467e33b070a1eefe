/*
 * Stand-in of the SDK's server (not the real one): opens a request as the SDK's request signer
 * (GameParamDecrypt) makes it. The form holds game, sign and data: data is the JSON map of all
 * parameters, AES/CBC/PKCS5 encrypted with the 32 hex characters of MD5(game key) as key and
 * characters 8-24 of MD5(game id) as IV, in Base64. sign is MD5 of the Base64 of the map's values
 * joined in key order (ascending when the map's rand is even, descending when odd), the map then
 * also holding action (the path), key (the game key) and game (the game id).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignedRequest {

    public final String path;

    public final JsonObject game;

    public final Map<String, String> params;

    private SignedRequest(String path, JsonObject game, Map<String, String> params) {
        this.path = path;
        this.game = game;
        this.params = params;
    }

    public String param(String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** Refused requests carry the code and message the reply gives. */
    public static class Refused extends Exception {
        public final int code;

        public Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static SignedRequest open(State state, String path, Map<String, String> form) throws Refused {
        String gameId = form.getOrDefault("game", "");
        JsonObject game = state.games.get(gameId);
        if (game == null) {
            throw new Refused(403, "Unknown game: " + gameId);
        }
        String key = game.get("key").getAsString();
        Map<String, String> params;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(md5(key).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(md5(gameId).substring(8, 24).getBytes(StandardCharsets.UTF_8)));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(form.getOrDefault("data", ""))),
                    StandardCharsets.UTF_8);
            params = new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType());
        } catch (Exception e) {
            throw new Refused(403, "Cannot read data");
        }
        if (params == null) {
            throw new Refused(403, "Cannot read data");
        }
        int rand;
        try {
            rand = Integer.parseInt(params.getOrDefault("rand", ""));
        } catch (NumberFormatException e) {
            throw new Refused(403, "Bad rand");
        }
        Comparator<String> order = rand % 2 == 0 ? Comparator.naturalOrder() : Comparator.reverseOrder();
        TreeMap<String, String> signed = new TreeMap<>(order);
        signed.putAll(params);
        signed.put("action", path);
        signed.put("key", key);
        signed.put("game", gameId);
        StringBuilder values = new StringBuilder();
        for (String value : signed.values()) {
            values.append(value);
        }
        String expected = md5(Base64.getEncoder().encodeToString(values.toString().getBytes(StandardCharsets.UTF_8)));
        if (!expected.equals(form.get("sign"))) {
            throw new Refused(403, "Bad sign");
        }
        return new SignedRequest(path, game, params);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
