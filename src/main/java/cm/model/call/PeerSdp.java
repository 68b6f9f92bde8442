/*
 * Carries one SDP description between a sender and a receiver, tagged with a call id and a tag
 * string. It is a mutable holder whose five-argument constructor sets every field, with setters to
 * change any of them afterwards.
 */
package cm.model.call;

public class PeerSdp {
    // 发送方
    private String from;
    // 接收方
    private String to;
    private String callId;
    private String sdp;
    private String tag;

    /**
     * Arguments come in from, to, callId, sdp, tag order and are all Strings, so swapping two
     * still compiles.
     */
    public PeerSdp(String from, String to, String callId, String sdp, String tag) {
        this.from = from;
        this.to = to;
        this.callId = callId;
        this.sdp = sdp;
        this.tag = tag;
    }

    public String getCallId() {
        return callId;
    }

    public String getFrom() {
        return from;
    }

    public String getSdp() {
        return sdp;
    }

    public String getTag() {
        return tag;
    }

    public String getTo() {
        return to;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTo(String to) {
        this.to = to;
    }

}
