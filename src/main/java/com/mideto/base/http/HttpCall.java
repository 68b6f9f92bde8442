/*
 * Carries one BaseRequest through OkHttp. enqueue turns a build error or a tag clash into
 * immediate events. Otherwise it registers the call in the shared live list, sends it
 * asynchronously and routes the failure or the response to the request's ResponseHandler. The live
 * list, guarded by its own lock, is what lets cancel(tag) reach calls whose answer is still being
 * delivered; finished entries are dropped only on a later enqueue. The blocking execute() uses
 * neither the handler nor the live list.
 */
package com.mideto.base.http;

import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.exception.AsyncHttpException;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.request.BaseRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends one prepared request. The callback's events reach the looper of the thread that sends it
 * (the main thread when that thread has none): start, then the answer or the error, then finish.
 * A cancelled request (HttpClient.cancel(tag), or a newer request of its tag when it is
 * cancelable) gets onCancel in place of its answer or error, then finish.
 */
public class HttpCall {
    /** Requests sent with a callback and not yet finished, oldest first. */
    private static final List<HttpCall> live = new ArrayList<>();

    private final BaseRequest request;
    private String tag;
    private boolean cancelable, abortIfTagExist;
    private ResponseHandler handler;
    private Call call;

    public HttpCall(BaseRequest request) {
        this.request = request;
    }

    /**
     * The request's tag and how it meets others of that tag: a cancelable one gives way to a newer
     * one; with abortIfTagExist it is not sent while one of its tag is still on its way.
     */
    public HttpCall tagged(String tag, boolean cancelable, boolean abortIfTagExist) {
        this.tag = tag;
        this.cancelable = cancelable;
        this.abortIfTagExist = abortIfTagExist;
        return this;
    }

    /** Cancels the sent requests of this tag, also those whose answer is on its way to the callback. */
    static void cancel(String tag) {
        synchronized (live) {
            for (HttpCall c : live) {
                if (tag != null && tag.equals(c.tag)) c.cancel();
            }
        }
    }

    private void cancel() {
        // Only reached for entries in live, whose handler and call enqueue has already set. The
        // handler is cancelled before the OkHttp call.
        handler.cancel();
        call.cancel();
    }

    /** True while a request of this tag is queued or running. */
    private boolean onItsWay(String tag) {
        for (Call c : client().dispatcher().queuedCalls()) if (tag.equals(c.request().tag())) return true;
        for (Call c : client().dispatcher().runningCalls()) if (tag.equals(c.request().tag())) return true;
        return false;
    }

    private OkHttpClient client() {
        HttpClient client = request.getClient();
        return (client != null ? client : HttpClient.getInstance()).okHttpClient();
    }

    public void enqueue(RequestChain callback) {
        final ResponseHandler handler = request.createHandler(callback);
        handler.setUseHandler(true);
        AsyncHttpException error = request.getError();
        // A request that failed while being built is reported as an error and then finish, without
        // touching the network or the live list.
        if (error != null) {
            handler.sendError(error.getErrorCode(), error);
            handler.sendFinish();
            return;
        }
        // The check runs before this request's own call exists, so it cannot match itself.
        if (abortIfTagExist && tag != null && onItsWay(tag)) {
            handler.sendCancel();
            handler.sendFinish();
            return;
        }
        this.handler = handler;
        synchronized (live) {
            // One pass both prunes finished entries and cancels cancelable ones of the same tag: a
            // second request tagged "q" stops an earlier cancelable "q" request.
            for (Iterator<HttpCall> i = live.iterator(); i.hasNext(); ) {
                HttpCall c = i.next();
                if (c.handler.isFinished()) i.remove();
                else if (tag != null && tag.equals(c.tag) && c.cancelable) c.cancel();
            }
            // The call is created and added inside the lock, so a concurrent cancel(tag) sees
            // either no entry or one whose call is set.
            call = client().newCall(request.buildRequest(callback));
            live.add(this);
        }
        // Sent before the call is queued, ahead of any event the OkHttp thread can send.
        handler.sendStart();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendError(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(), e);
                handler.sendFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The response is closed in finally, even when handleResponse throws.
                    handler.handleResponse(response);
                } finally {
                    response.close();
                }
                handler.sendFinish();
            }
        });
    }

    /** Same as enqueue: the events reach the caller's looper. */
    public void execute(RequestChain callback) {
        enqueue(callback);
    }

    /** Sends the request on this thread and returns the answer, which the caller closes. */
    public Response execute() throws IOException {
        // Unlike enqueue, no tag rule, live entry or handler is involved, and a build error is
        // thrown directly.
        if (request.getError() != null) throw request.getError();
        return client().newCall(request.buildRequest(null)).execute();
    }
}
