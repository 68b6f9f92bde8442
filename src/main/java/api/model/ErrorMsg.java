/*
 * Maps numeric error codes to an English and a Chinese message, picking one by the app's locale.
 * getByCode resolves a code by scanning every constant, and getCurrentLangMsg then selects which
 * text to show.
 */
package api.model;

import android.content.Context;

import com.alvoria.phone.utils.AppLocaleUtils;

import java.util.Locale;

public enum ErrorMsg {
    /**
     * Fallback that getByCode returns for any code without a constant of its own.
     */
    ERROR_UNHANDLE_ERR(-999, "Unhandle Error", "未处理错误"),

    ERROR_ROOM_FULL(0, "Room is full", "当前会议室已满"),
    ERROR_ROOM_LOCKED(1, "Room is locked", "当前会议室已锁定"),

    ERROR_ECM_SERVER_ERR(201, "Server failure", "服务器故障"),
    ERROR_ECM_CALL_CANCEL(202, "Call cancel", "呼叫取消"),
    ERROR_ECM_CONF_NOT_FOUND(203, "Can not find the conference.", "找不到呼叫号码或会议"),
    ERROR_ECM_EMCU_NOT_FOUND(204, "No EMCU found in the conference route", "入会路由找不到EMCU"),
    ERROR_ECM_ALIVE_CALL_NOT_FOUND(205, "No ongoing call found", "找不到正在进行的呼叫"),
    ERROR_ECM_SIPCALL_FAILED(206, "Failed to join sipcall", "加入sipcall失败"),
    ERROR_ECM_CSS_PARTITION(207, "Calling CSS does not contain partition", "主叫CSS未包含partition"),
    ERROR_ECM_ROUTE_NOT_FOUND(208, "The meeting or user does not exist", "该会议或用户不存在"),
    ERROR_ECM_EMCU_NUMBER_NOT_FOUND(209, "Cannot find the EMCU meeting number", "找不到EMCU会议号"),
    ERROR_ECM_ROOM_CREATE_FAILED(210, "SIP入会，创建ROOM失败", "SIP入会，创建ROOM失败"),
    ERROR_ECM_EMCU_API_EXCEPTION(211, "创建ROOM时，EMCU接口Exception", "创建ROOM时，EMCU接口Exception"),
    ERROR_ECM_EMCU_RETURN_NULL(213, "创建room时，EMCU接口返回的结果是null", "创建room时，EMCU接口返回的结果是null"),

    ERROR_ECM_NOT_REGISTER(216, "The calling terminal is not registered, please register", "主叫终端未注册，请注册"),
    ERROR_ECM_CALLED_BUSY(217, "The called number is busy", "被叫号码忙"),
    ERROR_ECM_P2P_CALLER_NO_NUMBER(219, "When P2P, the calling terminal has no number", "P2P时，主叫终端没有号码"),

    ERROR_API_STREAM_NOT_FOUND(400, "Stream not found", "流不存在");


    public int code;
    public String enMsg;
    public String cnMsg;

    private ErrorMsg(int code, String enMsg, String cnMsg) {
        this.code = code;
        this.enMsg = enMsg;
        this.cnMsg = cnMsg;
    }

    /**
     * Linear scan over values(). The codes are distinct, so at most one constant matches. An
     * unlisted code such as 212 or 218 returns ERROR_UNHANDLE_ERR, never null.
     */
    public static ErrorMsg getByCode(int code) {
        for (ErrorMsg errorMsg : ErrorMsg.values()) {
            if (errorMsg.getCode() == code) {
                return errorMsg;
            }
        }
        return ERROR_UNHANDLE_ERR;
    }

    public int getCode() {
        return code;
    }

    /**
     * Only a locale equal to Locale.US (language en, country US) gets English. Plain English,
     * en_GB, any other locale or a null locale gets the Chinese text.
     */
    public String getCurrentLangMsg(Context context) {
        Locale locale = AppLocaleUtils.getLocale(context);
        if (Locale.US.equals(locale)) {
            return enMsg;
        } else {
            return cnMsg;
        }
    }
}
