/*
 * Builds its rooms from the seed (the CM room plus one room per seeded conference, each starting
 * with a mixed "common" stream) and precomputes the expected Basic Authorization value. It then
 * opens a loopback ServerSocket whose daemon accept thread gives every connection its own thread
 * running serve. The first line on a connection must log in with a token minted by the POST
 * /tokens route; tokens are removed on use, so each works once, and every later line goes to
 * handle. Rooms, members, streams, subscriptions and tokens are plain collections guarded by this
 * object's monitor: the REST handlers are synchronized, and serve takes the lock for each request,
 * including the broadcasts it triggers. Logout, a drop, or a broken socket all end in leave, which
 * acts only once per participant and takes that participant's streams, subscriptions and
 * call-router bookkeeping with it.
 */
package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the eMCU media conference server: its REST API ({emcu}/rooms/name:X, /tokens,
 * /rooms/{id}/participants/{pid}, /rooms/{id}/streams/{sid}, /rooms/{id}/sipcalls), which checks the
 * Basic credentials of seed "emcu" ({userId, password}, the ones VMS hands out), and its portal,
 * where the OWT client stand-in (stubs/java/owt/conference) joins with a token, publishes,
 * subscribes, mutes and sends text. No media flows: rooms, participants, streams and subscriptions
 * are records. There is one room per seeded conference (named by its number) and the CM room
 * (named seed "cmName"), whose participant "system" is the call router ({@link CmRouter}). Also
 * the two VMS lookups that lead a conference to its eMCU (getConferenceInfo, getEmcuInfoByIsp).
 *
 * <p>The portal is a TCP socket of JSON lines on 127.0.0.1 whose address the token carries (as real
 * tokens carry the portal host). The JDK's ServerSocket gives each client one lasting connection
 * on which the server pushes events at any time and whose end tells it that the participant is
 * gone, as the real portal's socket does, with no WebSocket framing to write (the JDK HTTP server
 * has none) and no polling. A request is {id, type, ...} and gets {id, ok, data} or {id, ok:false,
 * code, error}; events are {event, data}: participant-joined/-left, stream-added/-updated/-removed,
 * text, drop. As the VMS does, "system" sends a conference's room the text UlinkConfInfo_Change
 * with the conference (ConfInfo fields) when it changes, and one who joins it the same at once.
 */
final class Emcu {

    /** A participant: one portal connection. */
    static final class Member {
        final String id;
        final String role;
        String user;
        final Room room;
        final Socket socket;
        final Writer out;

        Member(String id, String role, String user, Room room, Socket socket, Writer out) {
            this.id = id;
            this.role = role;
            this.user = user;
            this.room = room;
            this.socket = socket;
            this.out = out;
        }

        JsonObject json() {
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("role", role);
            p.addProperty("user", user);
            return p;
        }

        /** The user JSON the token gave (a string), as an object. */
        JsonObject userInfo() {
            try {
                return JsonParser.parseString(user).getAsJsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        void send(JsonObject message) {
            try {
                out.write(message + "\n");
                out.flush();
            } catch (IOException e) {
                // the connection's reader sees it end and lets the participant leave
            }
        }

        void event(String event, JsonElement data) {
            JsonObject m = new JsonObject();
            m.addProperty("event", event);
            m.add("data", data);
            send(m);
        }
    }

    final class Room {
        final String id;
        final String name;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, JsonObject> streams = new LinkedHashMap<>();
        final Map<String, JsonObject> subscriptions = new HashMap<>();
        final List<JsonObject> sipcalls = new ArrayList<>();
        final CmRouter router;

        Room(String name, boolean cm) {
            this.id = newId("room");
            this.name = name;
            router = cm ? new CmRouter(Emcu.this, this, name) : null;
            // the room's mix of all inputs, view "common", at the room's view resolution
            JsonObject mix = stream(id + "-common", "mcu", media("MIXED", null), media("MIXED", "H264"));
            mix.addProperty("type", "mixed");
            mix.addProperty("view", "common");
            mix.getAsJsonObject("video").addProperty("width", 1280);
            mix.getAsJsonObject("video").addProperty("height", 720);
            mix.getAsJsonObject("video").addProperty("fps", 25);
            streams.put(mix.get("id").getAsString(), mix);
        }

        void broadcast(String event, JsonElement data, Member except) {
            for (Member m : members.values()) {
                if (m != except) m.event(event, data);
            }
        }
    }

    private final StubServer server;
    private final String auth;
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Token id -> {room, role, user}; a token is good once. */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final ServerSocket portal;
    private int ids;

    private Emcu(StubServer server) throws IOException {
        this.server = server;
        JsonObject seed = server.state().seed;
        JsonObject emcu = seed.getAsJsonObject("emcu");
        auth = "Basic " + Base64.getEncoder().encodeToString((emcu.get("userId").getAsString() + ":"
                + emcu.get("password").getAsString()).getBytes(StandardCharsets.UTF_8));
        addRoom(seed.get("cmName").getAsString(), true);
        for (JsonElement c : seed.getAsJsonArray("conferences")) {
            addRoom(c.getAsJsonObject().get("confNum").getAsString(), false);
        }
        portal = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "emcu-portal");
        accept.setDaemon(true);
        accept.start();
    }

