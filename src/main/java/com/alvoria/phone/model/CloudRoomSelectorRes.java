/*
 * Holds one page of CloudRoomSelector entries with its paging counters; it has no logic beyond
 * getters and setters.
 */
package com.alvoria.phone.model;

import java.util.List;

public class CloudRoomSelectorRes {

    /**
     * May be null when unset; the getter returns the stored list itself, not a copy.
     */
    private List<CloudRoomSelector> cloudRooms;
    /**
     * Counters use Integer, not int, so an absent value stays null; unboxing one without a check
     * throws NullPointerException.
     */
    private Integer currentPage;
    private Integer maxResults;
    private Integer record;
    private Integer total;

    public CloudRoomSelectorRes() {
    }

    public List<CloudRoomSelector> getCloudRooms() {
        return cloudRooms;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getMaxResults() {
        return maxResults;
    }

    public Integer getRecord() {
        return record;
    }

    public Integer getTotal() {
        return total;
    }

    public void setCloudRooms(List<CloudRoomSelector> cloudRooms) {
        this.cloudRooms = cloudRooms;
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
