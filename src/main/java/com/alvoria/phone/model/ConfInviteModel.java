/*
 * Plain data holder for one conference invitation: schedule, identifiers and password, join, live
 * and QR links, help and support texts, invited users and rooms, and the booking user. It has no
 * logic beyond getters and setters, so nothing ties one field to another. Numeric fields default
 * to 0 and object fields to null until set.
 */
package com.alvoria.phone.model;

import java.util.List;

public class ConfInviteModel {

    /**
     * bookingTime, startTime, endTime and duration are all plain strings; nothing in this class
     * parses them or checks their format or order.
     */
    private String bookingTime;
    /**
     * Nested object that is null until set; getBookingUser returns the stored instance, so edits
     * made through it change this model.
     */
    private BookingUser bookingUser;
    private String cloudRoomName;
    /**
     * cloudRoomType, confType, last, noticeType, periodicType and status are bare ints with no
     * range check, and this class gives their values no meaning.
     */
    private int cloudRoomType;
    private String confId;
    private String confName;
    /**
     * confId and confNumber are distinct strings; nothing here derives one from the other.
     */
    private String confNumber;
    private String confPassword;
    private int confType;
    private String duration;
    private String endTime;
    private String filepath;
    /**
     * helpContent, supportContent and their En variants are separate fields; nothing here fills
     * one from another when one is missing.
     */
    private String helpContent;
    private String helpContentEn;
    private String joinUrl;
    private int last;
    /**
     * liveNumber is a string, so leading zeros or letters are kept as given.
     */
    private String liveNumber;
    private String liveURL;
    /**
     * liveURL and liveURL_local are independent; setting one leaves the other unchanged.
     */
    private String liveURL_local;
    private int noticeType;
    /**
     * orgList is a single string while userList is a list, and the two are not kept in step.
     */
    private String orgList;

    private String orid;
    /**
     * periodicStringStr and periodicString hold separate values; setting the list does not rebuild
     * the string, nor the reverse.
     */
    private String periodicStringStr;
    private int periodicType;
    private String qrcodeurl;
    /**
     * recording is a string, separate from the boolean record flag; setRecord and setRecording
     * each change only their own field.
     */
    private String recording;
    private List<String> periodicString;
    private String startTime;
    private int status;
    private String subSupportContent;
    private String supportContent;
    private String supportContentEn;
    private String tenantId;
    /**
     * userType is a string, unlike the int-typed type fields above.
     */
    private String userType;
    private List<String> userList;
    /**
     * The element type is not fixed, so callers must cast each element themselves.
     */
    private List<?> roomList;
    /**
     * live and living are two separate flags with separate setters.
     */
    private boolean live;
    private boolean record;
    private boolean living;

    public String getBookingTime() {
        return bookingTime;
    }

    public BookingUser getBookingUser() {
        return bookingUser;
    }

    public String getCloudRoomName() {
        return cloudRoomName;
    }

