/*
 * Receives the outcome of TransferManager.cancelByTag; onCancel gets the tag that was searched
 * for.
 */
package io.rong.imlib.filetransfer;

/**
 * Told that a transfer was cancelled, or that cancelling it failed.
 */
public interface TransferCallback {
    void onCancel(String tag);

    void onError(int code);
}
