/*
 * Starts a loopback ServerSocket with a daemon accept thread and binds the HTTP routes on
 * StubServer; each accepted Conn gets its own thread running serve. On each connection, serve
 * accepts only a CONNECT frame first, resolves its token through state.imTokens, and closes any
 * older connection of the same user and platform. It then loops over length-prefixed frames,
 * passing PUB_MSG frames to publish (which routes and then acks the sender) and treating headless
 * frames as acks that clear unacked. The public push methods, called from other threads, reach a
 * user through every one of that user's connections in the copy-on-write online list. Conn.send is
 * synchronized so frames from those threads never interleave with replies, and the group,
 * conference, live and unacked maps are guarded by this object's monitor.
 */
package stubserver;

import static stubserver.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.mideto.im.common.protobuf.MsgInfo;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.StubServer.Fail;
import stubserver.StubServer.Req;

/**
 * Stands in for the IM server. Transport: a TCP socket carrying MsgInfo.Msg frames, each prefixed
 * by its length (4 bytes, big endian): the plainest link on which the server can push at any time,
 * as the IM engine's own socket does. The first frame (CONNECT, the IM token as content) is
 * answered by CONNECT_ACK (2000 = accepted); a second sign-in of the same user and platform KICKs
 * the older one. PUB_MSG frames are acked to the sender (PubMsgAck with the clientMsgId) and
 * routed: chat and recall to the listed members, else to the chat group (bound members and the
 * conference's subscribers), else to the target user; "sendDesignateCmdMsg" to its toList;
 * "sendVmsClientMsg" is the VMS side (conference subscriptions, live presence). A frame with no
 * head is a bare PubMsgAck of an orderly push. The HTTP side: {im}/im-biz/api/... (node lookup,
 * stars, presence, user info) and {node}/im-file/... (upload, download). Seed key "im".
 */
public final class ImServer implements Closeable {

    static final int OK = 2000;
    static final int REFUSED = 4001;

