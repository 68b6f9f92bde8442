/*
 * Read-only holder of one sign-in push; nothing in the class assigns its fields. Status and times
 * stay strings, so callers compare status with "1" rather than a number and parse the times
 * themselves.
 */
package ecm.model;

/**
 * A conference sign-in push (signIn_info): the action (hasSomeoneSignedIn, startSignInInfo ...),
 * who signed in, and the sign-in window: status "0" not started, "1" running, "2" ended, times
 * as "yyyy-MM-dd HH:mm:ss", remainder in ms.
 */
public class SignInEvent {
    private String confId;
    private String action;
    private String userId;
    private String userName;
    private String status;
    private String startTime;
    private String endTime;
    /**
     * A long that defaults to 0 when never assigned, so a missing remainder reads as no time left.
     */
    private long remainder;

    public String getConfId() {
        return confId;
    }

    public String getAction() {
        return action;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getStatus() {
        return status;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getRemainder() {
        return remainder;
    }
}
