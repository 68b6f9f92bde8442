/*
 * Holds one server node's fields and renders them as a base URL.
 */
package ecm.model;

/**
 * An IM file server node, as /im-biz/api/base/auto-find answers it: {protocol, host, port}.
 * toString() is its base URL, e.g. "http://10.0.0.2:8080".
 */
public class ImServerNode {
    private String protocol;
    private String host;
    private int port;

    @Override
    public String toString() {
        return (protocol == null || protocol.isEmpty() ? "http" : protocol) + "://" + host + (port > 0 ? ":" + port : "");
    }
}
