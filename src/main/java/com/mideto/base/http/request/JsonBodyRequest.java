/*
 * Sends an object as a JSON-typed body with the HTTP DELETE method, converting it with toString()
 * rather than a serializer. The response is parsed through a ParsedResponseHandler that uses
 * responseClass when set, else responseType.
 */
package com.mideto.base.http.request;

import java.lang.reflect.Type;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.JsonBodyRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JsonBodyRequest extends BaseRequest {


    /**
     * Any object; only its toString() value is sent.
     */
    private Object body = null;


    private ResponseParser parser = null;


    private Class responseClass = null;
    private Type responseType;
    public JsonBodyRequest(JsonBodyRequestConfig requestConfig) {
       super(requestConfig);
    }


    public Object getBody() {
        return body;
    }


    public void setBody(Object body) {
        this.body = body;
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
        // A null body becomes an empty string, so a body is still attached. For example, an
        // Integer 5 is sent as the text 5, while null sends zero bytes.
        String body = "";
        if(this.getBody()!=null) body = this.getBody().toString();
        return this.builder
                .delete(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // The class check comes first, so a responseType set alongside a responseClass is ignored.
        if(this.responseClass!=null) return  new ParsedResponseHandler(this.responseClass,this.parser,requestChain);
        return new ParsedResponseHandler(this.responseType,this.parser,requestChain);
    }



    public HttpCall newCall() {
        prepare();
        return new HttpCall(this);
    }


}
