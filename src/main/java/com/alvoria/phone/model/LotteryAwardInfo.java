/*
 * Describes a single lottery award as mutable fields: ids linking it to an activity and a
 * category, a display name, a picture URL, and two counts for what is left and the total. Getters
 * and setters pass values through unchanged.
 */
package com.alvoria.phone.model;

public class LotteryAwardInfo {

    private String activityId;

    private String awardName;

    private String categoryId;

    private String id;

    /**
     * Nothing relates leftNumber to totalNumber; a negative count or one above the total is stored
     * as given, and both read 0 when never set.
     */
    private int leftNumber;

    private String pictureUrl;

    private int totalNumber;

    public String getActivityId() {
        return activityId;
    }

    public String getAwardName() {
        return awardName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getId() {
        return id;
    }

    public int getLeftNumber() {
        return leftNumber;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLeftNumber(int leftNumber) {
        this.leftNumber = leftNumber;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }
}
