/*
 * Holds one lottery message: an action string, an activity id and name, and a list of
 * LotteryLogInfo entries. Accessors store and return values as given, with no checks.
 */
package ecm.model;

import java.util.List;

public class LotteryOperator {

    private String action;
    private String activityId;
    private String activityName;
    private List<LotteryLogInfo> lotteryLogListInfo;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public List<LotteryLogInfo> getLotteryLogListInfo() {
        // Returns the stored list itself. It may be null if never set, and caller changes to it
        // alter this object.
        return lotteryLogListInfo;
    }

    public void setLotteryLogListInfo(List<LotteryLogInfo> lotteryLogListInfo) {
        this.lotteryLogListInfo = lotteryLogListInfo;
    }
}
