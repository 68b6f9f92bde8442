package com.mideto.im.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.ByteString;
import com.mideto.im.common.protobuf.MsgInfo;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Dart IM SDK that the Flutter module runs (no Dart code runs here): it serves
 * the channel {@value #CHANNEL} on the Dart side of the engine's messenger. "engine:init"
 * (naviServer, imToken, myId ...) asks {naviServer}/im-biz/api/base/auto-find (type "tcp") for the
 * IM node and keeps a socket to it, reconnecting until "engine:close"; "engine:sendMessage"
 * writes a frame. Back to the app: "engine:connectStatus" (ConnectStatus.connected, reconnecting,
 * kicked, close) and "engine:onMessage" (a received frame). Transport: TCP, each MsgInfo.Msg
 * frame prefixed by its length (4 bytes, big endian), so the server can push at any time.
 */
public class ImEngine implements MethodChannel.MethodCallHandler {
    public static final String CHANNEL = "com.mideto.im.sdk/ImClientManager";
    private static final long RETRY_MS = 2000;

    private final MethodChannel channel;
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "im-write");
        t.setDaemon(true);
        return t;
    });
    private volatile Link link;

    public ImEngine(BinaryMessenger dartSide) {
        channel = new MethodChannel(dartSide, CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "engine:init":
                if (link != null) link.close();
                link = new Link(call.argument("naviServer"), call.argument("imToken"), call.argument("myId"), call.argument("debugIn"));
                Thread t = new Thread(link::run, "im-engine");
                t.setDaemon(true);
                t.start();
                result.success(null);
                break;
            case "engine:sendMessage":
                Link l = link;
                if (l == null || l.out == null) {
                    result.error("disconnected", "IM not connected", null);
                } else {
                    byte[] frame = (byte[]) call.arguments;
                    writer.execute(() -> l.write(frame));
                    result.success(null);
                }
                break;
            case "engine:close":
                if (link != null) link.close();
                link = null;
                status("ConnectStatus.close");
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    private void status(String status) {
        channel.invokeMethod("engine:connectStatus", status);
    }

    /** One connection, kept up (with retries) until closed or refused. */
    private final class Link {
        final String naviServer, token, myId, platform;
        volatile boolean closed;
        volatile Socket socket;
        volatile DataOutputStream out;

        Link(String naviServer, String token, String myId, String platform) {
            this.naviServer = naviServer;
            this.token = token == null ? "" : token;
            this.myId = myId == null ? "" : myId;
            this.platform = platform == null ? "ANDROID" : platform;
        }

        void run() {
            while (!closed) {
                try {
                    JsonObject node = findNode();
                    if (node == null) {
                        refused();
                        return;
                    }
                    socket = new Socket(node.get("host").getAsString(), node.get("port").getAsInt());
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    out = new DataOutputStream(socket.getOutputStream());
                    write(MsgInfo.Msg.newBuilder().setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.CONNECT))
                            .setMsgData(MsgInfo.MsgData.newBuilder().setSendId(myId).setSendPlatform(platform)
                                    .setContent(ByteString.copyFromUtf8(token))).build().toByteArray());
                    if (MsgInfo.Msg.parseFrom(read(in)).getPubMsgAck().getCode() != 2000) {
                        refused();
                        return;
                    }
                    status("ConnectStatus.connected");
                    while (!closed) {
                        byte[] frame = read(in);
                        if (MsgInfo.Msg.parseFrom(frame).getHead().getType() == MsgInfo.MsgType.KICK) {
                            refused();
                            return;
                        }
                        channel.invokeMethod("engine:onMessage", frame);
                    }
                } catch (IOException e) {
                    out = null;
                    if (closed) return;
                    status("ConnectStatus.reconnecting");
                    try {
                        Thread.sleep(RETRY_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }

        /** The IM node {protocol, host, port}; null when the server refuses the token. */
        JsonObject findNode() throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(naviServer + "/im-biz/api/base/auto-find").openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.setRequestProperty("imToken", token);
            try (OutputStream o = c.getOutputStream()) {
                o.write("{\"type\":\"tcp\"}".getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream i = c.getInputStream()) {
                JsonObject res = JsonParser.parseString(new String(i.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                return res.get("code").getAsInt() == 0 ? res.getAsJsonObject("data") : null;
            }
        }

        void refused() {
            close();
            status("ConnectStatus.kicked");
        }

        synchronized void write(byte[] frame) {
            DataOutputStream o = out;
            if (o == null) return;
            try {
                o.writeInt(frame.length);
                o.write(frame);
                o.flush();
            } catch (IOException e) {
                drop();
            }
        }

        byte[] read(DataInputStream in) throws IOException {
            byte[] b = new byte[in.readInt()];
            in.readFully(b);
            return b;
        }

        void close() {
            closed = true;
            drop();
        }

        /** Drops the socket; the reading loop then reconnects unless closed. */
        void drop() {
            out = null;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
