/*
 * Carries one call or conference signalling record: the operator, the calling and called terminals
 * and their display names, conference and room ids, SIP and stream ids, DTMF digits, three
 * timestamps and a result code and message. The constructors fill different subsets of these
 * fields, and the three- and five-argument ones also generate a random UUID as seqId. Instances
 * cross process boundaries as an Android Parcelable: the Parcel constructor reads the fields back
 * in exactly the order writeToParcel writes them, with ConfInfo and EmcuInfo nested as their own
 * parcelables. toString renders the whole object as JSON through JsonUtils.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mideto.base.json.JsonUtils;

import java.util.UUID;

public class CallMessage implements Parcelable{
    /**
     * String fields start as empty strings rather than null, so getters on a freshly built
     * instance return "" until a setter, constructor or parcel fills them.
     */
    private String operator = "";
    private String terminalName = "";
    private String terminalNumber = "";
    private String seqId = "";
    private String callId = "";
    private String caller = "";
    private String called = "";
    private String callerTerminal = "";
    private String callerDisplayname = "";
    private String calledTerminal = "";
    private String calledDisplayname = "";
    private String p2pType = "";
    private String confId = "";
    /**
     * confInfo has no initial value and stays null unless set or read from a parcel, whereas emcu
     * starts as an empty EmcuInfo whose own fields are null.
     */
    private ConfInfo confInfo;
    private EmcuInfo emcu = new EmcuInfo();
    private String roomId = "";
    private String dtmf = "";
    private String participantId = "";
    private String sipAddress = "";
    private String audio_streamId = "";
    private String video_streamId = "";
    private String sipCallId = "";
    /**
     * The three timestamps default to 0 and are only changed through their setters or by reading a
     * parcel.
     */
    private long startTime = 0;
    private long connectTime = 0;
    private long endTime = 0;
    private String msgCode = "";
    private String msg = "";


    /**
     * Leaves every field at the defaults declared above.
     */
    public CallMessage() {

    }

    /**
     * Sets only operator and confId; seqId stays empty here, unlike in the two constructors below
     * that generate one.
     */
    public CallMessage(String operator, String confId) {
        this.operator = operator;
        this.confId = confId;

    }

    /**
     * The calledTerminal argument is stored in called, not in the calledTerminal field, and
     * terminalName fills both terminalName and callerTerminal.
     */
    public CallMessage(String operator, String terminalName, String calledTerminal) {
        this.operator = operator;
        this.terminalName = terminalName;
        // A fresh random UUID per instance, so two messages built from identical arguments still
        // differ in seqId.
        this.seqId = UUID.randomUUID().toString();
        this.called = calledTerminal;
        this.callerTerminal = terminalName;
    }

    /**
     * The caller argument becomes callerDisplayname while the caller field takes terminalNumber;
     * for example ("op", "T1", "1001", "Front desk", "T2") gives caller "1001", callerDisplayname
     * "Front desk", terminalName and callerTerminal "T1", and called "T2".
     */
    public CallMessage(String operator, String terminalName, String terminalNumber, String caller, String calledTerminal) {
        this.operator = operator;
        this.terminalNumber = terminalNumber;
        this.terminalName = terminalName;
        this.caller = terminalNumber;
        this.seqId = UUID.randomUUID().toString();
        this.called = calledTerminal;
        this.callerTerminal = terminalName;
        this.callerDisplayname = caller;
    }

    /**
     * Reads fields in the same sequence writeToParcel writes them; a field added, removed or moved
     * on one side but not the other shifts every later read and corrupts the rebuilt object.
     */
    protected CallMessage(Parcel in) {
        operator = in.readString();
        terminalName = in.readString();
        terminalNumber = in.readString();
        seqId = in.readString();
        callId = in.readString();
        caller = in.readString();
        called = in.readString();
        callerTerminal = in.readString();
        callerDisplayname = in.readString();
        calledTerminal = in.readString();
        calledDisplayname = in.readString();
        p2pType = in.readString();
        confId = in.readString();
        // Each nested parcelable is read with its own class's loader so Android can find its
        // CREATOR; a null written by writeParcelable comes back as null.
        confInfo = in.readParcelable(ConfInfo.class.getClassLoader());
        emcu = in.readParcelable(EmcuInfo.class.getClassLoader());
        roomId = in.readString();
        dtmf = in.readString();
        participantId = in.readString();
        sipAddress = in.readString();
        audio_streamId = in.readString();
        video_streamId = in.readString();
        sipCallId = in.readString();
        // The three longs sit between sipCallId and msgCode in both methods, and this position
        // must stay matched.
        startTime = in.readLong();
        connectTime = in.readLong();
        endTime = in.readLong();
        msgCode = in.readString();
        msg = in.readString();
    }

    public String getAudio_streamId() {
        return audio_streamId;
    }

    public String getCallId() {
        return callId;
    }

    public String getCalled() {
        return called;
    }

    public String getCalledDisplayname() {
        return calledDisplayname;
    }

    public String getCalledTerminal() {
        return calledTerminal;
    }

    public String getCaller() {
        return caller;
    }

    public String getCallerDisplayname() {
        return callerDisplayname;
    }

    public String getCallerTerminal() {
        return callerTerminal;
    }

    public String getConfId() {
        return confId;
    }

    public ConfInfo getConfInfo() {
        return confInfo;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public String getDtmf() {
        return dtmf;
    }

    public EmcuInfo getEmcu() {
        return emcu;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public String getOperator() {
        return operator;
    }

    public String getP2pType() {
        return p2pType;
    }

    public String getParticipantId() {
        return participantId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getSeqId() {
        return seqId;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public String getSipCallId() {
        return sipCallId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public String getVideo_streamId() {
        return video_streamId;
    }

    public void setAudio_streamId(String audio_streamId) {
        this.audio_streamId = audio_streamId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public void setCalledDisplayname(String calledDisplayname) {
        this.calledDisplayname = calledDisplayname;
    }

    public void setCalledTerminal(String calledTerminal) {
        this.calledTerminal = calledTerminal;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public void setCallerDisplayname(String callerDisplayname) {
        this.callerDisplayname = callerDisplayname;
    }

    public void setCallerTerminal(String callerTerminal) {
        this.callerTerminal = callerTerminal;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfInfo(ConfInfo confInfo) {
        this.confInfo = confInfo;
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public void setDtmf(String dtmf) {
        this.dtmf = dtmf;
    }

    public void setEmcu(EmcuInfo emcu) {
        this.emcu = emcu;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setP2pType(String p2pType) {
        this.p2pType = p2pType;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSeqId(String seqId) {
        this.seqId = seqId;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public void setSipCallId(String sipCallId) {
        this.sipCallId = sipCallId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setTerminalNumber(String terminalNumber) {
        this.terminalNumber = terminalNumber;
    }

    public void setVideo_streamId(String video_streamId) {
        this.video_streamId = video_streamId;
    }

    @Override
    public String toString() {
        // Serializes the whole object, nested confInfo and emcu included, so log output shows
        // every field as JSON.
        return JsonUtils.toJson(this);
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<CallMessage> CREATOR = new Creator<CallMessage>() {
        @Override
        public CallMessage createFromParcel(Parcel in) {
            return new CallMessage(in);
        }

        @Override
        public CallMessage[] newArray(int size) {
            return new CallMessage[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(operator);
        dest.writeString(terminalName);
        dest.writeString(terminalNumber);
        dest.writeString(seqId);
        dest.writeString(callId);
        dest.writeString(caller);
        dest.writeString(called);
        dest.writeString(callerTerminal);
        dest.writeString(callerDisplayname);
        dest.writeString(calledTerminal);
        dest.writeString(calledDisplayname);
        dest.writeString(p2pType);
        dest.writeString(confId);
        // The caller's flags are passed through unchanged to the nested parcelables.
        dest.writeParcelable(confInfo, flags);
        dest.writeParcelable(emcu, flags);
        dest.writeString(roomId);
        dest.writeString(dtmf);
        dest.writeString(participantId);
        dest.writeString(sipAddress);
        dest.writeString(audio_streamId);
        dest.writeString(video_streamId);
        dest.writeString(sipCallId);
        dest.writeLong(startTime);
        dest.writeLong(connectTime);
        dest.writeLong(endTime);
        dest.writeString(msgCode);
        dest.writeString(msg);
    }
}
