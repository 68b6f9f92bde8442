package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The stub servers' in-memory state: the seed file as read, plus what calls have stored since
 * (tokens, SMS codes, social bindings, promised agreements, registered terminals). Each area keeps
 * its seed under its own key of the seed file and its own fields here.
 */
public class State {

    /** A signed-in session: the token the app sends as Authorization, and its user. */
    public static class Session {
        public final String token;
        public final String userId;
        public final long expiresAt;

        Session(String token, String userId, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }
    }

    public final JsonObject seed;
    private final Map<String, Session> sessions = new HashMap<>();
    /** IM tokens handed out (at login and getTempImToken) -> user id or terminal name. */
    public final Map<String, String> imTokens = new HashMap<>();
    /** Phone number -> the last SMS code sent to it (single use). */
    private final Map<String, String> smsCodes = new HashMap<>();
    /** "kind:external id" (wx, qywx, mideto) -> user id. */
    private final Map<String, String> social = new HashMap<>();
    /** "deviceString|userId" -> ids of the agreements promised there. */
    private final Map<String, Set<Integer>> promised = new HashMap<>();
    /** Terminal name -> its register answer (terminal_info). */
    public final Map<String, JsonObject> terminals = new HashMap<>();
    /** Terminal logs uploaded (/admin/ecm/terminalLog/upload): zip file name -> its bytes. */
    public final Map<String, byte[]> terminalLogs = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    private final SecureRandom random = new SecureRandom();

    public State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject ids = u.getAsJsonObject().getAsJsonObject("social");
            if (ids != null) {
                ids.entrySet().forEach(e -> social.put(e.getKey() + ":" + e.getValue().getAsString(), id(u.getAsJsonObject())));
            }
        }
    }

    public static State load(Path seedFile) throws IOException {
        return new State(JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    static String id(JsonObject user) {
        return user.get("id").getAsString();
    }

    /** The seeded user whose given field (id, loginId, mobilephone) equals value, or null. */
    public JsonObject user(String field, String value) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonElement v = u.getAsJsonObject().get(field);
            if (v != null && !value.isEmpty() && v.getAsString().equals(value)) return u.getAsJsonObject();
        }
        return null;
    }

    /** A user by id or login id. */
    public JsonObject user(String idOrLoginId) {
        JsonObject u = user("id", idOrLoginId);
        return u != null ? u : user("loginId", idOrLoginId);
    }

    public synchronized Session newSession(String userId) {
        long lifetime = seed.get("tokenLifetimeSeconds").getAsLong() * 1000L;
        Session s = new Session(UUID.randomUUID().toString(), userId, System.currentTimeMillis() + lifetime);
        sessions.put(s.token, s);
        return s;
    }

    /** The session of a token, expired or not; null for a token never issued. */
    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public synchronized String newImToken(String owner) {
        String token = UUID.randomUUID().toString();
        imTokens.put(token, owner);
        return token;
    }

    /** Makes, keeps and returns a 6-digit code for a phone (the SMS itself is printed). */
    public synchronized String sendSmsCode(String prefix, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stub sms] " + prefix + " " + phone + ": " + code);
        return code;
    }

    /** True when code is the one last sent to phone; a code is good once. */
    public synchronized boolean useSmsCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) return false;
        smsCodes.remove(phone);
        return true;
    }

    public synchronized String socialUser(String kind, String externalId) {
        return social.get(kind + ":" + externalId);
    }

    public synchronized void bindSocial(String kind, String externalId, String userId) {
        social.put(kind + ":" + externalId, userId);
    }

    public synchronized Set<Integer> promised(String device, String userId) {
        return promised.computeIfAbsent(device + "|" + userId, k -> new HashSet<>());
    }
}
