/*
 * Single callback that reports an error as an integer code plus message text.
 */
package conference.listener;

public interface ErrorListener {
    void onError(int errCode, String errMsg);
}
