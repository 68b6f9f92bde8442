/*
 * Reports the outcome of a save as an error message or plain success.
 */
package com.alvoria.phone.view.image;

public interface ImageSaveCallback {
    void onError(String message);

    void onSuccess();
}