    /** One signed-in socket. */
    final class Conn {
        final Socket socket;
        final DataOutputStream out;
        String user;
        String platform;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        synchronized void send(MsgInfo.Msg msg) {
            try {
                byte[] b = msg.toByteArray();
                out.writeInt(b.length);
                out.write(b);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final StubServer server;
    private final State state;
    private final ServerSocket tcp;
    private final List<Conn> online = new CopyOnWriteArrayList<>();
    /** Chat group id -> bound users; conference id -> subscribed users; live id -> viewers. */
    private final Map<String, Set<String>> groups = new HashMap<>(), confs = new HashMap<>(), lives = new HashMap<>();
    /** Orderly pushes not yet acked by the app: task id -> user. */
    public final Map<String, String> unacked = new LinkedHashMap<>();
    /** Live id -> likes, shown with the viewer count in live_state. */
    public final Map<String, Long> likes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();

    private ImServer(StubServer server) throws IOException {
        this.server = server;
        this.state = server.state();
        tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "im-accept");
        t.setDaemon(true);
        t.start();
    }

    static ImServer register(StubServer s) {
        ImServer im;
        try {
            im = new ImServer(s);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.route(null, "/im-biz/api/base/auto-find", r -> {
            im.user(r.header("imToken"));
            Map<String, Object> node = new LinkedHashMap<>();
            boolean socket = "tcp".equals(r.str("type"));
            node.put("protocol", socket ? "tcp" : "http");
            node.put("host", "127.0.0.1");
            node.put("port", socket ? im.tcp.getLocalPort() : s.port());
            return ok(node);
        });
        s.route(null, "/im-biz/api/userRelation/starList", r -> ok(im.stars(im.user(r.header("imToken")))));
        s.route(null, "/im-biz/api/userRelation/addStar", r -> {
            JsonArray stars = im.stars(im.user(r.header("imToken")));
            im.removeStar(stars, r.str("dstLoginName"));
            JsonObject star = new JsonObject();
            star.addProperty("dstLoginName", r.str("dstLoginName"));
            star.addProperty("dstName", r.str("dstName"));
            stars.add(star);
            return ok(null);
        });
        s.route(null, "/im-biz/api/userRelation/cancelStar", r -> {
            im.removeStar(im.stars(im.user(r.header("imToken"))), r.str("dstLoginName"));
            return ok(null);
        });
        s.route(null, "/im-biz/api/user/updateImUserOnlineStatus", r -> {
            String user = im.user(r.str("imToken"));
            synchronized (im) {
                im.seed().getAsJsonObject("onlineStatus").addProperty(user, r.str("imUserOnlineStatus"));
            }
            return ok(null);
        });
        s.route(null, "/im-biz/api/user/getUserInfoByLoginName", r -> {
            im.user(r.header("imToken"));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement id : r.params.getAsJsonArray("userIds")) {
                JsonObject u = s.state().user(id.getAsString());
                if (u == null) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "loginId", "name", "orgId", "orgName", "mobilephone", "email"}) o.add(k, u.get(k));
                synchronized (im) {
                    JsonElement st = im.seed().getAsJsonObject("onlineStatus").get(u.get("id").getAsString());
                    o.addProperty("onlineStatus", st == null ? "0" : st.getAsString());
                }
                list.add(o);
            }
            return ok(list);
        });
        s.route("POST", "/im-file/upload", r -> {
            im.user(r.header("authToken"));
            String id = "f" + im.ids.incrementAndGet();
            synchronized (im) {
                im.files.put(id, multipartFile(r.body, r.header("Content-Type")));
            }
            Map<String, Object> m = StubServer.result(20000, "success", id);
            return m;
        });
        s.route("GET", "/im-file/download/{id}", r -> {
            im.user(r.header("authToken"));
            synchronized (im) {
                byte[] b = im.files.get(r.vars.get("id"));
                if (b == null) throw new Fail(404, "no such file");
                return b;
            }
        });
        return im;
    }

    private JsonObject seed() {
        return state.seed.getAsJsonObject("im");
    }

    /** The user (id, or the terminal name of a temporary token) of an IM token; 1000 if unknown. */
    String user(String token) {
        String owner;
        synchronized (state) {
            owner = token == null ? null : state.imTokens.get(token);
        }
        if (owner == null) throw new Fail(VmsApi.TOKEN_INVALID, "invalid IM token");
        return owner.startsWith("terminal:") ? owner.substring("terminal:".length()) : owner;
    }

    private synchronized JsonArray stars(String user) {
        JsonObject all = seed().getAsJsonObject("stars");
        if (!all.has(user)) all.add(user, new JsonArray());
        return all.getAsJsonArray(user);
    }

    private synchronized void removeStar(JsonArray stars, String dst) {
        for (int i = stars.size() - 1; i >= 0; i--) {
            if (stars.get(i).getAsJsonObject().get("dstLoginName").getAsString().equals(dst)) stars.remove(i);
        }
    }

