package com.alvoria.phone.model;

/**
 * State of the ECM link posted over EventBus: 200 connected, 401 disconnected, 402 connecting,
 * or the code of a failed registration.
 */
public class EcmConnectionState {
    private final Integer code;
    private final String msg;

    public EcmConnectionState(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public Integer getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
