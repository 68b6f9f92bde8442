/*
 * Records one answer as a result String tied to a detail id and a result id, with its own id and
 * an int question type.
 */
package com.alvoria.phone.model;

public class SatisfactionResult {

    private String fkSatisfactionDetail;

    private String fkSatisfactionResult;

    private String id;

    private int quesType;

    /**
     * The answer is a String whatever quesType holds, so numeric or choice answers must be
     * converted by the caller.
     */
    private String result;

    public String getFkSatisfactionDetail() {
        return fkSatisfactionDetail;
    }

    public String getFkSatisfactionResult() {
        return fkSatisfactionResult;
    }

    public String getId() {
        return id;
    }

    public int getQuesType() {
        return quesType;
    }

    public String getResult() {
        return result;
    }

    public void setFkSatisfactionDetail(String fkSatisfactionDetail) {
        this.fkSatisfactionDetail = fkSatisfactionDetail;
    }

    public void setFkSatisfactionResult(String fkSatisfactionResult) {
        this.fkSatisfactionResult = fkSatisfactionResult;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQuesType(int quesType) {
        this.quesType = quesType;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
