package com.alvoria.phone.model;

import java.util.List;

/**
 * The winners of one lottery activity.
 */
public class LotteryWinner {
    private final String id;
    private final String name;
    private final List<WinnerSummary> winners;

    public LotteryWinner(String activityId, String activityName, List<WinnerSummary> winners) {
        this.id = activityId;
        this.name = activityName;
        this.winners = winners;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<WinnerSummary> getWinners() {
        return winners;
    }

    public static class WinnerSummary {
        private final String phone;
        private final String name;

        public WinnerSummary(String phone, String name) {
            this.phone = phone;
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public String getName() {
            return name;
        }
    }
}
