/*
 * Reports a push operation either as a typed result or as a PushErrorCode.
 */
package io.rong.push.pushconfig;

import io.rong.push.PushErrorCode;

/**
 * Outcome of a push operation.
 */
public interface PushCallback<T> {
    void onSuccess(T result);

    void onError(PushErrorCode code);
}
