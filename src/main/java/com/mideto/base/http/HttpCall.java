package com.mideto.base.http;

import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.exception.AsyncHttpException;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.request.BaseRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends one prepared request. The callback's events reach the looper of the thread that sends it
 * (the main thread when that thread has none): start, then the answer or the error, then finish.
 */
public class HttpCall {
    private final BaseRequest request;

    public HttpCall(BaseRequest request) {
        this.request = request;
    }

    private OkHttpClient client() {
        HttpClient client = request.getClient();
        return (client != null ? client : HttpClient.getInstance()).okHttpClient();
    }

    public void enqueue(RequestChain callback) {
        final ResponseHandler handler = request.createHandler(callback);
        handler.setUseHandler(true);
        AsyncHttpException error = request.getError();
        if (error != null) {
            handler.sendError(error.getErrorCode(), error);
            handler.sendFinish();
            return;
        }
        handler.sendStart();
        client().newCall(request.buildRequest(callback)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendError(AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode(), e);
                handler.sendFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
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
        if (request.getError() != null) throw request.getError();
        return client().newCall(request.buildRequest(null)).execute();
    }
}
