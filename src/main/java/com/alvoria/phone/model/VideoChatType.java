/*
 * Lists five video call types; the constants carry no data or behaviour.
 */
package com.alvoria.phone.model;

/**
 * 配置不同的视频通话类型
 */
public enum VideoChatType {
    P2P,
    SIP_P2P,
    ULINK_MCU_CONF,
    ULINK_SFU_CONF,
    SIP_CONF

}
