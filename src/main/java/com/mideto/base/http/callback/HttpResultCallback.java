/*
 * Maps the text-answer events onto upload names: onStart reaches onUploadStart, onString ends in
 * onUploadSuccess, onError in onFail and onFinish in onUploadComplete, each through the chain of
 * its parent classes.
 */
package com.mideto.base.http.callback;

/**
 * Text answer of an upload, with the upload's names for its events.
 */
public class HttpResultCallback extends StringListener {
    @Override
    public void onStart() {
        onUploadStart();
    }

    public void onUploadStart() {
    }

    @Override
    public void onResponse(String content) {
        onUploadSuccess(content);
    }

    public void onUploadSuccess(String content) {
    }

    @Override
    public void onFailed(int code, String message) {
        onFail(code, message);
    }

    public void onFail(int code, String message) {
    }

    @Override
    public void onComplete() {
        onUploadComplete();
    }

    public void onUploadComplete() {
    }
}
