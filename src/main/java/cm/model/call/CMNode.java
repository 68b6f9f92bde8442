/*
 * A read-only id and name of the gateway node carried in a call.
 */
package cm.model.call;

/**
 * The CM gateway node of a call ("cmnode": {"id", "name"}), echoed back in call-event frames.
 */
public class CMNode {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
