/*
 * Holds one conference's data as mapped from JSON by Gson and lets that data travel between
 * Android components as a Parcelable. Gson fills the fields, and the @SerializedName alternates
 * accept two spellings for some keys. writeToParcel and the Parcel constructor write and read
 * every field in one shared order, so any change to the field list must be made in both places.
 * Several settings are nullable Booleans or Integers; while one of them is null, its getter reads
 * the same key from the parametersConfig JSON string, which is parsed again on every call. The
 * nested LifcyleData (with Data and Conferences) and SubConf types are parcelled inside this
 * object.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import api.model.UserInvite;

import com.mideto.base.json.JsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfInfo implements Parcelable {

    /**
     * Filled from either the "id" or the "confId" JSON key. If both keys are present, Gson keeps
     * whichever it reads last.
     */
    @SerializedName(value = "id", alternate = "confId")
    private String id;
    /**
     * The four time fields are plain longs copied as they are; this class does no unit conversion
     * or comparison on them.
     */
    private long startTime;
    private long realStartTime;
    private long endTime;
    private long realEndTime;

    /**
     * Accepts "confNum" or "number" from JSON.
     */
    @SerializedName(value = "confNum", alternate = "number")
    private String confNum;

    private String description;
    private int status;

    /** 云会议室id **/
    private String cloudRoomId;
    /** 云会议室名称 **/
    private String cloudRoomName;
    /** 云会议室类型 **/
    private String cloudRoomType;

    private int lifecycle;
    private int prepareMin;
    private int prepareSecond;
    private String bookingUserId;
    private String bookingUserName;
    private String hostMail;

    private String speaker;

    private String scene;
    private String callTheRolledPid;
    /**
     * Nested object written with writeParcelable, so it may be null and comes back null after
     * parcelling.
     */
    private LifcyleData lifcyleData;
    /**
     * 举手列表
     */
    private ArrayList<String> hands;

    /**
     * 是否需要水印
     */
    private Boolean needWaterMark;

    /**
     * 是否需要登录再参会
     */
    private Boolean needLogin;

    /**
     * 是否邀请人参会
     */
    private Boolean designatedParticipants;
    /**
     * 是否全场静音
     */
    private boolean joinAudioMuteOverride;
    /**
     * 是否全场禁视频
     */
    private boolean joinVideoMuteOverride;

    /**
     * 是否全场收音
     */
    private Boolean vmsForceRxAudioMute;

    /**
     * 全场收音提示文本
     */
    private String vmsForceRxAudioMuteMsg;

    /**
     * 共享屏幕
     */
    private String shareStream;
    /**
     * 共享屏幕提示文本
     */
    private String shareStreamMsg;

    /**
     * 是否开启录制
     */
    private boolean record;
    /**
     * 是否开启直播
     */
    private boolean live;
    /**
     * 是否录制中
     */
    private boolean recording;
    /**
     * 是否直播中
     */
    private boolean living;
    /**
     * 是否互动会议
     */
    private Boolean confTalk;
    /**
     * 互动会议长度限制
     */
    private Integer confTalkLength;

    /**
     * Like the other nullable Boolean settings, a null value here makes isConfTalkEnable fall back
     * to the parametersConfig JSON.
     */
    private Boolean confTalkEnable;

    /**
     * 是否可以在等待室
     */
    private boolean joinWaitingRoom;

    private int confType;
    /**
     * Accepts "allConferenceType" or "all_conference_type". The setter refuses to overwrite it
     * with null or empty text.
     */
    @SerializedName(value = "allConferenceType", alternate = "all_conference_type")
    private String allConferenceType;
    private String pin;

    private String emeeing_joinurl;

    private String liveUrl;

    private String fkTemplateConfig;

    /**
     * JSON object text used as the fallback source for the nullable settings. Any getter whose
     * field is null parses this string again.
     */
    private String parametersConfig;

    private String remoteIp;

    /**
     * Mapped from the snake_case key "tenant_id".
     */
    @SerializedName("tenant_id")
    private String tenantId;
    private int joinConfAuthType;
    private int joinLiveAuthType;

    private String whiteBoardUuid;

    /**
     * Mapped from the "emcu_info" key and parcelled as a nested Parcelable.
     */
    @SerializedName("emcu_info")
    private EmcuInfo emcuInfo;

    /**
     * Filled from "participants" or "bookingParticipants". Parcelled as a typed list, so a null
     * list stays null.
     */
    @SerializedName(value = "participants", alternate = "bookingParticipants")
    private List<UserInvite> participants;

    /**
     * May stay null after JSON mapping. The getter never returns null, and the setter ignores null
     * or empty lists.
     */
    private List<SubConf> subConferenceList;

    /**
     * A no-arg constructor lets Gson create an instance and then fill the fields by reflection.
     */
    public ConfInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data has no keys, so a
     * read out of step shifts every value after it.
     */
    protected ConfInfo(Parcel in) {
        id = in.readString();
        startTime = in.readLong();
        realStartTime = in.readLong();
        endTime = in.readLong();
        realEndTime = in.readLong();
        confNum = in.readString();
        description = in.readString();
        status = in.readInt();
        cloudRoomId = in.readString();
        cloudRoomName = in.readString();
        cloudRoomType = in.readString();
        lifecycle = in.readInt();
        prepareMin = in.readInt();
        prepareSecond = in.readInt();
        bookingUserId = in.readString();
        bookingUserName = in.readString();
        hostMail = in.readString();
        speaker = in.readString();
        scene = in.readString();
        callTheRolledPid = in.readString();
        // readParcelable restores the nested object with this class loader. A null written by
        // writeParcelable reads back as null.
        lifcyleData = in.readParcelable(LifcyleData.class.getClassLoader());
        // Restores the hands list written by writeStringList. A null list written there comes back
        // as null.
        hands = in.createStringArrayList();
        // nullable Boolean is stored as a byte: 0 = null, 1 = true, 2 = false
        byte tmpNeedWaterMark = in.readByte();
        needWaterMark = tmpNeedWaterMark == 0 ? null : tmpNeedWaterMark == 1;
        byte tmpNeedLogin = in.readByte();
        needLogin = tmpNeedLogin == 0 ? null : tmpNeedLogin == 1;
        byte tmpDesignatedParticipants = in.readByte();
        designatedParticipants = tmpDesignatedParticipants == 0 ? null : tmpDesignatedParticipants == 1;
        // Primitive booleans use one byte, 1 for true and 0 for false, so any nonzero byte reads
        // as true.
        joinAudioMuteOverride = in.readByte() != 0;
        joinVideoMuteOverride = in.readByte() != 0;
        byte tmpVmsForceRxAudioMute = in.readByte();
        vmsForceRxAudioMute = tmpVmsForceRxAudioMute == 0 ? null : tmpVmsForceRxAudioMute == 1;

        vmsForceRxAudioMuteMsg = in.readString();
        shareStream = in.readString();
        shareStreamMsg = in.readString();
        record = in.readByte() != 0;
        live = in.readByte() != 0;
        recording = in.readByte() != 0;
        living = in.readByte() != 0;
        byte tmpConfTalk = in.readByte();
        confTalk = tmpConfTalk == 0 ? null : tmpConfTalk == 1;

        // A presence byte comes first. Only when it is nonzero does an int follow, so a null
        // length takes one byte and a set length takes five.
        if (in.readByte() == 0) {
            confTalkLength = null;
        } else {
            confTalkLength = in.readInt();
        }
        byte tmpConfTalkEnable = in.readByte();
        confTalkEnable = tmpConfTalkEnable == 0 ? null : tmpConfTalkEnable == 1;
        joinWaitingRoom = in.readByte() != 0;
        confType = in.readInt();
        allConferenceType = in.readString();
        pin = in.readString();
        emeeing_joinurl = in.readString();
        liveUrl = in.readString();
        fkTemplateConfig = in.readString();
        parametersConfig = in.readString();
        remoteIp = in.readString();
        tenantId = in.readString();
        joinConfAuthType = in.readInt();
        joinLiveAuthType = in.readInt();
        whiteBoardUuid = in.readString();
        // Same nullable nested-object handling as lifcyleData above.
        emcuInfo = in.readParcelable(EmcuInfo.class.getClassLoader());
        // createTypedArrayList rebuilds each UserInvite through its CREATOR. A list written as
        // null returns null.
        participants = in.createTypedArrayList(UserInvite.CREATOR);
        subConferenceList = in.createTypedArrayList(SubConf.CREATOR);

    }


    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract shared with the Parcel constructor. Insert new fields at the
        // same position in both methods.
        dest.writeString(id);
        dest.writeLong(startTime);
        dest.writeLong(realStartTime);
        dest.writeLong(endTime);
        dest.writeLong(realEndTime);
        dest.writeString(confNum);
        dest.writeString(description);
        dest.writeInt(status);
        dest.writeString(cloudRoomId);
        dest.writeString(cloudRoomName);
        dest.writeString(cloudRoomType);
        dest.writeInt(lifecycle);
        dest.writeInt(prepareMin);
        dest.writeInt(prepareSecond);
        dest.writeString(bookingUserId);
        dest.writeString(bookingUserName);
        dest.writeString(hostMail);
        dest.writeString(speaker);
        dest.writeString(scene);
        dest.writeString(callTheRolledPid);
        dest.writeParcelable(lifcyleData, flags);
        dest.writeStringList(hands);
        // Tri-state encoding, for example: null writes 0, true writes 1, false writes 2. The
        // reader turns 2 into Boolean.FALSE, because 2 is neither 0 nor 1.
        dest.writeByte((byte) (needWaterMark == null ? 0 : needWaterMark ? 1 : 2));
        dest.writeByte((byte) (needLogin == null ? 0 : needLogin ? 1 : 2));
        dest.writeByte((byte) (designatedParticipants == null ? 0 : designatedParticipants ? 1 : 2));
        dest.writeByte((byte) (joinAudioMuteOverride ? 1 : 0));
        dest.writeByte((byte) (joinVideoMuteOverride ? 1 : 0));
        dest.writeByte((byte) (vmsForceRxAudioMute == null ? 0 : vmsForceRxAudioMute ? 1 : 2));
        dest.writeString(vmsForceRxAudioMuteMsg);
        dest.writeString(shareStream);
        dest.writeString(shareStreamMsg);
        dest.writeByte((byte) (record ? 1 : 0));
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeByte((byte) (recording ? 1 : 0));
        dest.writeByte((byte) (living ? 1 : 0));
        dest.writeByte((byte) (confTalk == null ? 0 : confTalk ? 1 : 2));
        // Example: a length of 30 writes byte 1 and then int 30. A null length writes only byte 0,
        // and the reader then skips the int.
        if (confTalkLength == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(confTalkLength);
        }

        dest.writeByte((byte) (confTalkEnable == null ? 0 : confTalkEnable ? 1 : 2));
        dest.writeByte((byte) (joinWaitingRoom ? 1 : 0));
        dest.writeInt(confType);
        dest.writeString(allConferenceType);
        dest.writeString(pin);
        dest.writeString(emeeing_joinurl);
        dest.writeString(liveUrl);
        dest.writeString(fkTemplateConfig);
        dest.writeString(parametersConfig);
        dest.writeString(remoteIp);
        dest.writeString(tenantId);
        dest.writeInt(joinConfAuthType);
        dest.writeInt(joinLiveAuthType);
        dest.writeString(whiteBoardUuid);
        dest.writeParcelable(emcuInfo, flags);
        // writeTypedList writes each element's own parcel form. A null list is written so that the
        // matching createTypedArrayList yields null.
        dest.writeTypedList(participants);
        dest.writeTypedList(subConferenceList);
    }

    /**
     * Android uses this CREATOR to rebuild a ConfInfo from a Parcel and to allocate arrays of it.
     */
    public static final Creator<ConfInfo> CREATOR = new Creator<ConfInfo>() {
        @Override
        public ConfInfo createFromParcel(Parcel in) {
            return new ConfInfo(in);
        }

        @Override
        public ConfInfo[] newArray(int size) {
            return new ConfInfo[size];
        }
    };

    public String getAllConferenceType() {
        return allConferenceType;
    }

    public String getBookingUserId() {
        return bookingUserId;
    }

    public String getBookingUserName() {
        return bookingUserName;
    }

    public String getCallTheRolledPid() {
        return callTheRolledPid;
    }

    public String getCloudRoomId() {
        return cloudRoomId;
    }

    public String getCloudRoomName() {
        return cloudRoomName;
    }

    public String getCloudRoomType() {
        return cloudRoomType;
    }

    public String getConfNum() {
        return confNum;
    }

    /**
     * Example: with the field null and parametersConfig {"confTalkLength":30}, this returns 30. If
     * the key is missing or the JSON fails to parse, optInt gives 0.
     */
    public int getConfTalkLength() {
        return confTalkLength == null ? getParametersConfigObj().optInt("confTalkLength") : confTalkLength;
    }

    public int getConfType() {
        return confType;
    }

    public String getDescription() {
        return description;
    }

    public EmcuInfo getEmcuInfo() {
        return emcuInfo;
    }

    public String getEmeeing_joinurl() {
        return emeeing_joinurl;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFkTemplateConfig() {
        return fkTemplateConfig;
    }

    public ArrayList<String> getHands() {
        return hands;
    }

    public String getHostMail() {
        return hostMail;
    }

    public String getId() {
        return id;
    }

    public int getJoinConfAuthType() {
        return joinConfAuthType;
    }

    public int getJoinLiveAuthType() {
        return joinLiveAuthType;
    }

    public LifcyleData getLifcyleData() {
        return lifcyleData;
    }

    public int getLifecycle() {
        return lifecycle;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getParametersConfig() {
        return parametersConfig;
    }

    /**
     * Builds a new JSONObject on each call, with no caching. If parsing throws for any reason, the
     * stack trace is printed and an empty object is returned, so the opt* fallbacks get their
     * defaults.
     */
    public JSONObject getParametersConfigObj() {
        try {
            return new JSONObject(parametersConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public List<UserInvite> getParticipants() {
        return participants;
    }

    public String getPin() {
        return pin;
    }

    public int getPrepareMin() {
        return prepareMin;
    }

    public int getPrepareSecond() {
        return prepareSecond;
    }

    public long getRealEndTime() {
        return realEndTime;
    }

    public long getRealStartTime() {
        return realStartTime;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getScene() {
        return scene;
    }

    public String getShareStream() {
        return shareStream;
    }

    public String getShareStreamMsg() {
        return shareStreamMsg;
    }

    public String getSpeaker() {
        return speaker;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public List<SubConf> getSubConferenceList() {
        // Returns a fresh empty list when the field is null. That list is not stored, so adding to
        // it does not change this object.
        return subConferenceList == null ? new ArrayList<>() : subConferenceList;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getVmsForceRxAudioMuteMsg() {
        // With the field null, this falls back to the JSON key. optString returns an empty string
        // when the key is missing, so this getter does not return null through the fallback.
        return vmsForceRxAudioMuteMsg == null ? getParametersConfigObj().optString("vmsForceRxAudioMuteMsg") : vmsForceRxAudioMuteMsg;
    }

    public String getWhiteBoardUuid() {
        return whiteBoardUuid;
    }

    public boolean isConfTalk() {
        // Example: with confTalk null and parametersConfig {"confTalk":true}, the result is true.
        // After setConfTalk(false), the result is false whatever the JSON says.
        return confTalk == null ? getParametersConfigObj().optBoolean("confTalk") : confTalk;
    }

    public boolean isConfTalkEnable() {
        // Same fallback as isConfTalk. optBoolean yields false when the key is missing or the JSON
        // fails to parse.
        return confTalkEnable == null ? getParametersConfigObj().optBoolean("confTalkEnable") : confTalkEnable;
    }

    public boolean isDesignatedParticipants() {
        // Same null-field fallback to parametersConfig, with false as the default.
        return designatedParticipants == null ? getParametersConfigObj().optBoolean("designatedParticipants") : designatedParticipants;
    }

    public boolean isJoinAudioMuteOverride() {
        // Primitive field with no JSON fallback. It is false unless JSON or the setter sets it.
        return joinAudioMuteOverride;
    }

    public boolean isJoinVideoMuteOverride() {
        return joinVideoMuteOverride;
    }

    public boolean isJoinWaitingRoom() {
        return joinWaitingRoom;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isLiving() {
        return living;
    }

    public boolean isNeedLogin() {
        // Same null-field fallback to parametersConfig, with false as the default.
        return needLogin == null ? getParametersConfigObj().optBoolean("needLogin") : needLogin;
    }

    public boolean isNeedWaterMark() {
        // Same null-field fallback to parametersConfig, with false as the default.
        return needWaterMark == null ? getParametersConfigObj().optBoolean("needWaterMark") : needWaterMark;
    }

    public boolean isRecord() {
        return record;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isVmsForceRxAudioMute() {
        // Same null-field fallback to parametersConfig, with false as the default.
        return vmsForceRxAudioMute == null ? getParametersConfigObj().optBoolean("vmsForceRxAudioMute") : vmsForceRxAudioMute;
    }

    public void setAllConferenceType(String allConferenceType) {
        // Null or empty input is ignored, so an existing value is kept instead of being cleared.
        if (!TextUtils.isEmpty(allConferenceType))
            this.allConferenceType = allConferenceType;
    }

    public void setBookingUserId(String bookingUserId) {
        this.bookingUserId = bookingUserId;
    }

    public void setBookingUserName(String bookingUserName) {
        this.bookingUserName = bookingUserName;
    }

    public void setCallTheRolledPid(String callTheRolledPid) {
        this.callTheRolledPid = callTheRolledPid;
    }

    public void setCloudRoomId(String cloudRoomId) {
        this.cloudRoomId = cloudRoomId;
    }

    public void setCloudRoomName(String cloudRoomName) {
        this.cloudRoomName = cloudRoomName;
    }

    public void setCloudRoomType(String cloudRoomType) {
        this.cloudRoomType = cloudRoomType;
    }

    public void setConfNum(String confNum) {
        this.confNum = confNum;
    }

    /**
     * Takes a primitive, so once this is called the field is non-null. isConfTalk then stops
     * consulting parametersConfig.
     */
    public void setConfTalk(boolean confTalk) {
        this.confTalk = confTalk;
    }

    /**
     * Setting this boxes the value, so isConfTalkEnable stops using the JSON fallback.
     */
    public void setConfTalkEnable(boolean confTalkEnable) {
        this.confTalkEnable = confTalkEnable;
    }

    /**
     * Boxing the int makes the field non-null. getConfTalkLength then ignores the parametersConfig
     * key.
     */
    public void setConfTalkLength(int confTalkLength) {
        this.confTalkLength = confTalkLength;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Once set, isDesignatedParticipants no longer reads the JSON fallback.
     */
    public void setDesignatedParticipants(boolean designatedParticipants) {
        this.designatedParticipants = designatedParticipants;
    }

    public void setEmcuInfo(EmcuInfo emcuInfo) {
        this.emcuInfo = emcuInfo;
    }

    public void setEmeeing_joinurl(String emeeing_joinurl) {
        this.emeeing_joinurl = emeeing_joinurl;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFkTemplateConfig(String fkTemplateConfig) {
        this.fkTemplateConfig = fkTemplateConfig;
    }

    public void setHands(ArrayList<String> hands) {
        this.hands = hands;
    }

    public void setHostMail(String hostMail) {
        this.hostMail = hostMail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setJoinAudioMuteOverride(boolean joinAudioMuteOverride) {
        this.joinAudioMuteOverride = joinAudioMuteOverride;
    }

    public void setJoinConfAuthType(int joinConfAuthType) {
        this.joinConfAuthType = joinConfAuthType;
    }

    public void setJoinLiveAuthType(int joinLiveAuthType) {
        this.joinLiveAuthType = joinLiveAuthType;
    }

    public void setJoinVideoMuteOverride(boolean joinVideoMuteOverride) {
        this.joinVideoMuteOverride = joinVideoMuteOverride;
    }

    public void setJoinWaitingRoom(boolean joinWaitingRoom) {
        this.joinWaitingRoom = joinWaitingRoom;
    }

    public void setLifcyleData(LifcyleData lifcyleData) {
        this.lifcyleData = lifcyleData;
    }

    public void setLifecycle(int lifecycle) {
        this.lifecycle = lifecycle;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    /**
     * Once set, isNeedLogin no longer reads the JSON fallback.
     */
    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    /**
     * Once set, isNeedWaterMark no longer reads the JSON fallback.
     */
    public void setNeedWaterMark(boolean needWaterMark) {
        this.needWaterMark = needWaterMark;
    }

    /**
     * Replacing this text changes the results of every fallback getter whose own field is still
     * null.
     */
    public void setParametersConfig(String parametersConfig) {
        this.parametersConfig = parametersConfig;
    }

    public void setParticipants(List<UserInvite> participants) {
        this.participants = participants;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPrepareMin(int prepareMin) {
        this.prepareMin = prepareMin;
    }

    public void setPrepareSecond(int prepareSecond) {
        this.prepareSecond = prepareSecond;
    }

    public void setRealEndTime(long realEndTime) {
        this.realEndTime = realEndTime;
    }

    public void setRealStartTime(long realStartTime) {
        this.realStartTime = realStartTime;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setShareStream(String shareStream) {
        this.shareStream = shareStream;
    }

    public void setShareStreamMsg(String shareStreamMsg) {
        this.shareStreamMsg = shareStreamMsg;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubConferenceList(List<SubConf> subConferenceList) {
        // Only a non-null, non-empty list replaces the current one. Passing null or an empty list
        // keeps the previous list.
        if (subConferenceList != null && !subConferenceList.isEmpty())
            this.subConferenceList = subConferenceList;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Once set, isVmsForceRxAudioMute no longer reads the JSON fallback.
     */
    public void setVmsForceRxAudioMute(boolean vmsForceRxAudioMute) {
        this.vmsForceRxAudioMute = vmsForceRxAudioMute;
    }

    /**
     * Setting null restores the fallback to parametersConfig in getVmsForceRxAudioMuteMsg.
     */
    public void setVmsForceRxAudioMuteMsg(String vmsForceRxAudioMuteMsg) {
        this.vmsForceRxAudioMuteMsg = vmsForceRxAudioMuteMsg;
    }

    public void setWhiteBoardUuid(String whiteBoardUuid) {
        this.whiteBoardUuid = whiteBoardUuid;
    }

    @Override
    public String toString() {
        // Delegates to JsonUtils.toJson, so the text shows the object's JSON form rather than a
        // hand-built string.
        return JsonUtils.toJson(this);
    }

    /**
     * Nested result holding a code, a message and a list of Data entries. It is parcelled inside
     * ConfInfo through writeParcelable.
     */
    public static class LifcyleData implements Parcelable {

        private int code;
        private String message;

        private List<Data> data;

        /**
         * Reads code, message and then the Data list, in the same order writeToParcel writes them.
         */
        protected LifcyleData(Parcel in) {
            code = in.readInt();
            message = in.readString();
            data = in.createTypedArrayList(Data.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(code);
            dest.writeString(message);
            // Each Data entry is written through its own writeToParcel and read back with
            // Data.CREATOR.
            dest.writeTypedList(data);
        }

        public static final Creator<LifcyleData> CREATOR = new Creator<LifcyleData>() {
            @Override
            public LifcyleData createFromParcel(Parcel in) {
                return new LifcyleData(in);
            }

            @Override
            public LifcyleData[] newArray(int size) {
                return new LifcyleData[size];
            }
        };

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }


        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<Data> getData() {
            return data;
        }

        public void setData(List<Data> data) {
            this.data = data;
        }


        /**
         * One entry of the LifcyleData list, with three strings and a list of Conferences. Its
         * fields are declared below the parcel code but are written in the order id, name, busy,
         * conferences.
         */
        public static class Data implements Parcelable {

            /**
             * Must match the write order in writeToParcel below: id, name, busy, then the typed
             * list.
             */
            protected Data(Parcel in) {
                id = in.readString();
                name = in.readString();
                busy = in.readString();
                conferences = in.createTypedArrayList(Conferences.CREATOR);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(name);
                dest.writeString(busy);
                dest.writeTypedList(conferences);
            }

            public static final Creator<Data> CREATOR = new Creator<Data>() {
                @Override
                public Data createFromParcel(Parcel in) {
                    return new Data(in);
                }

                @Override
                public Data[] newArray(int size) {
                    return new Data[size];
                }
            };

            private String id;
            private String name;
            private String busy;

            private List<Conferences> conferences;


            public String getBusy() {
                return busy;
            }

            public void setBusy(String busy) {
                this.busy = busy;
            }

            public List<Conferences> getConferences() {
                return conferences;
            }

            public void setConferences(List<Conferences> conferences) {
                this.conferences = conferences;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Has no fields, so its parcel methods write and read nothing. Through a typed list,
             * only the number of entries and which ones are null survive parcelling.
             */
            public static class Conferences implements Parcelable {

                protected Conferences(Parcel in) {
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                }

                public static final Creator<Conferences> CREATOR = new Creator<Conferences>() {
                    @Override
                    public Conferences createFromParcel(Parcel in) {
                        return new Conferences(in);
                    }

                    @Override
                    public Conferences[] newArray(int size) {
                        return new Conferences[size];
                    }
                };
            }
        }
    }

    /**
     * Sub-conference entry of five strings, kept in subConferenceList and parcelled as a typed
     * list inside ConfInfo.
     */
    public static class SubConf implements Parcelable {

        private String sub_conference_type;
        private String subConfConfigTemplateId;
        private String subConfConfig;
        private String meeting_code;
        private String join_url;

        /**
         * Reads the five strings in the order writeToParcel writes them. Any new field must go
         * into both methods at the same position.
         */
        protected SubConf(Parcel in) {
            sub_conference_type = in.readString();
            subConfConfigTemplateId = in.readString();
            subConfConfig = in.readString();
            meeting_code = in.readString();
            join_url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(sub_conference_type);
            dest.writeString(subConfConfigTemplateId);
            dest.writeString(subConfConfig);
            dest.writeString(meeting_code);
            dest.writeString(join_url);
        }

        public static final Creator<SubConf> CREATOR = new Creator<SubConf>() {
            @Override
            public SubConf createFromParcel(Parcel in) {
                return new SubConf(in);
            }

            @Override
            public SubConf[] newArray(int size) {
                return new SubConf[size];
            }
        };

        /**
         * These getters expose the snake_case fields under camelCase names; the fields keep their
         * snake_case names.
         */
        public String getJoinUrl() {
            return join_url;
        }

        public String getMeetingCode() {
            return meeting_code;
        }

        public String getSubConfConfig() {
            return subConfConfig;
        }

        public String getSubConfConfigTemplateId() {
            return subConfConfigTemplateId;
        }

        public String getSubConferenceType() {
            return sub_conference_type;
        }

        /**
         * The setters use the same camelCase naming as the getters and assign the matching
         * snake_case fields directly.
         */
        public void setJoinUrl(String join_url) {
            this.join_url = join_url;
        }

        public void setMeetingCode(String meeting_code) {
            this.meeting_code = meeting_code;
        }

        public void setSubConfConfig(String subConfConfig) {
            this.subConfConfig = subConfConfig;
        }

        public void setSubConfConfigTemplateId(String subConfConfigTemplateId) {
            this.subConfConfigTemplateId = subConfConfigTemplateId;
        }

        public void setSubConferenceType(String sub_conference_type) {
            this.sub_conference_type = sub_conference_type;
        }
    }
}