    /** The bytes of the first part of a multipart/form-data body. */
    static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- the socket side ----

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                Conn c = new Conn(tcp.accept());
                Thread t = new Thread(() -> serve(c), "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Conn c) {
        try (DataInputStream in = new DataInputStream(c.socket.getInputStream())) {
            MsgInfo.Msg hello = MsgInfo.Msg.parseFrom(read(in));
            try {
                if (hello.getHead().getType() != MsgInfo.MsgType.CONNECT) throw new Fail(REFUSED, "CONNECT expected");
                c.user = user(hello.getMsgData().getContent().toStringUtf8());
                c.platform = hello.getMsgData().getSendPlatform();
            } catch (Fail f) {
                c.send(control(MsgInfo.MsgType.CONNECT_ACK, REFUSED));
                return;
            }
            for (Conn old : online) {
                if (old.user.equals(c.user) && old.platform.equals(c.platform)) {
                    online.remove(old);
                    old.send(control(MsgInfo.MsgType.KICK, OK));
                    old.close();
                }
            }
            online.add(c);
            c.send(control(MsgInfo.MsgType.CONNECT_ACK, OK));
            while (true) {
                byte[] frame = read(in);
                MsgInfo.Msg msg = MsgInfo.Msg.parseFrom(frame);
                if (!msg.hasHead()) {
                    synchronized (this) {
                        unacked.remove(MsgInfo.PubMsgAck.parseFrom(frame).getTaskId());
                    }
                } else if (msg.getHead().getType() == MsgInfo.MsgType.PUB_MSG) {
                    publish(c, msg);
                }
            }
        } catch (IOException e) {
            // closed by the peer or by a kick
        } finally {
            online.remove(c);
            c.close();
        }
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    private static MsgInfo.Msg control(MsgInfo.MsgType type, int code) {
        return MsgInfo.Msg.newBuilder().setHead(MsgInfo.Head.newBuilder().setType(type))
                .setPubMsgAck(MsgInfo.PubMsgAck.newBuilder().setCode(code)).build();
    }

    private void publish(Conn from, MsgInfo.Msg msg) throws InvalidProtocolBufferException {
        String serverMsgId = "m" + ids.incrementAndGet();
        long now = System.currentTimeMillis();
        MsgInfo.MsgData data = msg.getMsgData();
        JsonObject content = json(data.getContent().toStringUtf8());
        // Forwarded with clientMsgId 0: a receiver matches acks by clientMsgId alone, so another
        // client's number must not reach it.
        MsgInfo.Msg out = msg.toBuilder().setClientMsgId(0).setMsgData(data.toBuilder()
                .setSendId(from.user).setServerMsgId(serverMsgId).setServerSendTime(now)).build();
        switch (msg.getAction()) {
            case "chatGroupMsg":
            case "recall":
                for (String user : recipients(data, from.user)) deliver(user, out);
                break;
            case "bindChatGroup":
            case "unBindChatGroup":
                member(groups, content.get("chatGroupId").getAsString(), from.user, msg.getAction().equals("bindChatGroup"));
                break;
            case "sendDesignateCmdMsg":
                MsgInfo.Msg cmd = out.toBuilder().setMsgData(out.getMsgData().toBuilder()
                        .setContent(ByteString.copyFromUtf8(content.get("content").toString()))).build();
                for (JsonElement to : content.getAsJsonArray("toList")) deliver(to.getAsJsonObject().get("loginName").getAsString(), cmd);
                break;
            case "sendVmsClientMsg":
                vms(from.user, json(content.get("content").getAsString()));
                break;
            default:
                break;
        }
        from.send(MsgInfo.Msg.newBuilder().setHead(msg.getHead()).setAction(msg.getAction()).setClientMsgId(msg.getClientMsgId())
                .setPubMsgAck(MsgInfo.PubMsgAck.newBuilder().setCode(OK).setServerMsgId(serverMsgId)
                        .setServerSendTime(now).setTaskId(data.getTaskId())).build());
    }

    /** The listed members ({"uuid"} JSON), else the group's bound members and subscribers, else the target user. */
    private synchronized Set<String> recipients(MsgInfo.MsgData data, String sender) {
        Set<String> to = new LinkedHashSet<>();
        for (String member : data.getGroupMemberIdsList()) to.add(json(member).get("uuid").getAsString());
        if (to.isEmpty()) {
            to.addAll(groups.getOrDefault(data.getTargetId(), Set.of()));
            to.addAll(confs.getOrDefault(data.getTargetId(), Set.of()));
            if (to.isEmpty()) to.add(data.getTargetId());
            to.remove(sender);
        }
        return to;
    }

    /** The VMS's part: conference subscriptions and live presence (with live_state to the viewers). */
    private void vms(String user, JsonObject op) {
        String type = op.get("type").getAsString();
        switch (type) {
            case "addConf":
            case "delConf":
                member(confs, op.get("confId").getAsString(), user, type.equals("addConf"));
                break;
            case "join_live":
            case "out_live":
                String live = op.get("liveid").getAsString();
                member(lives, live, user, type.equals("join_live"));
                pushLiveState(live);
                break;
            default:
                break;
        }
    }

    private synchronized void member(Map<String, Set<String>> map, String id, String user, boolean in) {
        Set<String> set = map.computeIfAbsent(id, k -> new LinkedHashSet<>());
        if (in) set.add(user); else set.remove(user);
    }

    private void deliver(String user, MsgInfo.Msg msg) {
        for (Conn c : online) {
            if (c.user.equals(user)) c.send(msg);
        }
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    // ---- server-side pushes (what the VMS sends over IM) ----

    /**
     * Pushes {type, id, info} to a user; an orderly push (conference state, live info) carries a
     * task id that stays in {@link #unacked} until the app acks it.
     */
    public void push(String user, String type, String id, JsonObject info, boolean orderly) {
        JsonObject content = new JsonObject();
        content.addProperty("type", type);
        content.addProperty("id", id);
        content.add("info", info);
        MsgInfo.MsgData.Builder data = MsgInfo.MsgData.newBuilder().setSendId("vms").setTargetId(user).setChatType(0)
                .setServerMsgId("m" + ids.incrementAndGet()).setServerSendTime(System.currentTimeMillis())
                .setContent(ByteString.copyFromUtf8(content.toString()));
        if (orderly) {
            String task = "t" + ids.incrementAndGet();
            synchronized (this) {
                unacked.put(task, user);
            }
            data.setTaskId(task);
        }
        deliver(user, MsgInfo.Msg.newBuilder().setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG))
                .setAction("sendVmsServerMsg").setMsgData(data).build());
    }

