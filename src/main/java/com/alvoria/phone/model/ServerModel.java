/*
 * Holds a host and port and formats them as one address string.
 */
package com.alvoria.phone.model;

import android.text.TextUtils;

public class ServerModel {

    private String doamin;
    private int port;

    public ServerModel(String doamin, int port) {
        this.doamin = doamin;
        this.port = port;
    }

    public String getDoamin() {
        return doamin;
    }

    public int getPort() {
        return port;
    }

    public void setDoamin(String doamin) {
        this.doamin = doamin;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        // A null or empty doamin yields "", and a port of 0 or less is left out: ("srv", 8080)
        // gives "srv:8080", while ("srv", 0) gives "srv".
        if (TextUtils.isEmpty(doamin)) {
            return "";
        }
        if (port > 0) {
            return doamin + ":" + port;
        }
        return doamin;
    }
}
