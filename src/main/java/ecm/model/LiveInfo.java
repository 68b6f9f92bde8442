/*
 * Holds one live-session record as a mutable set of strings, ints, one long, a string list and a
 * nested ParametersConfig, and passes it between Android components as a Parcelable. writeToParcel
 * writes the fields in one fixed sequence. The Parcel constructor, reached through CREATOR, reads
 * them back in that same sequence, so the two lists form one contract and must change together.
 * That sequence is not the order in which the fields are declared. The getters and setters do no
 * checking or copying.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Every field is nullable or zero by default and is set independently, so callers cannot assume
 * any two fields agree unless they set both.
 */
public class LiveInfo implements Parcelable{

    /**
     * createuserid, createtime, updateuserid and updatetime are distinct from createUserId,
     * createTime, updateUserId and updateTime. Each has its own getter, setter and parcel slot, so
     * setting one leaves its look-alike unchanged.
     */
    private String createuserid;

    private String createtime;

    private String updateuserid;

    private String updatetime;

    private String isactive;

    private String isdel;

    /**
     * tenant_id and tenantId are two separate fields with separate accessors and parcel slots.
     * Nothing copies one into the other.
     */
    private String tenant_id;

    private String iscloud;

    private String switchIsactive;

    private String id;

    private String subject;

    private String sponsor;

    /**
     * startTime and startTimeStamp are independent. No code here derives one from the other, so a
     * setter on one leaves the other stale.
     */
    private String startTime;

    private String description;

    private String fkLiveType;

    private String createTime;

    private String createUserId;

    private String createUserName;

    private String updateTime;

    private String updateUserId;

    private String updateUserName;

    private String url;

    private String tenantId;

    private String conferenceId;

    private String coverUrl;

    private int status;

    private int isWeChatShow;

    private int isBannerShow;

    private String startTimeSearch;

    private String endTimeSearch;

    private String recordFilePath;

    private int watchCount;

    private int isRecordControl;

    private int isDefaultCover;

    private String topMessage;

    private int hasStream;

    private int isRecordPlay;

    private int isRecordReady;

    private int isLoginNeed;

    private int isLiveChat;

    private int isOnlineCount;

    private int isThumbsUp;

    private int isPreRegister;

    private int isSatisfaction;

    /**
     * May be null. writeParcelable records a null entry and readParcelable returns null for it, so
     * a missing config stays missing after unparcelling.
     */
    private ParametersConfig parametersConfig;

    /**
     * A null list is written by writeStringList as a null marker and comes back null from
     * createStringArrayList. A non-null list comes back as a new ArrayList holding the same
     * strings in the same order.
     */
    private List<String> authorizedList;

    /**
     * Declared last, but parcelled in fourteenth position, right after startTime. Reordering the
     * read or write calls to follow the declarations would misalign the whole parcel.
     */
    private long startTimeStamp;