    /** Pushes to every subscriber of a conference ("conf" state is orderly). */
    public void pushConference(String confId, String type, JsonObject info) {
        pushConference(confId, type, info, Set.of());
    }

    /** Pushes to every subscriber of a conference and to the given users (its booker and invitees), once each. */
    public void pushConference(String confId, String type, JsonObject info, Set<String> users) {
        Set<String> to = members(confs, confId);
        to.addAll(users);
        for (String user : to) push(user, type, confId, info, "conf".equals(type));
    }

    /** Tells a live's viewers its viewer and like counts. */
    public void pushLiveState(String live) {
        JsonObject info = new JsonObject();
        info.addProperty("live_id", live);
        synchronized (this) {
            info.addProperty("count", members(lives, live).size());
            info.addProperty("liveThumbsUpCount", likes.getOrDefault(live, 0L));
        }
        pushLive(live, "live_state", info);
    }

    /** Pushes to every viewer of a live ("live_info" is orderly). */
    public void pushLive(String liveId, String type, JsonObject info) {
        for (String user : members(lives, liveId)) push(user, type, liveId, info, "live_info".equals(type));
    }

    private synchronized Set<String> members(Map<String, Set<String>> map, String id) {
        return new LinkedHashSet<>(map.getOrDefault(id, Set.of()));
    }

    public Set<String> viewers(String liveId) {
        return members(lives, liveId);
    }

    public Set<String> subscribers(String confId) {
        return members(confs, confId);
    }

    /** Closes every connection of a user with a KICK (e.g. the account was signed out elsewhere). */
    public void kick(String user) {
        for (Conn c : online) {
            if (c.user.equals(user)) {
                online.remove(c);
                c.send(control(MsgInfo.MsgType.KICK, OK));
                c.close();
            }
        }
    }

    public boolean isOnline(String user) {
        for (Conn c : online) {
            if (c.user.equals(user)) return true;
        }
        return false;
    }

    @Override
    public void close() throws IOException {
        tcp.close();
        for (Conn c : online) c.close();
    }
}
