/*
 * Sends a JSON-typed body with the HTTP PATCH method. The body is turned into text with the
 * optional Serializer or with toString(), and the response is parsed through a
 * ParsedResponseHandler.
 */
package com.mideto.base.http.request;

import java.lang.reflect.Type;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.JsonPostRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;
import com.mideto.base.http.j.Serializer;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * JSON request whose body may be converted by a Serializer. Its response is parsed into
 * responseClass, or into responseType otherwise.
 */
public class JsonPostRequest extends BaseRequest {


    private Object body = null;


    /**
     * Optional, and consulted only when a body is present.
     */
    private Serializer serializer = null;

    private ResponseParser parser = null;


    private Class responseClass = null;

    private Type responseType;

    public JsonPostRequest(JsonPostRequestConfig requestConfig) {
        super(requestConfig);

    }

    public Object getBody() {
        return body;
    }

    public Serializer getSerializer() {
        return serializer;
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

    public void setBody(Object body) {
        this.body = body;
    }


    public void setSerializer(Serializer serializer) {
        this.serializer = serializer;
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
        // With a serializer and a body, the serializer's string is sent. With a String body and no
        // serializer, that string is sent as is. With no body, an empty string is sent and the
        // serializer is not called.
        String body = "";
        if (this.getSerializer() != null && this.getBody() != null) {
            body = this.getSerializer().serialize(this.getBody());
        } else if (this.getBody() != null) {
            body = this.getBody().toString();
        }

        // Whatever text was chosen, the media type is fixed to application/json; charset=utf-8.
        return this.builder
                .patch(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // Checking the class first means responseType is used only when no responseClass was set;
        // a null parser is handed on unchanged.
        if(this.getResponseClass()!=null) return  new ParsedResponseHandler(this.getResponseClass(),this.getParser(),requestChain);
        return new ParsedResponseHandler(this.getResponseType(),this.getParser(),requestChain);
    }




    public HttpCall newCall() {

        // Builder setup has to happen before the call wraps this request.
        prepare();
        return new HttpCall(this);
    }


}
