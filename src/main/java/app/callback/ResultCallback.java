/*
 * Generic asynchronous result contract: onSuccess delivers a T value, onError a UlinkError.
 */
package app.callback;

import cm.model.UlinkError;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onError(UlinkError error);
}
