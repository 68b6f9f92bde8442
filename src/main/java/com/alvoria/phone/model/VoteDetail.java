/*
 * Describes one question of a vote: ids including fkSatisfaction and fkSatisfactionDetail, a
 * question type, subject and content, a priority, int flags, a default value, a case type, a
 * description, a result string, a vote count and a map from string keys to integer values. It is
 * Parcelable: the Parcel constructor and writeToParcel walk the same fields in the same order, and
 * Vote and MineResult rebuild whole lists of it through CREATOR.
 */
package com.alvoria.phone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class VoteDetail implements Parcelable {
    private String id;
    private String fkSatisfaction;
    private String fkSatisfactionDetail;
    private int qesType;
    private String subject;
    private String content;
    private int priority;
    private int isRequired;
    private String defaultValue;
    private int showSubject;
    private String caseType;
    private String description;
    private Map<String, Integer> itemVoteMap;
    private String result;
    private int voteCount;

    /**
     * Strings and ints alternate in a fixed sequence from id through voteCount; reading one slot
     * as the wrong type or out of turn would shift every later field.
     */
    protected VoteDetail(Parcel in) {
        id = in.readString();
        fkSatisfaction = in.readString();
        fkSatisfactionDetail = in.readString();
        qesType = in.readInt();
        subject = in.readString();
        content = in.readString();
        priority = in.readInt();
        isRequired = in.readInt();
        defaultValue = in.readString();
        showSubject = in.readInt();
        caseType = in.readString();
        description = in.readString();
        result = in.readString();
        voteCount = in.readInt();
    }

    /**
     * Must mirror the constructor slot for slot; a new field has to be written here and read there
     * at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(fkSatisfaction);
        dest.writeString(fkSatisfactionDetail);
        dest.writeInt(qesType);
        dest.writeString(subject);
        dest.writeString(content);
        dest.writeInt(priority);
        dest.writeInt(isRequired);
        dest.writeString(defaultValue);
        dest.writeInt(showSubject);
        dest.writeString(caseType);
        dest.writeString(description);
        dest.writeString(result);
        dest.writeInt(voteCount);
    }

    /**
     * Zero tells the platform no file descriptors are inside.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Vote and MineResult pass this to createTypedArrayList, which calls createFromParcel once per
     * list element.
     */
    public static final Creator<VoteDetail> CREATOR = new Creator<VoteDetail>() {
        @Override
        public VoteDetail createFromParcel(Parcel in) {
            return new VoteDetail(in);
        }

        @Override
        public VoteDetail[] newArray(int size) {
            return new VoteDetail[size];
        }
    };

    public String getCaseType() {
        return caseType;
    }

    public String getContent() {
        return content;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public String getFkSatisfaction() {
        return fkSatisfaction;
    }

    public String getFkSatisfactionDetail() {
        return fkSatisfactionDetail;
    }

    public String getId() {
        return id;
    }

    /**
     * isRequired and showSubject are ints rather than booleans, and this class gives no meaning to
     * their values.
     */
    public int getIsRequired() {
        return isRequired;
    }

    /**
     * Returns the stored map itself, so changes made through it alter this object.
     */
    public Map<String, Integer> getItemVoteMap() {
        return itemVoteMap;
    }

    public int getPriority() {
        return priority;
    }

    public int getQesType() {
        return qesType;
    }

    /**
     * The result string is kept apart from the map and voteCount; nothing here keeps the three
     * consistent with each other.
     */
    public String getResult() {
        return result;
    }

    public int getShowSubject() {
        return showSubject;
    }

    public String getSubject() {
        return subject;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFkSatisfaction(String fkSatisfaction) {
        this.fkSatisfaction = fkSatisfaction;
    }

    public void setFkSatisfactionDetail(String fkSatisfactionDetail) {
        this.fkSatisfactionDetail = fkSatisfactionDetail;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public void setItemVoteMap(Map<String, Integer> itemVoteMap) {
        this.itemVoteMap = itemVoteMap;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQesType(int qesType) {
        this.qesType = qesType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setShowSubject(int showSubject) {
        this.showSubject = showSubject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
