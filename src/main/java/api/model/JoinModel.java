/*
 * Join payload naming a room, number, user and role, with an optional nested Preference for
 * region, password and isp. No constructor is declared, so the default one leaves every field null
 * until it is set.
 */
package api.model;

public class JoinModel {

    private String room;
    private String number;
    private String user;
    private String role;
    private Preference preference;

    public String getNumber() {
        return number;
    }

    /**
     * May be null: nothing in this class creates a Preference, so callers must set one before
     * reading its fields.
     */
    public Preference getPreference() {
        return preference;
    }

    public String getRole() {
        return role;
    }

    public String getRoom() {
        return room;
    }

    public String getUser() {
        return user;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Static nested class, so it can be created without a JoinModel; its three strings start out
     * null.
     */
    public static class Preference {

        private String region;
        private String password;
        private String isp;

        public String getIsp() {
            return isp;
        }

        public String getPassword() {
            return password;
        }

        public String getRegion() {
            return region;
        }

        public void setIsp(String isp) {
            this.isp = isp;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }
}
