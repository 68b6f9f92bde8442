/*
 * Holds the settings every concrete request shares and turns them into an okhttp Request.Builder.
 * Callers fill the fields through the setters. A subclass's newCall then runs prepare, which
 * writes url, tag and headers into the shared builder. The subclass adds the method and body in
 * buildRequest and picks a response handler in createHandler. A missing url is not thrown but
 * recorded, and can be read through getError.
 */
package com.mideto.base.http.request;

import android.net.Uri;
import android.text.TextUtils;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.HttpClient;
import com.mideto.base.http.HttpClient2;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.BaseRequestConfig;
import com.mideto.base.http.exception.AsyncHttpException;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.log.HttpLogger;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;

public abstract class BaseRequest  {


    /**
     * Construction time in nanoseconds, measured from HttpClient2.baseNanos; it is fixed in the
     * constructor and later becomes the default request id.
     */
    private long startNanos = 0;
    private  HttpClient client =  null;
    protected String url = null;
    protected boolean followRedirects = false;
    protected String requestId = null;
    protected Map<String,String> queryParams = null;
    protected Map<String,String> headers = null;
    protected Map<String,String> responseHeaders = null;
    protected String cacheKey = null;
    protected int retries = 0;
    protected int timeout = 0;
    protected int priority = 0;
    /**
     * Set only by prepare when url is empty, so callers read it through getError to learn the
     * request was never given a url.
     */
    private AsyncHttpException error = null;
    /**
     * Shared between prepare, which writes url, tag and headers, and the subclass's buildRequest,
     * which adds the method and body and then builds.
     */
    protected  Request.Builder builder = new Request.Builder();

    public long getStartNanos() {
        return startNanos;
    }


    public BaseRequest(BaseRequestConfig<?> requestConfig){
        this.startNanos =System.nanoTime() - HttpClient2.baseNanos;
    }


    public abstract Request buildRequest(RequestChain requestChain);


    public abstract ResponseHandler createHandler(RequestChain requestChain);


    /** Fills the builder (prepare) and wraps this request in a call. */
    public abstract HttpCall newCall();


    /**
     * Builds a new header set from the headers map in its iteration order and replaces the
     * builder's headers with it; a null map gives an empty set.
     */
    private void applyHeaders() {
        Headers.Builder headersBuilder = new Headers.Builder();
        if(this.headers!=null) {
            for (String header: this.headers.keySet()){
                if(header.equals("User-Agent"))  headersBuilder.removeAll(header);
                // headers that okhttp rejects are skipped
                try{
                    headersBuilder.add(header, this.headers.get(header));
                }catch (Exception e){

                }
            }
        }
        builder.headers(headersBuilder.build());
    }

    /**
     * Returns url unchanged when it or the map is null, or when the map is empty. Otherwise Uri
     * encodes each pair and appends it after any existing query: a url ending in ?a=1, with b
     * mapped to x y, ends in ?a=1&b=x%20y.
     */
    private String appendQueryParams(String url) {
        if (url != null && queryParams != null && !queryParams.isEmpty()) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (String key : queryParams.keySet()) {
                uriBuilder.appendQueryParameter(key, queryParams.get(key));
            }
            return uriBuilder.build().toString();
        }
        return url;
    }

    public HttpClient getClient() {
       return  this.client;
    }

    public AsyncHttpException getError() {
        return error;
    }

    public int getRetries() {
        return retries;
    }


    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getPriority() {
        return priority;
    }

   protected void prepare() {
        if (TextUtils.isEmpty(url)) {
           HttpLogger.error("AsyncHttpHelp","url不能为空");
           // Returning here leaves no url on the builder, so a later build() on it fails inside
           // okhttp.
           error = new AsyncHttpException(AsyncHttpExceptionCode.urlIsNull.getErrorCode(),"url不能为空");
           return;
        }
        // A caller-set id is kept; without one, a startNanos of 123456 gives the id 123456.
        if (TextUtils.isEmpty(requestId)) requestId = String.valueOf(startNanos);
        String urlResult = appendQueryParams(this.url);
        // The id becomes the okhttp tag, readable from the built Request.
        builder.url(urlResult).tag(requestId);
        applyHeaders();
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }


    public void setClient(HttpClient client) {
        this.client = client;
    }


    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setResponseHeaders(Map<String, String> responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setFollowRedirects(boolean followRedirects) {
        this.followRedirects = followRedirects;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setQueryParams(Map<String, String> queryParams) {
        this.queryParams = queryParams;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
