/*
 * Holds one page of selectable users together with the paging counters currentPage, maxResults,
 * record and total. No counter is derived from or checked against rows; each holds only what was
 * last set.
 */
package com.alvoria.phone.model;

import java.util.List;

public class UsersSelectorRes {
    private int currentPage;

    private int maxResults;

    private int record;

    private List<UserSelector> rows;

    private int total;

    public int getCurrentPage() {
        return this.currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getMaxResults() {
        return this.maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getRecord() {
        return this.record;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public List<UserSelector> getRows() {
        return this.rows;
    }

    /**
     * Stores the given list reference as is, without copying.
     */
    public void setRows(List<UserSelector> list) {
        this.rows = list;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}
