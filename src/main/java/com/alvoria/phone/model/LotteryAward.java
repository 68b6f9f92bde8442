/*
 * Holds one lottery configuration entry as plain mutable state: a remaining-time value, the
 * activity it belongs to and its award entries, each read and replaced through a getter and setter
 * with no checks.
 */
package com.alvoria.phone.model;

import java.util.List;

public class LotteryAward {

    private String leftTime;

    private LotteryAwardActivity lotteryAwardActivity;

    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * the getter.
     */
    private List<LotteryAwardInfo> lotteryAwardInfos;

    public String getLeftTime() {
        return leftTime;
    }

    public LotteryAwardActivity getLotteryAwardActivity() {
        return lotteryAwardActivity;
    }

    public List<LotteryAwardInfo> getLotteryAwardInfos() {
        return lotteryAwardInfos;
    }

    public void setLeftTime(String leftTime) {
        this.leftTime = leftTime;
    }

    public void setLotteryAwardActivity(LotteryAwardActivity lotteryAwardActivity) {
        this.lotteryAwardActivity = lotteryAwardActivity;
    }

    public void setLotteryAwardInfos(List<LotteryAwardInfo> lotteryAwardInfos) {
        this.lotteryAwardInfos = lotteryAwardInfos;
    }
}
