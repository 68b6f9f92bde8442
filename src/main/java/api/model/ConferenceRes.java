/*
 * Holds one page of conference results plus paging counters, as plain getters and setters with no
 * check that the list and the counts agree.
 */
package api.model;

import ecm.model.ConfInfo;

import java.util.List;

public class ConferenceRes {

    private List<ConfInfo> conferences;

    /**
     * Paging values are boxed Integers, so a missing value stays null, and unboxing that null into
     * an int throws NullPointerException.
     */
    private Integer currentPage;

    private Integer maxResults;

    private Integer record;

    private Integer total;

    public ConferenceRes() {
    }

    /**
     * Returns the stored list itself, which is null when it was never set.
     */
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

    public void setConferences(List<ConfInfo> conferences) {
        this.conferences = conferences;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResults(Integer maxResults) {
        this.maxResults = maxResults;
    }

    public void setRecord(Integer record) {
        this.record = record;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
