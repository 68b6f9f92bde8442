/*
 * An immutable pair of error code and message. The one-argument constructor fills in code 0.
 */
package cm.model;

/**
 * The error of a ResultCallback: a code (0 when none was given) and a message.
 */
public class UlinkError {
    public final int errorCode;
    public final String errorMessage;

    public UlinkError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public UlinkError(String errorMessage) {
        this(0, errorMessage);
    }
}
