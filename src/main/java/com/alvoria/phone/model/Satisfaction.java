/*
 * Describes one satisfaction item as mutable fields: its subject, content, description and default
 * value, numeric settings for required, priority, question type and subject display, plus ids,
 * creator, updater and timestamps. Every field starts null or 0 and is returned as stored.
 */
package com.alvoria.phone.model;

public class Satisfaction {

    private String caseType;

    private String content;

    /**
     * createTime and updateTime are Strings; no date parsing or format check happens in this
     * class.
     */
    private String createTime;

    private String createUserId;

    /**
     * defaultValue is a String whatever the question type, so a numeric default must be parsed by
     * the reader.
     */
    private String defaultValue;

    private String description;

    private String fkSatisfaction;

    private String id;

    /**
     * isRequired is an int, not a boolean, so callers compare it as a number; an unset value reads
     * as 0.
     */
    private int isRequired;

    /**
     * priority is a plain int with no ordering applied here; any sorting by it is up to the
     * caller.
     */
    private int priority;

    /**
     * The question type is spelled qesType here but quesType in SatisfactionResult, so copying
     * between the two needs an explicit mapping.
     */
    private int qesType;

    private int showSubject;

    private String subject;

    private String updateTime;

    private String updateUserId;

    public String getCaseType() {
        return caseType;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUserId() {
        return createUserId;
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

    public String getId() {
        return id;
    }

    public int getIsRequired() {
        return isRequired;
    }

    public int getPriority() {
        return priority;
    }

    public int getQesType() {
        return qesType;
    }

    public int getShowSubject() {
        return showSubject;
    }

    public String getSubject() {
        return subject;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUpdateUserId() {
        return updateUserId;
    }

    public void setCaseType(String caseType) {
        this.caseType = caseType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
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

    public void setId(String id) {
        this.id = id;
    }

    public void setIsRequired(int isRequired) {
        this.isRequired = isRequired;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setQesType(int qesType) {
        this.qesType = qesType;
    }

    public void setShowSubject(int showSubject) {
        this.showSubject = showSubject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateUserId(String updateUserId) {
        this.updateUserId = updateUserId;
    }
}
