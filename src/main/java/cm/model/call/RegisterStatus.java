/*
 * Names the four states a registration service connection can be reported in.
 */
package cm.model.call;

/**
 * 注册服务状态
 */
public enum RegisterStatus {
    CONNECTED,
    CONNECTING,
    DISCONNECTED,
    ERROR
}
