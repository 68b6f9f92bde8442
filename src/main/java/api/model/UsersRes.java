/*
 * Page of users as decoded from JSON: four int counters and the User rows. It is not Parcelable;
 * int fields missing from the JSON stay 0 and rows stays null.
 */
package api.model;

import java.util.List;

public class UsersRes {

    private int total;
    private int maxResults;
    private int record;
    private int currentPage;
    /**
     * Holds the User objects as Gson decoded them, each still keyed by id for equality.
     */
    private List<User> rows;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public int getRecord() {
        return record;
    }

    public List<User> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setRecord(int record) {
        this.record = record;
    }

    public void setRows(List<User> rows) {
        this.rows = rows;
    }

    public void setTotal(int total) {
        this.total = total;
    }


}
