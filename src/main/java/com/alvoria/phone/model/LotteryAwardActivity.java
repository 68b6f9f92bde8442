package com.alvoria.phone.model;

/**
 * The lottery activity of one configuration entry. Status 1 means the draw is open.
 */
public class LotteryAwardActivity {

    private String id;

    private String name;

    private int status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
