/*
 * Maps request events onto download names: onStart reaches ajaxStart, onError reaches onException,
 * and onDataReceived reaches onComplete.
 */
package com.mideto.base.http.callback;

/**
 * Events of a download to a file (FileDownloadHandler); onComplete comes once the file is whole.
 */
public class ProgressListener extends RequestChain {
    @Override
    public void onStart() {
        ajaxStart();
    }

    public void ajaxStart() {
    }

    @Override
    public void onFinish() {
        // Overriding onFinish cuts the parent's step to onComplete, so here onComplete comes only
        // from onDataReceived.
        ajaxEnd();
    }

    public void ajaxEnd() {
    }

    public void onDownloadStart() {
    }

    public void onProgress(long total, long current) {
    }

    public void onDataReceived() {
        onComplete();
    }

    @Override
    public void onFailure(int code, String message) {
        onException(code, message);
    }

    public void onException(int code, String message) {
    }
}
