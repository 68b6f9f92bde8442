/*
 * Describes one media transfer service by host, id and service type. Endpoints sort by id string
 * alone, character by character, so id "10" sorts before "9".
 */
package io.rong.imlib.filetransfer.upload;

import io.rong.imlib.filetransfer.FtConst;

/**
 * 媒体传输服务。
 */
public class ServiceEndpoint implements Comparable<ServiceEndpoint> {

    private FtConst.ServiceType serviceType;
    private String host;
    private String id;

    public ServiceEndpoint(String host, String id, FtConst.ServiceType serviceType) {
        this.serviceType = serviceType;
        this.host = host;
        this.id = id;
    }

    @Override
    public int compareTo(ServiceEndpoint o) {
        return this.id.compareTo(o.id);
    }

    public String getHost() {
        return host;
    }

    public FtConst.ServiceType getServiceType() {
        return serviceType;
    }
}
