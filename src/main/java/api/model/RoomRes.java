/*
 * Holds the counters total, currentPage, maxResults and record together with a list of CloudRoom
 * entries. Every field is boxed and null until set, so callers must check before unboxing.
 */
package api.model;

import java.util.List;

public class RoomRes {

    private Integer total;
    private Integer currentPage;
    private Integer maxResults;
    private Integer record;
    private List<CloudRoom> cloudRooms;

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<CloudRoom> getCloudRooms() {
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

    public void setCloudRooms(List<CloudRoom> cloudRooms) {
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
