/*
 * Data holder for a feedback submission. It carries the submitter's id, name, nickname, token and
 * terminal name, the destId and fkSatisfaction references, and a list of ResultDetail entries,
 * each with an id, subject, content, a qesType int, a required flag and a result string. Getters
 * and setters do no checking, so nulls pass through unchanged.
 */
package com.alvoria.phone.model;

import java.util.List;

public class Feedback {
    private String createUserId;
    private String createUserName;
    private String destId;
    private String fkSatisfaction;
    /**
     * Starts at 2 rather than 0, so a Feedback sent without calling setLoginType carries 2.
     * MidetoSsoLoginReq sets the same value, 2, for its own loginType.
     */
    private int loginType=2;
    private String nickName;
    /**
     * Left null until setResultDetailList is called. The setter keeps a reference to the list
     * passed in, so later changes to that list are seen here.
     */
    private List<ResultDetail> resultDetailList;
    private String terminalName;
    private String token;

    public String getCreateUserId() {
        return createUserId;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public String getDestId() {
        return destId;
    }

    public String getFkSatisfaction() {
        return fkSatisfaction;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getNickName() {
        return nickName;
    }

    public List<ResultDetail> getResultDetailList() {
        return resultDetailList;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public String getToken() {
        return token;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setDestId(String destId) {
        this.destId = destId;
    }

    public void setFkSatisfaction(String fkSatisfaction) {
        this.fkSatisfaction = fkSatisfaction;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setResultDetailList(List<ResultDetail> resultDetailList) {
        this.resultDetailList = resultDetailList;
    }

    public void setTerminalName(String terminalName) {
        this.terminalName = terminalName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public static class ResultDetail{
        private String content;
        private String id;
        /**
         * The accessors are isRequire and setRequire, so bean-style naming sees a property called
         * require while the field itself is isRequire. Tools that read fields directly and tools
         * that read accessors will therefore name it differently.
         */
        private boolean isRequire;
        private int qesType;
        /**
         * Starts as an empty string, so an entry whose result was never set reads as empty rather
         * than null, though setResult can still store null.
         */
        private String result="";
        private String subject;

        public String getContent() {
            return content;
        }

        public String getId() {
            return id;
        }

        public int getQesType() {
            return qesType;
        }

        public String getResult() {
            return result;
        }

        public String getSubject() {
            return subject;
        }

        public boolean isRequire() {
            return isRequire;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setQesType(int qesType) {
            this.qesType = qesType;
        }

        public void setRequire(boolean require) {
            isRequire = require;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }
}
