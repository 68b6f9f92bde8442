package api.model;

import ecm.model.ConfInfo;

import java.util.List;

/**
 * Paged conference result. Every counter is a boxed Integer that stays null when not set, so
 * unboxing it into an int can throw NullPointerException.
 */
public class ConferenceRes {

    private List<ConfInfo> conferences;

    private Integer currentPage;

    private Integer maxResults;

    private Integer record;

    private Integer total;

    public ConferenceRes() {
    }

    public List<ConfInfo> getConferences() {
        return this.conferences;
    }

    public Integer getCurrentPage() {
        return this.currentPage;
    }

    public Integer getMaxResults() {
        return this.maxResults;
    }

    public Integer getRecord() {
        return this.record;
    }

    public Integer getTotal() {
        return this.total;
    }

    public void setConferences(List<ConfInfo> paramList) {
        this.conferences = paramList;
    }

    public void setCurrentPage(Integer paramInteger) {
        this.currentPage = paramInteger;
    }

    public void setMaxResults(Integer paramInteger) {
        this.maxResults = paramInteger;
    }

    public void setRecord(Integer paramInteger) {
        this.record = paramInteger;
    }

    public void setTotal(Integer paramInteger) {
        this.total = paramInteger;
    }
}
