/*
 * Holds one page of CloudRoomSelector rows together with paging numbers: current page, maximum
 * results, record and total.
 */
package com.alvoria.phone.model;

import java.util.List;

public class RoomSelectorRes {

    /**
     * These counters are boxed Integers, so each may be null; unboxing a null one into an int
     * throws NullPointerException.
     */
    private Integer currentPage;

    private Integer maxResults;

    private Integer record;

    /**
     * rows is kept by reference and is null until set.
     */
    private List<CloudRoomSelector> rows;

    private Integer total;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public Integer getRecord() {
        return record;
    }

    public List<CloudRoomSelector> getRows() {
        return rows;
    }

    public Integer getTotal() {
        return total;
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

    public void setRows(List<CloudRoomSelector> rows) {
        this.rows = rows;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }
}
