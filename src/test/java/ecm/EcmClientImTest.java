package ecm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.protobuf.ByteString;
import com.mideto.base.AppContextHolder;
import com.mideto.im.common.protobuf.MsgInfo;
import com.mideto.im.sdk.ImEngine;

import conference.listener.ExtendedConferenceListener;

import ecm.model.AckMessage;
import ecm.model.ChatMessage;
import ecm.model.SubscribeMessage;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Proxy;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import owt.base.ActionCallback;
import owt.base.OwtError;
import stubserver.StubServer;

/**
 * The IM link as MeetingService wires it (EcmClient over ImSignalingClient, ImClientManager on the
 * Flutter engine, the IM SDK stand-in) against the IM server replacement; bob is a second engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EcmClientImTest {

    private StubServer server;
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final List<MsgInfo.Msg> bobGot = new CopyOnWriteArrayList<>();
    private MethodChannel bob;
    private ExtendedConferenceListener observer;

    @Before
    public void connect() throws Exception {
        server = StubServer.start(0, Paths.get("stubs/server/seed.json"));
        AppContextHolder.setContext(RuntimeEnvironment.getApplication()); // as the app's start does
        new FlutterEngine(RuntimeEnvironment.getApplication());
        String token = server.state().newImToken("u1001");
        EcmClient ecm = EcmClient.getInstance();
        ecm.setLoginName("u1001");
        observer = (ExtendedConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExtendedConferenceListener.class}, (p, m, a) -> m.getDeclaringClass() == Object.class
                        ? (m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "observer")
                        : events.add(a == null ? m.getName() : a[0]));
        ecm.addObserver(observer);
        ecm.attachTransport(new ImSignalingClient(false, server.url(), "u1001", token, "", "", "", server.url() + "/admin", null, ""));
        ecm.connect(token, null);
        await(() -> events.contains("onJoined"));
        assertTrue(ecm.isConnected());

        BinaryMessenger app = new BinaryMessenger();
        new ImEngine(app.getPeer());
        bob = new MethodChannel(app, ImEngine.CHANNEL);
        bob.setMethodCallHandler((call, r) -> {
            try {
                if (call.method.equals("engine:onMessage")) bobGot.add(MsgInfo.Msg.parseFrom((byte[]) call.arguments));
                else bobGot.add(MsgInfo.Msg.newBuilder().setAction((String) call.arguments).build());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        bob.invokeMethod("engine:init", Map.of("naviServer", server.url(), "myId", "u1002", "imToken", server.state().newImToken("u1002")));
        await(() -> !bobGot.isEmpty());
        assertEquals("ConnectStatus.connected", bobGot.remove(0).getAction());
    }

    @After
    public void stop() {
        EcmClient.getInstance().removeObserver(observer);
        EcmClient.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void chatBothWaysWithAck() throws Exception {
        List<AckMessage> acks = new CopyOnWriteArrayList<>();
        EcmClient.getInstance().sendTextMessage("conf", "u1002", null, "Alice", "hello", "ANDROID", new ActionCallback<AckMessage>() {
            @Override
            public void onSuccess(AckMessage ack) {
                acks.add(ack);
            }

            @Override
            public void onFailure(OwtError error) {
            }
        });
        await(() -> !acks.isEmpty() && !bobGot.isEmpty());
        assertEquals(2000, acks.get(0).getCode());
        MsgInfo.MsgData got = bobGot.get(0).getMsgData();
        assertEquals("u1001", got.getSendId());
        assertEquals(acks.get(0).getServerMsgId(), got.getServerMsgId());
        assertEquals("{\"type\":\"conf\",\"content\":\"hello\"}", got.getContent().toStringUtf8());

        // bob answers alice alone in the conference group c1
        bob.invokeMethod("engine:sendMessage", MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG)).setAction("chatGroupMsg").setClientMsgId(1)
                .setMsgData(MsgInfo.MsgData.newBuilder().setSendName("Bob").setTargetId("c1").setChatType(6).setContentType("Text")
                        .addGroupMemberIds("{\"uuid\":\"u1001\",\"platform\":\"ANDROID\"}")
                        .setContent(ByteString.copyFromUtf8("{\"type\":\"conf\",\"content\":\"hi alice\"}"))).build().toByteArray());
        await(() -> events.stream().anyMatch(e -> e instanceof ChatMessage));
        ChatMessage chat = (ChatMessage) events.stream().filter(e -> e instanceof ChatMessage).findFirst().get();
        assertEquals("hi alice", chat.getMsg());
        assertEquals("u1002", chat.getFromId());
        assertEquals("c1", chat.getLiveId());
        assertEquals("me", chat.getTo());
    }

    @Test
    public void conferencePushIsSubscribedAndAcked() throws Exception {
        EcmClient.getInstance().addConference("c7");
        await(() -> server.im().subscribers("c7").contains("u1001"));
        com.google.gson.JsonObject info = new com.google.gson.JsonObject();
        info.addProperty("confId", "c7");
        server.im().pushConference("c7", "conf", info);
        await(() -> events.stream().anyMatch(e -> e instanceof SubscribeMessage));
        SubscribeMessage sub = (SubscribeMessage) events.stream().filter(e -> e instanceof SubscribeMessage).findFirst().get();
        assertEquals("c7", sub.getConfId());
        await(() -> server.im().unacked.isEmpty());
    }
}
