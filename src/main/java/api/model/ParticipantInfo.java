/*
 * Represents one conference participant for the app, built from a conference Participant and
 * carried between components as a Parcel. wrapParticipant copies the participant's id and role and
 * sets default status flags. It then parses the participant's userId string as JSON to fill the
 * user id, name, terminal name, platform and waiting flag. wrapParticipantList does this for a
 * whole room while skipping monitors. Equality and hash code use only id, and six of the ten
 * nullable flag getters substitute a default for null.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.mideto.base.log.AppLogger;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import owt.conference.Participant;

public class ParticipantInfo implements Parcelable {

    private String id;
    private String userId;
    private String userName;
    private String terminalName;
    private String role;
    private String platform;
    private Boolean audio;
    private Boolean video;
    private Boolean host;
    private Boolean speaker;
    private Boolean hands;
    private Boolean sharing;
    private Boolean online;
    private Boolean self;
    private Boolean waiting;
    private Boolean callTheRoll;

    /**
     * Keeps the raw JSON text taken from the participant's userId, so the full original details
     * stay available after individual fields are extracted.
     */
    private String userJson;

    public ParticipantInfo() {
    }

    /**
     * Reads the six strings, then the ten flags, then userJson, in the same order writeToParcel
     * writes them; each flag byte of 0 restores null, 1 true, and anything else false.
     */
    protected ParticipantInfo(Parcel in) {
        id = in.readString();
        userId = in.readString();
        userName = in.readString();
        terminalName = in.readString();
        role = in.readString();
        platform = in.readString();
        byte audioTmp = in.readByte();
        audio = audioTmp == 0 ? null : audioTmp == 1;
        byte videoTmp = in.readByte();
        video= videoTmp == 0 ? null : videoTmp == 1;
        byte hostTmp = in.readByte();
        host= hostTmp == 0 ? null : hostTmp == 1;
        byte speakerTmp = in.readByte();
        speaker= speakerTmp == 0 ? null : speakerTmp == 1;
        byte handsTmp = in.readByte();
        hands= handsTmp == 0 ? null : handsTmp == 1;
        byte sharingTmp = in.readByte();
        sharing= sharingTmp == 0 ? null : sharingTmp == 1;
        byte onlineTmp = in.readByte();
        online= onlineTmp == 0 ? null : onlineTmp == 1;
        byte selfTmp = in.readByte();
        self= selfTmp == 0 ? null : selfTmp == 1;
        byte waitingTmp = in.readByte();
        waiting= waitingTmp == 0 ? null : waitingTmp == 1;
        byte callTheRollTmp = in.readByte();
        callTheRoll= callTheRollTmp == 0 ? null : callTheRollTmp == 1;
        userJson = in.readString();
    }

    public ParticipantInfo(String id) {
        this.id = id;
    }

    /**
     * Builds a participant with online true and sharing, hands, host, speaker, self and
     * call-the-roll false. Audio and video stay null, so their getters report false. For a userId
     * of {"userId":"u1","name":"N"} the result gets userId u1 and name N, while missing keys give
     * empty strings. If the text is not a JSON object, the exception is printed and userId,
     * userName, terminalName, platform and waiting stay null.
     */
    public static ParticipantInfo wrapParticipant(Participant participant) {
        ParticipantInfo participantInfo = new ParticipantInfo();
        participantInfo.setId(participant.id);
        participantInfo.setRole(participant.role);
        participantInfo.setUserJson(participant.userId);
        participantInfo.setSharing(false);
        participantInfo.setOnline(true);
        participantInfo.setHands(false);
        participantInfo.setHost(false);
        participantInfo.setSpeaker(false);
        participantInfo.setSelf(false);
        participantInfo.setCallTheRoll(false);
        try {
            // the participant's user id carries a JSON object with the user details
            JSONObject obj = new JSONObject(participant.userId);
            participantInfo.setUserId(obj.optString("userId"));
            participantInfo.setUserName(obj.optString("name"));
            participantInfo.setTerminalName(obj.optString("uuid"));
            participantInfo.setPlatform(obj.optString("platform"));
            // optBoolean gives false when the key is absent, so waiting is only null here if
            // parsing failed.
            participantInfo.setWaiting(obj.optBoolean("waiting"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return participantInfo;
    }

    /**
     * Returns a new CopyOnWriteArrayList, so callers can iterate it while other code adds or
     * removes entries. An empty input yields an empty list. Participants whose role is exactly
     * monitor are left out, and the comparison keeps a null role rather than throwing.
     */
    public static List<ParticipantInfo> wrapParticipantList(List<Participant> roomParticipants) {
        List<ParticipantInfo> participants = new CopyOnWriteArrayList<>();
        for (Participant item : roomParticipants) {
            if(!"monitor".equals(item.role)){
                participants.add(wrapParticipant(item));
            }
        }
        return participants;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares only id, so two participants with different flags but the same id are equal, and
     * two with null ids are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ParticipantInfo that = (ParticipantInfo) o;
        return Objects.equals(id, that.id);
    }

    public Boolean getAudio() {
        // A null audio flag reads as false; host, hands, speaker and video follow the same rule.
        return audio != null? audio: false;
    }

    public Boolean getHands() {
        return hands != null? hands: false;
    }

    public Boolean getHost() {
        return host != null? host: false;
    }

    public String getId() {
        return id;
    }

    public Boolean getOnline() {
        // Unlike the other defaulted flags, a null online flag reads as true.
        return online != null? online: true;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRole() {
        return role;
    }

    /**
     * Returns the stored value as is, so this is null when sharing was never set.
     */
    public Boolean getSharing() {
        return sharing;
    }

    public Boolean getSpeaker() {
        return speaker != null? speaker: false;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserJson() {
        return userJson;
    }

    public String getUserName() {
        return userName;
    }

    public Boolean getVideo() {
        return video != null? video: false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Returns the raw flag, which can be null on an instance built through a constructor instead
     * of wrapParticipant.
     */
    public Boolean isCallTheRoll() {
        return callTheRoll;
    }

    public Boolean isSelf() {
        return self;
    }

    public Boolean isWaiting() {
        return waiting;
    }

    public void setAudio(Boolean audio) {
        this.audio = audio;
    }

    public void setCallTheRoll(Boolean callTheRoll) {
        this.callTheRoll = callTheRoll;
    }

    public void setHands(Boolean hands) {
        this.hands = hands;
    }

    public void setHost(Boolean host) {
        this.host = host;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSelf(Boolean self) {
        this.self = self;
    }

    public void setSharing(Boolean sharing) {
        this.sharing = sharing;
    }

    public void setSpeaker(Boolean speaker) {
        this.speaker = speaker;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserJson(String userJson) {
        // Logs every value passed in before storing it; wrapParticipant passes the participant's
        // userId here.
        AppLogger.debug("userJson===>", userJson);
        this.userJson = userJson;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideo(Boolean video) {
        this.video = video;
    }

    public void setWaiting(Boolean waiting) {
        this.waiting = waiting;
    }

    @Override
    public String toString() {
        // Returns userName alone, so string concatenation shows the user name, or null before it
        // is set.
        return this.userName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeString(terminalName);
        dest.writeString(role);
        dest.writeString(platform);

        // Each flag is one byte: 0 for null, 1 for true, 2 for false; an audio flag left null by
        // wrapParticipant is written as 0 and read back as null.
        dest.writeByte((byte) (audio == null ? 0 : audio ? 1: 2));
        dest.writeByte((byte) (video == null ? 0 : video ? 1: 2));
        dest.writeByte((byte) (host == null ? 0 : host ? 1: 2));
        dest.writeByte((byte) (speaker == null ? 0 : speaker ? 1: 2));
        dest.writeByte((byte) (hands == null ? 0 : hands ? 1: 2));
        dest.writeByte((byte) (sharing == null ? 0 : sharing ? 1: 2));
        dest.writeByte((byte) (online == null ? 0 : online ? 1: 2));
        dest.writeByte((byte) (self == null ? 0 : self ? 1: 2));
        dest.writeByte((byte) (waiting == null ? 0 : waiting ? 1: 2));
        dest.writeByte((byte) (callTheRoll == null ? 0 : callTheRoll ? 1: 2));

        dest.writeString(userJson);
    }

    /**
     * Rebuilds an instance through the protected Parcel constructor; newArray gives an array of
     * nulls.
     */
    public static final Creator<ParticipantInfo> CREATOR = new Creator<ParticipantInfo>() {
        @Override
        public ParticipantInfo createFromParcel(Parcel in) {
            return new ParticipantInfo(in);
        }

        @Override
        public ParticipantInfo[] newArray(int size) {
            return new ParticipantInfo[size];
        }
    };
}
