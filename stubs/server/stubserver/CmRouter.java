package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the CM call router: the participant "system" of the CM room (stubs/server Emcu),
 * to which each registered user (ConferenceRegister: user {name, uri, imTargetId}) sends its call
 * events as text {"event":"call-event","data":OneCall}. A "call" to a number (data.uri) finds the
 * user registered with that uri: the caller hears "calling" 200 (or 504 when no one has it) and
 * the callee "callin", both with the whole call (caller and called parties: kind "ulink", info
 * [{id: the participant id, role, userInfo {name, uri}}]). Then call_resp, bye, dtmf and the P2P
 * "message"s go to the other party of the call id. A refusal before the answer (the callee's bye)
 * reaches the caller as call_resp 302; a bye that carries texts ({"info":{caller, called}}) comes
 * with code 511 to the caller and 512 to the callee, so each reads its own text; a party leaving
 * the room ends its call with a bye to the other. A dtmf's digits (data) reach the other party as
 * the event's message, a field its OneCall reads. A number that names a conference room (not a
 * user) is answered "calling" 200 with the conference as a SIP party (callURI the number, gw the
 * room's name, gwid its id); the caller joins that room itself, with a token that names the call,
 * and when that participant leaves the room the call ends with a bye to the caller.
 */
final class CmRouter {
    private final Emcu emcu;
    private final Emcu.Room room;
    private final JsonObject node = new JsonObject();
    /** Call id -> {caller id, callee id}. */
    private final Map<String, String[]> calls = new HashMap<>();
    private final Set<String> answered = new HashSet<>();

    CmRouter(Emcu emcu, Emcu.Room room, String cmName) {
        this.emcu = emcu;
        this.room = room;
        node.addProperty("id", room.id);
        node.addProperty("name", cmName);
    }

    void onText(Emcu.Member from, String message) {
        JsonObject event;
        try {
            event = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"call-event".equals(str(event, "event")) || !event.get("data").isJsonObject()) return;
        JsonObject call = event.getAsJsonObject("data");
        String callId = str(call, "callid"), action = str(call, "action");
        if (action.equals("call")) {
            place(from, callId, call);
            return;
        }
        String[] parties = calls.get(callId);
        if (parties == null || !(from.id.equals(parties[0]) || from.id.equals(parties[1]))) return;
        boolean fromCaller = from.id.equals(parties[0]);
        switch (action) {
            case "call_resp":
                int code = call.get("code").getAsInt();
                if (code == 200) answered.add(callId);
                else if (code >= 300) end(callId);
                break;
            case "bye":
                if (!fromCaller && !answered.contains(callId)) {
                    call.addProperty("action", "call_resp");
                    call.addProperty("code", 302);
                    call.addProperty("message", "refused");
                } else if (call.has("message") && call.get("message").isJsonObject()) {
                    call.addProperty("code", fromCaller ? 512 : 511);
                }
                end(callId);
                break;
            case "dtmf":
                call.add("message", call.remove("data"));
                break;
            case "message":
                break;
            default: // "ack" of the answer and anything else end here
                return;
        }
        send(fromCaller ? parties[1] : parties[0], call);
    }

    /** A party left the room: its calls end, the other party hears a bye. */
    void onLeft(Emcu.Member m) {
        for (Map.Entry<String, String[]> e : new HashMap<>(calls).entrySet()) {
            String[] parties = e.getValue();
            if (m.id.equals(parties[0]) || m.id.equals(parties[1])) {
                end(e.getKey());
                send(m.id.equals(parties[0]) ? parties[1] : parties[0], bye(e.getKey()));
            }
        }
    }

    /** The participant that joined a conference for this call left its room: the caller hears a bye. */
    void legLeft(String callId) {
        String[] parties = calls.get(callId);
        if (parties == null || parties[1] != null) return;
        end(callId);
        send(parties[0], bye(callId));
    }

    private JsonObject bye(String callId) {
        JsonObject bye = new JsonObject();
        bye.addProperty("action", "bye");
        bye.addProperty("code", 200);
        bye.addProperty("message", "left");
        bye.addProperty("callid", callId);
        bye.add("cmnode", node);
        return bye;
    }

    private void place(Emcu.Member caller, String callId, JsonObject call) {
        JsonObject data = call.has("data") && call.get("data").isJsonObject() ? call.getAsJsonObject("data") : new JsonObject();
        Emcu.Member callee = null;
        for (Emcu.Member m : room.members.values()) {
            if (m != caller && str(m.userInfo(), "uri").equals(str(data, "uri"))) callee = m;
        }
        Emcu.Room conference = callee == null ? emcu.conferenceRoom(str(data, "uri")) : null;
        JsonObject full = data.deepCopy();
        full.addProperty("callid", callId);
        full.addProperty("calltime", System.currentTimeMillis());
        full.add("cmnode", node);
        // A bridged call's media meets in this room, which stands for the bridge gateway.
        if (data.has("bridge") && data.get("bridge").getAsBoolean()) full.addProperty("bridgegwid", room.id);
        full.add("caller", party(caller, "caller"));
        full.add("called", conference != null ? conference(conference) : party(callee, "called"));
        call.add("call", full);
        call.add("cmnode", node);
        JsonObject calling = call.deepCopy();
        boolean reached = callee != null || conference != null;
        calling.addProperty("action", "calling");
        calling.addProperty("code", reached ? 200 : 504);
        calling.addProperty("message", reached ? "ok" : "offline");
        send(caller.id, calling);
        if (!reached) return;
        calls.put(callId, new String[]{caller.id, callee == null ? null : callee.id});
        if (callee == null) return;
        call.addProperty("action", "callin");
        send(callee.id, call);
    }

    private static JsonObject party(Emcu.Member m, String role) {
        JsonObject p = new JsonObject();
        JsonArray info = new JsonArray();
        p.addProperty("kind", m == null ? "unknow" : "ulink");
        if (m != null) {
            JsonObject user = m.userInfo(), userInfo = new JsonObject(), entry = new JsonObject();
            userInfo.addProperty("name", str(user, "name"));
            userInfo.addProperty("uri", str(user, "uri"));
            entry.addProperty("id", m.id);
            entry.addProperty("role", role);
            entry.add("userInfo", userInfo);
            info.add(entry);
        }
        p.add("info", info);
        return p;
    }

    /** A conference room as the called SIP party. */
    private static JsonObject conference(Emcu.Room conference) {
        JsonObject p = new JsonObject(), entry = new JsonObject();
        entry.addProperty("callName", conference.name);
        entry.addProperty("callURI", conference.name);
        entry.addProperty("gw", conference.name);
        entry.addProperty("gwid", conference.id);
        entry.addProperty("role", "called");
        JsonArray info = new JsonArray();
        info.add(entry);
        p.addProperty("kind", "sip");
        p.add("info", info);
        return p;
    }

    private void end(String callId) {
        calls.remove(callId);
        answered.remove(callId);
    }

    private void send(String to, JsonObject call) {
        Emcu.Member m = room.members.get(to);
        if (m == null) return;
        JsonObject event = new JsonObject();
        event.addProperty("event", "call-event");
        event.add("data", call);
        m.event("text", Emcu.text("system", to, event.toString()));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
