// Stand-in for the OWT client SDK (owt.base.OwtError): error code and message given to ActionCallback.onFailure.
package owt.base;

public class OwtError {
    public final int errorCode;
    public final String errorMessage;

    public OwtError(String errorMessage) {
        this(0, errorMessage);
    }

    public OwtError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
