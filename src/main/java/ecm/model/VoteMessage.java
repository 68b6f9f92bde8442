/*
 * Plain holder for a vote update: an id, a conference id and an int status. The no-arg constructor
 * leaves both strings null and status 0.
 */
package ecm.model;

public class VoteMessage {

    private String id;
    private String confId;
    private int status;

    public VoteMessage(){

    }

    /**
     * Arguments are taken in the order id, confId, status. Since the first two are both Strings,
     * swapping them still compiles.
     */
    public VoteMessage(String id,String confId,int status){
        this.id = id;
        this.confId = confId;
        this.status = status;
    }

    public String getConfId() {
        return confId;
    }

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public void setConfId(String confId) {
        this.confId = confId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
