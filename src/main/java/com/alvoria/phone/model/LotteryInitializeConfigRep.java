/*
 * Pairs a list of LotteryAward configuration entries with a LotteryUserInfo; both are plain fields
 * that stay null until their setters run, and the list is held by reference.
 */
package com.alvoria.phone.model;

import java.util.List;

public class LotteryInitializeConfigRep {

    private List<LotteryAward> initialLotteryConfigList;

    private LotteryUserInfo userInfo;

    public List<LotteryAward> getInitialLotteryConfigList() {
        return initialLotteryConfigList;
    }

    public LotteryUserInfo getUserInfo() {
        return userInfo;
    }

    public void setInitialLotteryConfigList(List<LotteryAward> initialLotteryConfigList) {
        this.initialLotteryConfigList = initialLotteryConfigList;
    }

    public void setUserInfo(LotteryUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
