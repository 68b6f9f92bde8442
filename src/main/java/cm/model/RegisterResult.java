/*
 * Plain data model for a registration response. It holds result, msg and token strings, nested ECM
 * info, a list of ICE entries, and terminal info with its own device type. Each member is a
 * private field behind a getter and a setter, with no validation or defaults, so unset objects
 * stay null and unset ints stay 0. Accessor names do not always follow field names: terminal_info
 * is reached through getTerminalInfo, and iceList is written through setIce.
 */
package cm.model;

import java.util.List;

public class RegisterResult {
    private EcmInfo ecm_info;
    /**
     * Written by setIce, not by a setter named after the field. getIceList returns the stored list
     * reference itself.
     */
    private List<Ice> iceList;
    private String msg;
    private String result;
    /**
     * Stored as terminal_info but read and written as TerminalInfo, while ecm_info keeps its
     * underscore in getEcm_info and setEcm_info.
     */
    private TerminalInfo terminal_info;
    private String token;

    public EcmInfo getEcm_info() {
        return ecm_info;
    }

    public List<Ice> getIceList() {
        return iceList;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public TerminalInfo getTerminalInfo() {
        return terminal_info;
    }

    public String getToken() {
        return token;
    }

    public void setEcm_info(EcmInfo ecminfo) {
        this.ecm_info = ecminfo;
    }

    /**
     * Replaces the whole list reference at once; the class has no way to add a single entry.
     */
    public void setIce(List<Ice> iceList) {
        this.iceList = iceList;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setTerminalInfo(TerminalInfo terminalInfo) {
        this.terminal_info = terminalInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * Nested ECM record: string identifiers, domain, ip and url, plus integer id and state, each
     * with a plain getter and setter.
     */
    public static class EcmInfo {
        private String domain;
        private String ecmDesc;
        private String ecmId;
        private int id;
        private String ip;
        private int state;
        private String url;

        public String getDomain() {
            return domain;
        }

        public String getEcmDesc() {
            return ecmDesc;
        }

        public String getEcmId() {
            return ecmId;
        }

        public int getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public int getState() {
            return state;
        }

        public String getUrl() {
            return url;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setEcmDesc(String ecmDesc) {
            this.ecmDesc = ecmDesc;
        }

        public void setEcmId(String ecmId) {
            this.ecmId = ecmId;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * One ICE entry made of domain, username and credential strings. Its fields are declared after
     * their accessors.
     */
    public static class Ice {
        private String credential;

        public String getCredential() {
            return credential;
        }

        public String getDomain() {
            return domain;
        }

        public String getUsername() {
            return username;
        }

        public void setCredential(String credential) {
            this.credential = credential;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        private String domain;
        private String username;
    }

    /**
     * Terminal record from the response. It holds naming, address, ISP and number fields, integer
     * id, state and registerTime, two fk_ integer ids, and a nested DeviceType object. Its fields
     * are declared below the accessors.
     */
    public static class TerminalInfo {
        private String description;

        public String getDescription() {
            return description;
        }

        public DeviceType getDeviceType() {
            return deviceType;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * fk_deviceType is a plain int separate from the deviceType object. The setters update
         * each one on its own, so nothing keeps the two consistent.
         */
        public int getFk_deviceType() {
            return fk_deviceType;
        }

        public int getFk_user() {
            return fk_user;
        }

        public int getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public String getIspName() {
            return ispName;
        }

        public String getNumber() {
            return number;
        }

        public int getRegisterTime() {
            return registerTime;
        }

        public int getState() {
            return state;
        }

        public String getTerminalName() {
            return terminalName;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDeviceType(DeviceType deviceType) {
            this.deviceType = deviceType;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setFk_deviceType(int fk_deviceType) {
            this.fk_deviceType = fk_deviceType;
        }

        public void setFk_user(int fk_user) {
            this.fk_user = fk_user;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setIspName(String ispName) {
            this.ispName = ispName;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setRegisterTime(int registerTime) {
            this.registerTime = registerTime;
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setTerminalName(String terminalName) {
            this.terminalName = terminalName;
        }

        private DeviceType deviceType;
        private String displayName;
        private int fk_deviceType;
        private int fk_user;
        private int id;
        private String ip;
        private String ispName;
        private String number;
        private int registerTime;
        private int state;
        private String terminalName;

        /**
         * Device type nested in TerminalInfo, made of integer id and type plus name and desc
         * strings.
         */
        public static class DeviceType {
            private String desc;
            private int id;
            private String name;
            private int type;

            public String getDesc() {
                return desc;
            }

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public int getType() {
                return type;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setType(int type) {
                this.type = type;
            }

        }

    }
}
