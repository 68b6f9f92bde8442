/*
 * Carries a lottery result as eight String fields: the award's name and URL, a code, a log id, a
 * remaining-time value, and a name, phone and email. Each field is null until set and is returned
 * exactly as stored.
 */
package com.alvoria.phone.model;

public class LotteryResult {

    private String awardName;

    private String awardUrl;

    private String code;

    private String email;

    /**
     * Same String form as the leftTime in LotteryAward; no conversion between the two is done
     * here.
     */
    private String leftTime;

    private String logId;

    private String name;

    /**
     * The phone is a String, so leading zeros or a plus sign are kept exactly as given.
     */
    private String phone;

    public String getAwardName() {
        return awardName;
    }

    public String getAwardUrl() {
        return awardUrl;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public String getLogId() {
        return logId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public void setAwardUrl(String awardUrl) {
        this.awardUrl = awardUrl;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