    /**
     * Reads fields strictly in the order writeToParcel wrote them. Parcel values carry no names,
     * so one call out of place shifts every later read. For example, reading a string where
     * startTimeStamp's long sits would consume the wrong bytes for every field after it.
     */
    protected LiveInfo(Parcel in) {
        createuserid = in.readString();
        createtime = in.readString();
        updateuserid = in.readString();
        updatetime = in.readString();
        isactive = in.readString();
        isdel = in.readString();
        tenant_id = in.readString();
        iscloud = in.readString();
        switchIsactive = in.readString();
        id = in.readString();
        subject = in.readString();
        sponsor = in.readString();
        startTime = in.readString();
        // The long goes between startTime and description because writeToParcel writes it there.
        startTimeStamp = in.readLong();
        description = in.readString();
        fkLiveType = in.readString();
        // The six flags from isLoginNeed to isSatisfaction are read here, before createTime, to
        // match the write side. This is not where their fields are declared.
        isLoginNeed = in.readInt();
        isLiveChat = in.readInt();
        isOnlineCount = in.readInt();
        isThumbsUp = in.readInt();
        isPreRegister = in.readInt();
        isSatisfaction = in.readInt();
        createTime = in.readString();
        createUserId = in.readString();
        createUserName = in.readString();
        updateTime = in.readString();
        updateUserId = in.readString();
        updateUserName = in.readString();
        url = in.readString();
        tenantId = in.readString();
        conferenceId = in.readString();
        coverUrl = in.readString();
        status = in.readInt();
        isWeChatShow = in.readInt();
        isBannerShow = in.readInt();
        startTimeSearch = in.readString();
        endTimeSearch = in.readString();
        recordFilePath = in.readString();
        watchCount = in.readInt();
        isRecordControl = in.readInt();
        isDefaultCover = in.readInt();
        topMessage = in.readString();
        hasStream = in.readInt();
        isRecordPlay = in.readInt();
        isRecordReady = in.readInt();
        // Must be a list read (createStringArrayList) because the writer used writeStringList. A
        // plain readString here would misread the list's length marker.
        authorizedList = in.createStringArrayList();
        // ParametersConfig's own class loader is passed so the parcel can resolve the nested class
        // while rebuilding it. This read must stay last, matching writeParcelable at the end of
        // writeToParcel.
        parametersConfig = in.readParcelable(ParametersConfig.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field to rebuild LiveInfo objects from a parcel.
     * createFromParcel delegates to the protected constructor, which outside code cannot call
     * directly.
     */
    public static final Creator<LiveInfo> CREATOR = new Creator<LiveInfo>() {
        @Override
        public LiveInfo createFromParcel(Parcel in) {
            return new LiveInfo(in);
        }

        @Override
        public LiveInfo[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null. Parcel fills them
            // when it reads arrays of LiveInfo.
            return new LiveInfo[size];
        }
    };

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public List<String> getAuthorizedList() {
        return authorizedList;
    }

    /**
     * Keeps the caller's list reference without copying. Later changes to that list show through
     * this object.
     */
    public void setAuthorizedList(List<String> authorizedList) {
        this.authorizedList = authorizedList;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getCreateuserid() {
        return createuserid;
    }

    public void setCreateuserid(String createuserid) {
        this.createuserid = createuserid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEndTimeSearch() {
        return endTimeSearch;
    }

    public void setEndTimeSearch(String endTimeSearch) {
        this.endTimeSearch = endTimeSearch;
    }

    public String getFkLiveType() {
        return fkLiveType;
    }

    public void setFkLiveType(String fkLiveType) {
        this.fkLiveType = fkLiveType;
    }

    public int getHasStream() {
        return hasStream;
    }

    public void setHasStream(int hasStream) {
        this.hasStream = hasStream;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsBannerShow() {
        return isBannerShow;
    }

    public void setIsBannerShow(int isBannerShow) {
        this.isBannerShow = isBannerShow;
    }

    public int getIsDefaultCover() {
        return isDefaultCover;
    }

    public void setIsDefaultCover(int isDefaultCover) {
        this.isDefaultCover = isDefaultCover;
    }

    public int getIsLiveChat() {
        return isLiveChat;
    }

    public void setIsLiveChat(int isLiveChat) {
        this.isLiveChat = isLiveChat;
    }

    public int getIsLoginNeed() {
        return isLoginNeed;
    }

    public void setIsLoginNeed(int isLoginNeed) {
        this.isLoginNeed = isLoginNeed;
    }

    public int getIsOnlineCount() {
        return isOnlineCount;
    }

    public void setIsOnlineCount(int isOnlineCount) {
        this.isOnlineCount = isOnlineCount;
    }

    public int getIsPreRegister() {
        return isPreRegister;
    }

    public void setIsPreRegister(int isPreRegister) {
        this.isPreRegister = isPreRegister;
    }

    public int getIsRecordControl() {
        return isRecordControl;
    }

    public void setIsRecordControl(int isRecordControl) {
        this.isRecordControl = isRecordControl;
    }

    public int getIsRecordPlay() {
        return isRecordPlay;
    }

    public void setIsRecordPlay(int isRecordPlay) {
        this.isRecordPlay = isRecordPlay;
    }

    public int getIsRecordReady() {
        return isRecordReady;
    }

    public void setIsRecordReady(int isRecordReady) {
        this.isRecordReady = isRecordReady;
    }

    public int getIsSatisfaction() {
        return isSatisfaction;
    }

    public void setIsSatisfaction(int isSatisfaction) {
        this.isSatisfaction = isSatisfaction;
    }

    public int getIsThumbsUp() {
        return isThumbsUp;
    }

    public void setIsThumbsUp(int isThumbsUp) {
        this.isThumbsUp = isThumbsUp;
    }

    public int getIsWeChatShow() {
        return isWeChatShow;
    }

    public void setIsWeChatShow(int isWeChatShow) {
        this.isWeChatShow = isWeChatShow;
    }

    public String getIsactive() {
        return isactive;
    }

    public void setIsactive(String isactive) {
        this.isactive = isactive;
    }

    public String getIscloud() {
        return iscloud;
    }

    public void setIscloud(String iscloud) {
        this.iscloud = iscloud;
    }

    public String getIsdel() {
        return isdel;
    }

    public void setIsdel(String isdel) {
        this.isdel = isdel;
    }

    public ParametersConfig getParametersConfig() {
        return parametersConfig;
    }

    public void setParametersConfig(ParametersConfig parametersConfig) {
        this.parametersConfig = parametersConfig;
    }

    public String getRecordFilePath() {
        return recordFilePath;
    }

    public void setRecordFilePath(String recordFilePath) {
        this.recordFilePath = recordFilePath;
    }

    public String getSponsor() {
        return sponsor;
    }

    public void setSponsor(String sponsor) {
        this.sponsor = sponsor;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeSearch() {
        return startTimeSearch;
    }

    public void setStartTimeSearch(String startTimeSearch) {
        this.startTimeSearch = startTimeSearch;
    }

    /**
     * Returns only what was set or unparcelled. It is not computed from startTime.
     */
    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSwitchIsactive() {
        return switchIsactive;
    }

    public void setSwitchIsactive(String switchIsactive) {
        this.switchIsactive = switchIsactive;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenant_id() {
        return tenant_id;
    }

    public void setTenant_id(String tenant_id) {
        this.tenant_id = tenant_id;
    }

    public String getTopMessage() {
        return topMessage;
    }

    public void setTopMessage(String topMessage) {
        this.topMessage = topMessage;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }

    public String getUpdateUserName() {
        return updateUserName;
    }

    public void setUpdateUserName(String updateUserName) {
        this.updateUserName = updateUserName;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUpdateuserid() {
        return updateuserid;
    }

    public void setUpdateuserid(String updateuserid) {
        this.updateuserid = updateuserid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Leaves every String, the list and parametersConfig null, every int 0 and startTimeStamp 0.
     */
    public LiveInfo() {
    }

    public int getWatchCount() {
        return watchCount;
    }

    public void setWatchCount(int watchCount) {
        this.watchCount = watchCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor needing special parcel handling.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(createuserid);
        parcel.writeString(createtime);
        parcel.writeString(updateuserid);
        parcel.writeString(updatetime);
        parcel.writeString(isactive);
        parcel.writeString(isdel);
        parcel.writeString(tenant_id);
        parcel.writeString(iscloud);
        parcel.writeString(switchIsactive);
        parcel.writeString(id);
        parcel.writeString(subject);
        parcel.writeString(sponsor);
        parcel.writeString(startTime);
        // Written as a long, not a string. The reader must use readLong at this exact spot.
        parcel.writeLong(startTimeStamp);
        parcel.writeString(description);
        parcel.writeString(fkLiveType);
        parcel.writeInt(isLoginNeed);
        parcel.writeInt(isLiveChat);
        parcel.writeInt(isOnlineCount);
        parcel.writeInt(isThumbsUp);
        parcel.writeInt(isPreRegister);
        parcel.writeInt(isSatisfaction);
        parcel.writeString(createTime);
        parcel.writeString(createUserId);
        parcel.writeString(createUserName);
        parcel.writeString(updateTime);
        parcel.writeString(updateUserId);
        parcel.writeString(updateUserName);
        parcel.writeString(url);
        parcel.writeString(tenantId);
        parcel.writeString(conferenceId);
        parcel.writeString(coverUrl);
        parcel.writeInt(status);
        parcel.writeInt(isWeChatShow);
        parcel.writeInt(isBannerShow);
        parcel.writeString(startTimeSearch);
        parcel.writeString(endTimeSearch);
        parcel.writeString(recordFilePath);
        parcel.writeInt(watchCount);
        parcel.writeInt(isRecordControl);
        parcel.writeInt(isDefaultCover);
        parcel.writeString(topMessage);
        parcel.writeInt(hasStream);
        parcel.writeInt(isRecordPlay);
        parcel.writeInt(isRecordReady);
        // writeStringList accepts null and writes a marker that createStringArrayList turns back
        // into null.
        parcel.writeStringList(authorizedList);
        // Passes the caller's flags on so the nested config is written under the same conditions
        // as its parent.
        parcel.writeParcelable(parametersConfig,i);
    }

    /**
     * Nested Parcelable carrying a single boolean, so it can sit inside LiveInfo's parcel through
     * writeParcelable and readParcelable.
     */
    public static class ParametersConfig implements Parcelable{

        /**
         * False when built without a parcel value. No public constructor is declared, so instances
         * come only from a parcel or from code able to reach the protected constructor.
         */
        private boolean openSignIn;

        protected ParametersConfig(Parcel in) {
            // Parcel has no boolean read here, so a byte is used. Any nonzero byte means true: a
            // written 1 reads back as true, and 0 reads back as false.
            openSignIn = in.readByte() != 0;
        }

        public static final Creator<ParametersConfig> CREATOR = new Creator<ParametersConfig>() {
            @Override
            public ParametersConfig createFromParcel(Parcel in) {
                return new ParametersConfig(in);
            }

            @Override
            public ParametersConfig[] newArray(int size) {
                return new ParametersConfig[size];
            }
        };

        public boolean isOpenSignIn() {
            return openSignIn;
        }

        public void setOpenSignIn(boolean openSignIn) {
            this.openSignIn = openSignIn;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Encodes the boolean as one byte: true becomes 1 and false becomes 0, which the
            // constructor decodes with != 0.
            parcel.writeByte((byte) (openSignIn ? 1 : 0));
        }
    }
}
