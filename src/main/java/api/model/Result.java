/*
 * A read-only envelope. code is a boxed Integer, so a success check has to allow for null, not
 * just compare it with 0.
 */
package api.model;

/**
 * The VMS answer envelope {code, message, data, sessionId}; code 0 is success.
 */
public class Result<T> {
    private Integer code;
    private String message;
    private T data;
    private String sessionId;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getSessionId() {
        return sessionId;
    }
}
