/*
 * Adapts the OWT p2p signaling interface onto the ConferenceRegister host's message transport.
 * connect() registers this object with the host for SDP delivery and reports success at once.
 * Received SDPs are passed to the registered observers only when their tag pairs with this
 * channel's tag. sendMessage() wraps outgoing p2p payloads in a call-event envelope and sends it
 * through the host.
 */
package sip.rtc;

import cm.model.UlinkError;
import cm.model.call.CMNode;
import cm.model.call.PeerSdp;

import call.manager.CallManager;
import app.callback.ResultCallback;
import app.signal.SdpListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import owt.base.ActionCallback;
import owt.base.OwtError;
import owt.p2p.SignalingChannelInterface;

public class P2pChannel implements SignalingChannelInterface, SdpListener {

    private final ConferenceRegister host;
    /**
     * This channel's role; in, out and slide decide which incoming SDP tags are accepted.
     */
    private final String tag;
    private CMNode node;
    private final List<SignalingChannelInterface.SignalingChannelObserver> listeners = new ArrayList<>();

    public P2pChannel(ConferenceRegister host, String tag){
        this.host = host;
        this.tag = tag;
    }

    @Override
    public void disconnect() {
        // Every registered listener is notified once, then the list is emptied, so later addObserver() calls
        // start fresh.
        for (SignalingChannelInterface.SignalingChannelObserver observer : listeners){
            observer.onServerDisconnected();
        }
        listeners.clear();
    }

    @Override
    public void connect(String userId, ActionCallback<String> callback) {
        // Registration happens before success is reported, so SDPs arriving right after the
        // callback are already routed here.
        host.addListener(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports a JSON string holding only the uid; a JSONException is printed and success is
        // still reported.
        callback.onSuccess(jsonObject.toString());
    }

    @Override
    public void onSdpReceived(PeerSdp sdp, CMNode node) {
        // The node is kept even when the tag doesn't match, so sendMessage() uses the last sender seen.
        this.node = node;
        //out来的sdp跟监听消息类型
        if ("in".equals(this.tag) && "out".equals(sdp.getTag())){
            for (SignalingChannelInterface.SignalingChannelObserver observer : listeners){
                observer.onMessage(sdp.getFrom(), sdp.getSdp());
            }
        }
        //in来的sdp跟监听消息类型
        if ("out".equals(this.tag) && "in".equals(sdp.getTag())){
            for (SignalingChannelInterface.SignalingChannelObserver observer : listeners){
                observer.onMessage(sdp.getFrom(), sdp.getSdp());
            }
        }
        //slide来的sdp跟监听消息类型
        if ("slide".equals(this.tag) && "slide".equals(sdp.getTag())){
            for (SignalingChannelInterface.SignalingChannelObserver observer : listeners){
                observer.onMessage(sdp.getFrom(), sdp.getSdp());
            }
        }
    }

    @Override
    public void addObserver(SignalingChannelInterface.SignalingChannelObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void sendMessage(String remoteId, String message, ActionCallback<Void> callback) {
        // With a null host nothing is sent and the callback is never invoked.
        if (host!=null){
            JSONObject rootJsonObject = new JSONObject();
            try {
                rootJsonObject.put("event", "call-event");
                JSONObject callData = new JSONObject();
                // With org.json, putting a null cmnode removes that key, so the envelope has no
                // cmnode until an SDP has been received.
                callData.put("action", "message")
                        .put("callid", CallManager.currentCallId)
                        .put("cmnode", node!=null ? new JSONObject()
                        .put("id", node.getId())
                        .put("name", node.getName()) : null).put("data", new JSONObject()
                        .put("event", "p2p")
                        .put("tag", tag)
                        .put("from", host.getSelfId())
                        .put("message", message));
                rootJsonObject.put("data", callData);
            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSON build error the callback is not invoked.
                return;
            }
            host.sendMessage(rootJsonObject.toString(), "system", new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    callback.onSuccess(unused);
                }

                @Override
                public void onError(UlinkError ulinkError) {
                    // Host errors are passed on as an OwtError with the same code and message.
                    callback.onFailure(new OwtError(ulinkError.errorCode, ulinkError.errorMessage));
                }
            });
        }

    }
}
