/*
 * A read-only name and URI of the ulink user behind a call party.
 */
package cm.model.call;

/**
 * The ulink user of a call party ("userInfo": {"name", "uri"}), given when the party's kind is
 * "ulink".
 */
public class UserInfo {
    private String name;
    private String uri;

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
