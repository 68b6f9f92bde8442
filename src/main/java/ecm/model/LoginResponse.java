/*
 * Models a login reply as Gson binds it: strings for the result, the message, the token and
 * several URLs, three nested objects, and a list of Ice entries. @SerializedName ties snake_case
 * JSON keys to the camelCase fields, while unannotated fields bind by their own names. Nothing
 * here validates or derives a value, so a key missing from the JSON leaves its field null. The
 * nested static classes are plain holders that Gson fills field by field.
 */
package ecm.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginResponse {

    /**
     * Gson matches the JSON key "cm_name" to this field. Renaming the field leaves the mapping
     * intact, but changing the annotation string breaks it.
     */
    @SerializedName("cm_name")
    private String cmName;
    @SerializedName("ecm_info")
    private EcmInfo ecmInfo;
    @SerializedName("emcu_info")
    private EmcuInfo emcuInfo;
    /**
     * result and msg carry no annotation, so they bind to keys spelled exactly "result" and "msg".
     */
    private String result;
    private String msg;
    @SerializedName("im_url")
    private String imUrl;
    @SerializedName("rcx_url")
    private String rcxUrl;
    private String token;
    @SerializedName("terminal_info")
    private TerminalInfo terminalInfo;
    @SerializedName("vms_url")
    private String vmsUrl;
    /**
     * Unannotated, so the JSON key must be "iceList". An absent key leaves this null rather than
     * an empty list.
     */
    private List<Ice> iceList;

    /**
     * Each list entry holds a credential, a domain and a username, bound by field name.
     */
    public static class Ice {

        private String credential;
        private String domain;
        private String username;

        public String getCredential() {
            return credential;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }

    /**
     * Holds only a domain string taken from the "ecm_info" object.
     */
    public static class EcmInfo {

        private String domain;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }
    }

    /**
     * Holds the domain, password and userId from the "emcu_info" object, stored as plain strings
     * exactly as received.
     */
    public static class EmcuInfo {

        private String domain;
        private String password;
        private String userId;

        public String getDomain() {
            return domain;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }

    /**
     * auth_pwd and auth_user keep underscores because Gson binds by field name. The camelCase
     * getters and setters are never used for mapping, so renaming them is harmless, but renaming
     * the fields changes which JSON keys they read.
     */
    public static class TerminalInfo {

        private String ispName;
        private String number;
        private String auth_pwd;
        private String auth_user;
        private String terminalName;
        private String displayName;

        public String getIspName() {
            return ispName;
        }

        public void setIspName(String ispName) {
            this.ispName = ispName;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getAuthPwd() {
            return auth_pwd;
        }

        public void setAuthPwd(String auth_pwd) {
            this.auth_pwd = auth_pwd;
        }

        public String getAuthUser() {
            return auth_user;
        }

        public void setAuthUser(String auth_user) {
            this.auth_user = auth_user;
        }

        public String getTerminalName() {
            return terminalName;
        }

        public void setTerminalName(String terminalName) {
            this.terminalName = terminalName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    public String getCmName() {
        return cmName;
    }

    public void setCmName(String cmName) {
        this.cmName = cmName;
    }

    public EcmInfo getEcmInfo() {
        return ecmInfo;
    }

    public void setEcmInfo(EcmInfo ecmInfo) {
        this.ecmInfo = ecmInfo;
    }

    public EmcuInfo getEmcuInfo() {
        return emcuInfo;
    }

    public void setEmcuInfo(EmcuInfo emcuInfo) {
        this.emcuInfo = emcuInfo;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getImUrl() {
        return imUrl;
    }

    public void setImUrl(String imUrl) {
        this.imUrl = imUrl;
    }

    public String getRcxUrl() {
        return rcxUrl;
    }

    public void setRcxUrl(String rcxUrl) {
        this.rcxUrl = rcxUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TerminalInfo getTerminalInfo() {
        return terminalInfo;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminalInfo = terminalInfo;
    }

    public String getVmsUrl() {
        return vmsUrl;
    }

    public void setVmsUrl(String vmsUrl) {
        this.vmsUrl = vmsUrl;
    }

    public List<Ice> getIceList() {
        return iceList;
    }

    public void setIceList(List<Ice> iceList) {
        this.iceList = iceList;
    }

}
