/*
 * Connects the EcmClient singleton to a local StubServer loaded from a seed file, and a second IM
 * engine driven through the MethodChannel held in bob. It then checks text chat with server acks,
 * conference push subscription and acking, and group chat with recall. A dynamic proxy records
 * every listener call on EcmClient into events, as the first argument or, for calls without
 * arguments, the method name; await and first wait on these. Setup creates the app context and a
 * Flutter engine before connecting, and each side waits for its connected signal. Teardown closes
 * bob's engine, removes the observer and logs out before stopping the server.
 */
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
import ecm.model.LiveOperator;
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
    /**
     * Copy-on-write because the proxy appends from whichever thread delivers a callback while the
     * test thread streams over the list.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Holds every call the engine makes on bob's channel. Messages are parsed from their bytes,
     * and any other call is kept as a Msg whose action is the argument string, which is how
     * "ConnectStatus.connected" arrives.
     */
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
        // The proxy answers equals by identity, hashCode with 0 and toString with a fixed string,
        // so addObserver and removeObserver can find this observer; every listener method records
        // an event.
        observer = (ExtendedConferenceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ExtendedConferenceListener.class}, (p, m, a) -> m.getDeclaringClass() == Object.class
                        ? (m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "observer")
                        : events.add(a == null ? m.getName() : a[0]));
        ecm.addObserver(observer);
        ecm.attachTransport(new ImSignalingClient(false, server.url(), "u1001", token, "", "", "", server.url() + "/admin", null, ""));
        ecm.connect(token, null);
        await(() -> events.contains("onImConnected"));
        assertTrue(ecm.isConnected());

        // bob's channel and the engine are joined through this messenger and its peer, so calls on
        // the channel reach the engine and the engine's calls come back to the handler below.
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
        // The engine signs in as u1002 with its own token from the server state. The first thing
        // recorded must be the connected status, which is removed so tests see only messages in
        // bobGot.
        bob.invokeMethod("engine:init", Map.of("naviServer", server.url(), "myId", "u1002", "imToken", server.state().newImToken("u1002")));
        await(() -> !bobGot.isEmpty());
        assertEquals("ConnectStatus.connected", bobGot.remove(0).getAction());
    }

    @After
    public void stop() {
        bob.invokeMethod("engine:close", null); // else his link retries for the rest of the JVM
        EcmClient.getInstance().removeObserver(observer);
        EcmClient.getInstance().logout();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /**
     * Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds; idling
     * first lets posted callbacks land before the condition is checked again.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Builds a PUB_MSG to target c1 with chat type 6. Given member ids become the group member
     * list; with u1001 listed, the client sees the chat addressed to "me", and with none its
     * target is empty.
     */
    private void bobSends(String action, String contentType, String content, String... members) {
        bob.invokeMethod("engine:sendMessage", MsgInfo.Msg.newBuilder()
                .setHead(MsgInfo.Head.newBuilder().setType(MsgInfo.MsgType.PUB_MSG)).setAction(action).setClientMsgId(1)
                .setMsgData(MsgInfo.MsgData.newBuilder().setSendName("Bob").setTargetId("c1").setChatType(6).setContentType(contentType)
                        .addAllGroupMemberIds(List.of(members)).setContent(ByteString.copyFromUtf8(content))).build().toByteArray());
    }

    private static ActionCallback<AckMessage> ackTo(List<AckMessage> acks) {
        return new ActionCallback<AckMessage>() {
            @Override
            public void onSuccess(AckMessage ack) {
                acks.add(ack);
            }

            @Override
            public void onFailure(OwtError error) {
            }
        };
    }

    /**
     * Returns the earliest recorded event of the type, so a test expects no earlier event of that
     * kind in the same run.
     */
    private <T> T first(Class<T> type) throws InterruptedException {
        await(() -> events.stream().anyMatch(type::isInstance));
        return type.cast(events.stream().filter(type::isInstance).findFirst().get());
    }

    @Test
    public void chatBothWaysWithAck() throws Exception {
        List<AckMessage> acks = new CopyOnWriteArrayList<>();
        EcmClient.getInstance().sendTextMessage("conf", "u1002", null, "Alice", "hello", "ANDROID", ackTo(acks));
        await(() -> !acks.isEmpty() && !bobGot.isEmpty());
        // The ack code must be 2000, and the ack's server message id must equal the one the
        // receiver sees, tying the ack to the delivered message.
        assertEquals(2000, acks.get(0).getCode());
        MsgInfo.MsgData got = bobGot.get(0).getMsgData();
        assertEquals("u1001", got.getSendId());
        assertEquals(acks.get(0).getServerMsgId(), got.getServerMsgId());
        assertEquals("{\"type\":\"conf\",\"content\":\"hello\"}", got.getContent().toStringUtf8());

        // bob answers alice alone in the conference group c1
        bobSends("chatGroupMsg", "Text", "{\"type\":\"conf\",\"content\":\"hi alice\"}", "{\"uuid\":\"u1001\",\"platform\":\"ANDROID\"}");
        ChatMessage chat = first(ChatMessage.class);
        assertEquals("hi alice", chat.getMsg());
        assertEquals("u1002", chat.getFromId());
        assertEquals("c1", chat.getLiveId());
        assertEquals("me", chat.getTo());
    }

    @Test
    public void conferencePushIsSubscribedAndAcked() throws Exception {
        EcmClient.getInstance().addConference("c7");
        // The push waits until the server lists u1001 as a subscriber of c7, so it cannot go out
        // before the subscription exists.
        await(() -> server.im().subscribers("c7").contains("u1001"));
        com.google.gson.JsonObject info = new com.google.gson.JsonObject();
        info.addProperty("confId", "c7");
        server.im().pushConference("c7", "conf", info);
        SubscribeMessage sub = first(SubscribeMessage.class);
        assertEquals("c7", sub.getConfId());
        // An empty unacked list shows the client acknowledged the push, not only received it.
        await(() -> server.im().unacked.isEmpty());
    }

    @Test
    public void boundGroupGetsChatAndRecall() throws Exception {
        EcmClient.getInstance().bindChatGroup("c1");
        List<AckMessage> acks = new CopyOnWriteArrayList<>();
        // acked after the bind: the server takes one link's frames in order
        EcmClient.getInstance().sendTextMessage("conf", "c1", null, "Alice", "bound", "ANDROID", ackTo(acks));
        await(() -> !acks.isEmpty());
        bobSends("chatGroupMsg", "Img", "{\"type\":\"conf\",\"img\":\"http://x/1.png\",\"url\":\"f1\"}");
        ChatMessage chat = first(ChatMessage.class);
        assertEquals(ChatMessage.MessageType.IMAGE, chat.getMessageType());
        assertEquals("", chat.getTo());
        // The recall names the image by the server id the client saw, and it surfaces as a
        // LiveOperator whose data is a JSONObject holding that id.
        bobSends("recall", "Recall", "{\"content\":{\"msgId\":\"" + chat.getServerMsgId() + "\",\"chatType\":6}}");
        LiveOperator op = first(LiveOperator.class);
        assertEquals(LiveOperator.OperatorType.CANCEL_IMAGE, op.getOperate());
        assertEquals(chat.getServerMsgId(), ((org.json.JSONObject) op.getData()).getString("msgId"));
    }
}