    public int getCloudRoomType() {
        return cloudRoomType;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfName() {
        return confName;
    }

    public String getConfNumber() {
        return confNumber;
    }

    public String getConfPassword() {
        return confPassword;
    }

    public int getConfType() {
        return confType;
    }

    public String getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getHelpContent() {
        return helpContent;
    }

    public String getHelpContentEn() {
        return helpContentEn;
    }

    public String getJoinUrl() {
        return joinUrl;
    }

    public int getLast() {
        return last;
    }

    public String getLiveNumber() {
        return liveNumber;
    }

    public String getLiveURL() {
        return liveURL;
    }

    public String getLiveURL_local() {
        return liveURL_local;
    }

    public int getNoticeType() {
        return noticeType;
    }

    public String getOrgList() {
        return orgList;
    }

    public String getOrid() {
        return orid;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public List<String> getPeriodicString() {
        return periodicString;
    }

    public String getPeriodicStringStr() {
        return periodicStringStr;
    }

    public int getPeriodicType() {
        return periodicType;
    }

    public String getQrcodeurl() {
        return qrcodeurl;
    }

    public String getRecording() {
        return recording;
    }

    public List<?> getRoomList() {
        return roomList;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getSubSupportContent() {
        return subSupportContent;
    }

    public String getSupportContent() {
        return supportContent;
    }

    public String getSupportContentEn() {
        return supportContentEn;
    }

    public String getTenantId() {
        return tenantId;
    }

    public List<String> getUserList() {
        return userList;
    }

    public String getUserType() {
        return userType;
    }

    /**
     * Boolean properties use is-prefixed getters, the JavaBeans pattern, for live, living and
     * record.
     */
    public boolean isLive() {
        return live;
    }

    public boolean isLiving() {
        return living;
    }


    public boolean isRecord() {
        return record;
    }

    /**
     * Setters store the value as given, with no null check or trimming.
     */
    public void setBookingTime(String bookingTime) {
        this.bookingTime = bookingTime;
    }

    public void setBookingUser(BookingUser bookingUser) {
        this.bookingUser = bookingUser;
    }

    public void setCloudRoomName(String cloudRoomName) {
        this.cloudRoomName = cloudRoomName;
    }

    public void setCloudRoomType(int cloudRoomType) {
        this.cloudRoomType = cloudRoomType;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConfNumber(String confNumber) {
        this.confNumber = confNumber;
    }

    public void setConfPassword(String confPassword) {
        this.confPassword = confPassword;
    }

    public void setConfType(int confType) {
        this.confType = confType;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setHelpContent(String helpContent) {
        this.helpContent = helpContent;
    }

    public void setHelpContentEn(String helpContentEn) {
        this.helpContentEn = helpContentEn;
    }

    public void setJoinUrl(String joinUrl) {
        this.joinUrl = joinUrl;
    }

    public void setLast(int last) {
        this.last = last;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setLiveNumber(String liveNumber) {
        this.liveNumber = liveNumber;
    }

    public void setLiveURL(String liveURL) {
        this.liveURL = liveURL;
    }

    public void setLiveURL_local(String liveURL_local) {
        this.liveURL_local = liveURL_local;
    }

    public void setLiving(boolean living) {
        this.living = living;
    }

    public void setNoticeType(int noticeType) {
        this.noticeType = noticeType;
    }

    public void setOrgList(String orgList) {
        this.orgList = orgList;
    }

    public void setOrid(String orid) {
        this.orid = orid;
    }

    /**
     * Keeps the caller's list, not a copy.
     */
    public void setPeriodicString(List<String> periodicString) {
        this.periodicString = periodicString;
    }

    public void setPeriodicStringStr(String periodicStringStr) {
        this.periodicStringStr = periodicStringStr;
    }

    public void setPeriodicType(int periodicType) {
        this.periodicType = periodicType;
    }

    public void setQrcodeurl(String qrcodeurl) {
        this.qrcodeurl = qrcodeurl;
    }

    public void setRecord(boolean record) {
        this.record = record;
    }

    public void setRecording(String recording) {
        this.recording = recording;
    }

    public void setRoomList(List<?> roomList) {
        this.roomList = roomList;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubSupportContent(String subSupportContent) {
        this.subSupportContent = subSupportContent;
    }

    public void setSupportContent(String supportContent) {
        this.supportContent = supportContent;
    }

    public void setSupportContentEn(String supportContentEn) {
        this.supportContentEn = supportContentEn;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Booking user details: email, login name, user code, user id and name, all strings that
     * default to null.
     */
    public static class BookingUser {

        private String email;
        private String loginName;
        private String userCode;
        private String userId;
        private String userName;

        public String getEmail() {
            return email;
        }

        public String getLoginName() {
            return loginName;
        }

        public String getUserCode() {
            return userCode;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setLoginName(String loginName) {
            this.loginName = loginName;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
