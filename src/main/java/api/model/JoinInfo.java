/*
 * Bundles join parameters: terminal and user identity, room number and password, isp, server URLs,
 * a token, a waiting-room flag and a free-form extra map. The constructor fills every field except
 * emcuUrl and token, which only their setters assign.
 */
package api.model;

import java.util.Map;

public class JoinInfo {
    private String terminalName;
    private String userId;
    private String userName;
    private String roomNumber;
    private String password;
    private String isp;
    private String vmsUrl;
    private String emcuUrl;
    private String token;

    // 是否加入等候室
    private boolean joinWaitingRoom = false;

    /**
     * Stored and returned by reference, so anyone holding the map can change these values after
     * construction.
     */
    private Map<String, Object> extra;

    /**
     * Every argument is stored as given, with no null or format checks. Because this is the only
     * constructor, the false initializer on joinWaitingRoom is always overwritten here.
     */
    public JoinInfo(String terminalName, String userId, String userName, String roomNumber, String password, String isp, String vmsUrl, boolean joinWaitingRoom, Map<String, Object> extra) {
        this.terminalName = terminalName;
        this.userId = userId;
        this.userName = userName;
        this.roomNumber = roomNumber;
        this.password = password;
        this.isp = isp;
        this.vmsUrl = vmsUrl;
        this.joinWaitingRoom = joinWaitingRoom;
        this.extra = extra;
    }

    /**
     * Null until setEmcuUrl is called, because the constructor does not take this value.
     */
    public String getEmcuUrl() {
        return emcuUrl;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getIsp() {
        return isp;
    }

    public String getPassword() {
        return password;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public String getTerminalName() {
        return terminalName;
    }

    /**
     * Likewise null until setToken is called.
     */
    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVmsUrl() {
        return vmsUrl;
    }

    public boolean isJoinWaitingRoom() {
        return joinWaitingRoom;
    }

    public void setEmcuUrl(String emcuUrl) {
        this.emcuUrl = emcuUrl;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public void setIsp(String isp) {
        this.isp = isp;
    }

    public void setJoinWaitingRoom(boolean joinWaitingRoom) {
        this.joinWaitingRoom = joinWaitingRoom;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVmsUrl(String vmsUrl) {
        this.vmsUrl = vmsUrl;
    }
}
