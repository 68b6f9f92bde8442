/*
 * Builds a GET with no body on the builder that BaseRequest.prepare filled, and hands the response
 * to a ParsedResponseHandler set up with a target class or type and an optional parser.
 */
package com.mideto.base.http.request;

import java.lang.reflect.Type;

import okhttp3.Request;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.GetRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;

/**
 * GET with no body. Its response is parsed into responseClass, or into responseType otherwise.
 */
public class GetRequest extends BaseRequest {


    /**
     * Passed to the handler unchanged, including when null.
     */
    private ResponseParser parser = null;


    private Class responseClass = null;

    private Type responseType;


    public GetRequest(GetRequestConfig requestConfig) {
        super(requestConfig);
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
        // Only the method is set here; url, tag and headers must already be on the builder from
        // prepare, or build() fails.
        return this.builder
                .get()
                .build();

    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // responseClass takes precedence over responseType. If neither is set, the handler
        // receives a null type.
        if(this.responseClass!=null) return  new ParsedResponseHandler(this.responseClass,this.parser,requestChain);
        return new ParsedResponseHandler(this.responseType,this.parser,requestChain);
    }




    public HttpCall newCall() {
        // prepare runs first so the builder holds the url before the call object exists.
        prepare();
        return new HttpCall(this);
    }


}
