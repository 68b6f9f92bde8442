/*
 * Read-only holder of one winner's phone and name; nothing in the class assigns them.
 */
package ecm.model;

/**
 * One winner in a lottery log push (lotteryLogListInfo).
 */
public class LotteryLogInfo {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
