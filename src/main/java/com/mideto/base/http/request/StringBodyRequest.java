/*
 * Posts a string body with a content type the caller chooses, filling in a default type and body
 * when they are unset. The response is parsed through a ParsedResponseHandler using the class,
 * type and parser held here.
 */
package com.mideto.base.http.request;

import java.lang.reflect.Type;

import com.mideto.base.http.ContentType;
import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.StringBodyRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends a raw string with a caller-chosen content type. Its response is parsed into
 * responseClass, or into responseType otherwise.
 */
public class StringBodyRequest extends BaseRequest {

    private String body = null;

    /**
     * A media type string such as application/json; buildRequest replaces null with the value of
     * ContentType.text.
     */
    private String contentType = null;


    private ResponseParser parser = null;


    private Class responseClass = null;

    private Type responseType;

    public StringBodyRequest(StringBodyRequestConfig requestConfig) {
        super(requestConfig);
    }


    public String getBody() {
        return body;
    }

    public String getContentType() {
        return contentType;
    }


    public Class getResponseClass() {
        return responseClass;
    }

    public ResponseParser getParser() {
        return parser;
    }

    public Type getResponseType() {
        return responseType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }


    public void setResponseClass(Class responseClass) {
        this.responseClass = responseClass;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    @Override
    public Request buildRequest(RequestChain requestChain) {
        // The defaults are written back through the setters, so after the first build
        // getContentType and getBody return the defaults instead of null.
        if (this.getContentType() == null) this.setContentType(ContentType.text.getValue());
        if (this.getBody() == null) this.setBody("");

        // The body string is sent with POST even when it is empty.
        return this.builder
                .post(RequestBody.create(MediaType.parse(this.getContentType()), this.getBody()))
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // A responseClass, when set, is used and responseType is ignored; otherwise responseType
        // is passed on, possibly null.
        if (this.getResponseClass() != null)
            return new ParsedResponseHandler(this.getResponseClass(), this.getParser(), requestChain);
        return new ParsedResponseHandler(this.getResponseType(), this.getParser(), requestChain);
    }


    public HttpCall newCall() {
        // prepare comes first so the builder has the url, tag and headers before HttpCall wraps
        // this request.
        prepare();
        return new HttpCall(this);
    }


}