    static Emcu register(StubServer s) {
        Emcu emcu;
        try {
            emcu = new Emcu(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.route("GET", "/rooms/{room}", r -> emcu.roomJson(emcu.room(r)));
        s.route("POST", "/tokens", emcu::token);
        s.route("PATCH", "/rooms/{room}/participants/{participant}", emcu::patchParticipant);
        s.route("DELETE", "/rooms/{room}/participants/{participant}", emcu::dropParticipant);
        s.route("PATCH", "/rooms/{room}/streams/{stream}", emcu::patchStream);
        s.route("POST", "/rooms/{room}/sipcalls", emcu::sipcall);
        // VMS: a conference by id or number, and the eMCU that serves it (this one) with its credentials
        s.route(null, "/admin/api/v2/conference/getConferenceInfo/{conf}", r -> ok(emcu.conference(r.vars.get("conf"))));
        s.route(null, "/admin/api/v2/conference/getEmcuInfoByIsp", r -> {
            emcu.conference(r.str("confId"));
            JsonObject info = s.state().seed.getAsJsonObject("emcu").deepCopy();
            info.addProperty("domain", s.url());
            return ok(info);
        });
        return emcu;
    }

    /** Adds a room (e.g. for a conference booked later) and returns its id. */
    synchronized String addRoom(String name, boolean cm) {
        Room room = new Room(name, cm);
        rooms.put(room.id, room);
        return room.id;
    }

    void close() {
        try {
            portal.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            for (Room room : rooms.values()) {
                for (Member m : room.members.values()) closeQuietly(m.socket);
            }
        }
    }

    /** The conference room of that name (not the CM room), or null. */
    Room conferenceRoom(String name) {
        for (Room room : rooms.values()) {
            if (room.router == null && room.name.equals(name)) return room;
        }
        return null;
    }

    private String newId(String kind) {
        return kind + (++ids);
    }

    private JsonObject conference(String idOrNumber) {
        for (JsonElement c : server.state().seed.getAsJsonArray("conferences")) {
            JsonObject o = c.getAsJsonObject();
            if (idOrNumber.equals(o.get("id").getAsString()) || idOrNumber.equals(o.get("confNum").getAsString())) return o;
        }
        throw new Fail(-1, "no conference " + idOrNumber);
    }

    // ---- REST ----

    /** The room of path variable "room" ("name:X" or an id), once the Authorization is checked. */
    private Room room(Req r) {
        return room(r, r.vars.get("room"));
    }

    private synchronized Room room(Req r, String key) {
        if (!auth.equals(r.header("Authorization"))) throw new Fail(401, 401, "unauthorized");
        for (Room room : rooms.values()) {
            if (key.equals("name:" + room.name) || key.equals(room.id)) return room;
        }
        throw new Fail(404, 404, "no room " + key);
    }

    private JsonObject roomJson(Room room) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", room.id);
        o.addProperty("name", room.name);
        o.addProperty("participantLimit", -1);
        o.addProperty("inputLimit", -1);
        return o;
    }

    /** {role, room, user (a JSON string), preference} -> the token: Base64 of {host, secure, tokenId}. */
    private synchronized Object token(Req r) {
        Room room = room(r, r.str("room"));
        String tokenId = UUID.randomUUID().toString();
        JsonObject t = new JsonObject();
        t.addProperty("room", room.id);
        t.addProperty("role", r.str("role"));
        t.addProperty("user", r.str("user"));
        tokens.put(tokenId, t);
        JsonObject token = new JsonObject();
        token.addProperty("host", "127.0.0.1:" + portal.getLocalPort());
        token.addProperty("secure", false);
        token.addProperty("tokenId", tokenId);
        return Base64.getEncoder().encodeToString(token.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Member member(Room room, Req r) {
        Member m = room.members.get(r.vars.get("participant"));
        if (m == null) throw new Fail(404, 404, "no participant " + r.vars.get("participant"));
        return m;
    }

    private JsonObject streamOf(Room room, String id) {
        JsonObject s = room.streams.get(id);
        if (s == null) throw new Fail(404, 404, "no stream " + id);
        return s;
    }

    private static JsonArray ops(Req r) {
        JsonElement body = r.params.get("body");
        if (body == null || !body.isJsonArray()) throw new Fail(400, 400, "a JSON patch array is needed");
        return body.getAsJsonArray();
    }

    /** [{op:"replace", path:"/user", value}]: the user JSON; everyone hears "update participant". */
    private synchronized Object patchParticipant(Req r) {
        Room room = room(r);
        Member m = member(room, r);
        for (JsonElement e : ops(r)) {
            JsonObject op = e.getAsJsonObject();
            if (!"replace".equals(op.get("op").getAsString()) || !"/user".equals(op.get("path").getAsString())) {
                throw new Fail(400, 400, "unsupported patch " + op);
            }
            m.user = op.get("value").getAsString();
        }
        JsonObject update = new JsonObject();
        update.addProperty("event", "update participant");
        update.add("data", m.json());
        room.broadcast("text", text("system", "all", update.toString()), null);
        return m.json();
    }

    /** Removes a participant: it is told (drop) and disconnected, the others see it leave. */
    private synchronized Object dropParticipant(Req r) {
        Room room = room(r);
        Member m = member(room, r);
        m.event("drop", JsonNull.INSTANCE);
        leave(m);
        closeQuietly(m.socket);
        return m.json();
    }

    /**
     * Stream patches: add/remove audio/video to a view (path /info/inViews, value the view),
     * replace /media/{audio|video}/status (active|inactive), setStreamLabel (/info/labels) of an
     * input in a mix. Everyone hears the stream updated.
     */
    private synchronized Object patchStream(Req r) {
        Room room = room(r);
        JsonObject s = streamOf(room, r.vars.get("stream"));
        for (JsonElement e : ops(r)) {
            JsonObject op = e.getAsJsonObject();
            String name = op.get("op").getAsString(), path = op.get("path").getAsString();
            if (name.matches("(add|remove)(audio|video)") && path.equals("/info/inViews")) {
                JsonArray views = s.getAsJsonObject("inViews").getAsJsonArray(name.replaceFirst("add|remove", ""));
                views.remove(op.get("value"));
                if (name.startsWith("add")) views.add(op.get("value"));
            } else if (name.equals("replace") && path.matches("/media/(audio|video)/status") && s.get(path.split("/")[2]).isJsonObject()) {
                s.getAsJsonObject(path.split("/")[2]).add("status", op.get("value"));
            } else if (name.equals("setStreamLabel") && path.equals("/info/labels")) {
                s.getAsJsonObject("labels").add(op.get("stream").getAsString(), op.get("value"));
            } else {
                throw new Fail(400, 400, "unsupported patch " + op);
            }
        }
        room.broadcast("stream-updated", s, null);
        return s;
    }

    /** A SIP call or BFCP event ({peerURI, mediaIn, mediaOut}); kept as a record of the room. */
    private synchronized Object sipcall(Req r) {
        Room room = room(r);
        JsonObject call = r.params.deepCopy();
        call.addProperty("id", newId("sipcall"));
        room.sipcalls.add(call);
        return call;
    }

    // ---- portal ----

    private void accept() {
        while (!portal.isClosed()) {
            try {
                Socket socket = portal.accept();
                Thread t = new Thread(() -> serve(socket), "emcu-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        Member me = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject req = JsonParser.parseString(line).getAsJsonObject();
                JsonObject res = new JsonObject();
                res.add("id", req.get("id"));
                String type = req.get("type").getAsString();
                boolean joining = me == null;
                synchronized (this) {
                    try {
                        JsonElement data;
                        if (me == null) {
                            me = login(req.get("token").getAsString(), socket, out);
                            data = joined(me);
                        } else {
                            data = handle(me, type, req);
                        }
                        res.addProperty("ok", true);
                        res.add("data", data);
                    } catch (RuntimeException e) {
                        res.addProperty("ok", false);
                        res.addProperty("code", e instanceof Fail ? ((Fail) e).code : 500);
                        res.addProperty("error", String.valueOf(e.getMessage()));
                    }
                    out.write(res + "\n");
                    out.flush();
                    if (joining && me != null) joinedConference(me);
                }
                if (me == null || type.equals("logout")) break;
            }
        } catch (IOException | RuntimeException e) {
            // a broken connection ends like a logout
        } finally {
            if (me != null) {
                synchronized (this) {
                    leave(me);
                }
            }
            closeQuietly(socket);
        }
    }

    private Member login(String token, Socket socket, Writer out) {
        JsonObject t;
        try {
            String tokenId = JsonParser.parseString(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("tokenId").getAsString();
            t = tokens.remove(tokenId);
        } catch (RuntimeException e) {
            t = null;
        }
        if (t == null) throw new Fail(401, "invalid or used token");
        Room room = rooms.get(t.get("room").getAsString());
        Member m = new Member(newId("participant"), t.get("role").getAsString(), t.get("user").getAsString(), room, socket, out);
        room.broadcast("participant-joined", m.json(), null);
        room.members.put(m.id, m);
        return m;
    }

    /** The login answer: {id, self, participants (self among them), streams}. */
    private JsonObject joined(Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", me.room.id);
        o.add("self", me.json());
        JsonArray participants = new JsonArray();
        for (Member m : me.room.members.values()) participants.add(m.json());
        o.add("participants", participants);
        JsonArray streams = new JsonArray();
        me.room.streams.values().forEach(streams::add);
        o.add("streams", streams);
        return o;
    }

    private JsonElement handle(Member me, String type, JsonObject req) {
        Room room = me.room;
        switch (type) {
            case "publish": {
                JsonObject s = stream(newId("stream"), me.id, obj(req, "audio"), obj(req, "video"));
                if (req.get("attributes") != null) s.add("attributes", req.get("attributes"));
                room.streams.put(s.get("id").getAsString(), s);
                room.broadcast("stream-added", s, null);
                return id(s.get("id").getAsString());
            }
            case "unpublish":
                removeStream(room, own(room, me, req.get("stream").getAsString()));
                return JsonNull.INSTANCE;
            case "control": { // pause|play of a publication's audio, video or both (av)
                JsonObject s = own(room, me, req.get("stream").getAsString());
                String kind = req.get("kind").getAsString();
                for (String k : new String[]{"audio", "video"}) {
                    if ((kind.equals(k) || kind.equals("av")) && s.get(k).isJsonObject()) {
                        s.getAsJsonObject(k).addProperty("status", req.get("operation").getAsString().equals("pause") ? "inactive" : "active");
                    }
                }
                room.broadcast("stream-updated", s, null);
                return JsonNull.INSTANCE;
            }
            case "subscribe": {
                JsonObject s = streamOf(room, req.get("stream").getAsString());
                JsonObject sub = new JsonObject();
                sub.addProperty("id", newId("subscription"));
                sub.add("stream", s.get("id"));
                sub.addProperty("participant", me.id);
                sub.add("audio", req.get("audio"));
                sub.add("video", req.get("video"));
                room.subscriptions.put(sub.get("id").getAsString(), sub);
                return id(sub.get("id").getAsString());
            }
            case "unsubscribe":
            case "update": {
                JsonObject sub = room.subscriptions.get(req.get("subscription").getAsString());
                if (sub == null || !sub.get("participant").getAsString().equals(me.id)) throw new Fail(404, "no subscription");
                if (type.equals("unsubscribe")) room.subscriptions.remove(sub.get("id").getAsString());
                else sub.add("options", req.get("options"));
                return JsonNull.INSTANCE;
            }
            case "text": { // to one participant, "system" (the CM router) or "all" (everyone, the sender too)
                String to = req.get("to").getAsString(), message = req.get("message").getAsString();
                if (to.equals("system") && room.router != null) {
                    room.router.onText(me, message);
                } else if (to.equals("all")) {
                    room.broadcast("text", text(me.id, to, message), null);
                } else {
                    Member target = room.members.get(to);
                    if (target == null) throw new Fail(404, "no participant " + to);
                    target.event("text", text(me.id, to, message));
                }
                return JsonNull.INSTANCE;
            }
            case "logout":
                return JsonNull.INSTANCE;
            default:
                throw new Fail(400, "unknown request " + type);
        }
    }

    /** A conference changed at the VMS: its room hears it from "system" (UlinkConfInfo_Change). */
    synchronized void confInfoChanged(JsonObject conf) {
        Room room = conferenceRoom(conf.get("confNum").getAsString());
        if (room != null) room.broadcast("text", confInfoChange(conf, "all"), null);
    }

    /** The VMS tells one who joins a seeded conference's room the conference's state. */
    private void joinedConference(Member me) {
        for (JsonElement c : server.state().seed.getAsJsonArray("conferences")) {
            JsonObject conf = c.getAsJsonObject();
            if (me.room.router == null && me.room.name.equals(conf.get("confNum").getAsString())) me.event("text", confInfoChange(conf, me.id));
        }
    }

    private static JsonObject confInfoChange(JsonObject conf, String to) {
        JsonObject change = new JsonObject();
        change.addProperty("event", "UlinkConfInfo_Change");
        synchronized (conf) { // RoomApi changes it under this lock
            change.add("data", conf.deepCopy());
        }
        return text("system", to, change.toString());
    }

    /** Takes a participant out of its room with its streams and subscriptions (once). */
    private void leave(Member m) {
        Room room = m.room;
        if (room.members.remove(m.id) == null) return;
        for (JsonObject s : new ArrayList<>(room.streams.values())) {
            if (s.get("origin").getAsString().equals(m.id)) removeStream(room, s);
        }
        room.subscriptions.values().removeIf(sub -> sub.get("participant").getAsString().equals(m.id));
        JsonObject left = new JsonObject();
        left.addProperty("id", m.id);
        room.broadcast("participant-left", left, null);
        if (room.router != null) room.router.onLeft(m);
        // a call's conference leg (its token named the call) has left
        JsonElement callId = m.userInfo().get("callid");
        if (room.router == null && callId != null) {
            for (Room r : rooms.values()) {
                if (r.router != null) r.router.legLeft(callId.getAsString());
            }
        }
    }

    private void removeStream(Room room, JsonObject s) {
        String id = s.get("id").getAsString();
        room.streams.remove(id);
        room.subscriptions.values().removeIf(sub -> sub.get("stream").getAsString().equals(id));
        room.broadcast("stream-removed", id(id), null);
    }

    private JsonObject own(Room room, Member me, String streamId) {
        JsonObject s = streamOf(room, streamId);
        if (!s.get("origin").getAsString().equals(me.id)) throw new Fail(403, "not your stream");
        return s;
    }

    /** A stream record: {id, origin, type, audio, video ({source, status, codec, width, height, fps}), attributes, inViews, labels}. */
    private static JsonObject stream(String id, String origin, JsonObject audio, JsonObject video) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("origin", origin);
        s.addProperty("type", "forward");
        for (JsonObject m : new JsonObject[]{audio, video}) {
            if (m != null && !m.has("status")) m.addProperty("status", "active");
        }
        s.add("audio", audio == null ? JsonNull.INSTANCE : audio);
        s.add("video", video == null ? JsonNull.INSTANCE : video);
        s.add("attributes", new JsonObject());
        JsonObject views = new JsonObject();
        views.add("audio", new JsonArray());
        views.add("video", new JsonArray());
        s.add("inViews", views);
        s.add("labels", new JsonObject());
        return s;
    }

    private static JsonObject media(String source, String codec) {
        JsonObject m = new JsonObject();
        m.addProperty("source", source);
        if (codec != null) m.addProperty("codec", codec);
        return m;
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
    }

    private static JsonObject id(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        return o;
    }

    static JsonObject text(String from, String to, String message) {
        JsonObject t = new JsonObject();
        t.addProperty("from", from);
        t.addProperty("to", to);
        t.addProperty("message", message);
        return t;
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
