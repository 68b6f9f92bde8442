/*
 * Holds one room's id, name, input limit and participant limit as a mutable bean.
 */
package api.model;

public class Room {

    /**
     * Both limits start at -1 and name at an empty string, so a Room whose setters were never
     * called returns non-null values except for _id, which starts null.
     */
    private Integer participantLimit = -1;
    private Integer inputLimit = -1;
    private String _id = null;
    private String name = "";

    public Integer getInputLimit() {
        return inputLimit;
    }

    public String getName() {
        return name;
    }

    public Integer getParticipantLimit() {
        return participantLimit;
    }

    public String get_id() {
        return _id;
    }

    public void setInputLimit(Integer inputLimit) {
        this.inputLimit = inputLimit;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipantLimit(Integer participantLimit) {
        this.participantLimit = participantLimit;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // A new Room prints as Room{participantLimit=-1, inputLimit=-1, _id='null', name=''}.
        return "Room{" +
                "participantLimit=" + participantLimit +
                ", inputLimit=" + inputLimit +
                ", _id='" + _id + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
