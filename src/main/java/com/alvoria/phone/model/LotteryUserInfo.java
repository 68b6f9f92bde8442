package com.alvoria.phone.model;

/**
 * The viewer's contact details kept by the lottery (userInfo of the lottery configuration).
 */
public class LotteryUserInfo {
    private String name;
    private String phone;
    private String company;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getCompany() {
        return company;
    }
}
