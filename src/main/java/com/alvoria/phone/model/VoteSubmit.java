/*
 * Groups a creating user id, the fkSatisfaction value, a nick name and a terminal name with a list
 * of ResultDetail answers. It has no serialization code of its own and performs no checks; every
 * field is stored exactly as given.
 */
package com.alvoria.phone.model;

import java.util.List;

public class VoteSubmit {
    private String createUserId;
    private String fkSatisfaction;
    private String nickName;
    private String terminalName;
    private List<ResultDetail> resultDetailList;

    /**
     * Static nested, so answers can be created without a VoteSubmit instance; its fields are
     * package-private, so code in this package can set them directly as well as through the
     * setters.
     */
    public static class ResultDetail {
        String id;
        boolean isRequire;
        int qesType;
        String result;
        String subject;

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

        public void setId(String id) {
            this.id = id;
        }

        public void setIsRequire(boolean isRequire) {
            this.isRequire = isRequire;
        }

        public void setQesType(int qesType) {
            this.qesType = qesType;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getFkSatisfaction() {
        return fkSatisfaction;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns the stored list reference, so answers added through it change this object.
     */
    public List<ResultDetail> getResultDetailList() {
        return resultDetailList;
    }

    public String getTerminalName() {
        return terminalName;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public void setFkSatisfaction(String fkSatisfaction) {
        this.fkSatisfaction = fkSatisfaction;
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
}
