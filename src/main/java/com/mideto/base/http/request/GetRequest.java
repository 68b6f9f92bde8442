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
 * GET with no body. Its parser, class and type use the suffix-2 fields and setters.
 */
public class GetRequest extends BaseRequest {


    private ResponseParser parser2 = null;


    private Class responseClass2 = null;

    private Type responseType2;


    public GetRequest(GetRequestConfig requestConfig) {
        super(requestConfig);
    }


    public void setResponseClass2(Class responseClass) {
        this.responseClass2 = responseClass;
    }


    public void setParser2(ResponseParser parser) {
        this.parser2 = parser;
    }

    public void setResponseType2(Type responseType2) {
        this.responseType2 = responseType2;
    }

    @Override
    public Request buildRequest(RequestChain requestChain) {
        return this.builder
                .get()
                .build();

    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // responseClass2 takes precedence over responseType2. If neither is set, the handler
        // receives a null type.
        if(this.responseClass2!=null) return  new ParsedResponseHandler(this.responseClass2,this.parser2,requestChain);
        return new ParsedResponseHandler(this.responseType2,this.parser2,requestChain);
    }




    /**
     * prepare() fills the URL, tag and headers on the builder. An empty URL is recorded in
     * getError() and is not thrown.
     */
    public HttpCall newCall() {
        prepare();
        return new HttpCall(this);
    }


}
