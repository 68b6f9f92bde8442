/*
 * Sends a body with the HTTP POST method. A caller-built okhttp RequestBody is posted as it is.
 * Any other body is turned into text through the Serializer or toString() and posted as
 * application/json. The response is parsed by a ParsedResponseHandler.
 */
package com.mideto.base.http.request;

import java.lang.reflect.Type;

import com.mideto.base.http.HttpCall;
import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.config.JsonPutRequestConfig;
import com.mideto.base.http.handler.ParsedResponseHandler;
import com.mideto.base.http.handler.ResponseHandler;
import com.mideto.base.http.j.ResponseParser;
import com.mideto.base.http.j.Serializer;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * JSON request with an optional Serializer. Its response is parsed into responseClass, or into
 * responseType otherwise.
 */
public class JsonPutRequest extends BaseRequest {

    /**
     * May be an okhttp RequestBody, which skips serialization and keeps its own content type, or
     * any object to be converted to text.
     */
    private Object body = null;


    private Serializer serializer = null;

    private ResponseParser parser = null;


    private Class responseClass = null;

    private Type responseType;

    public JsonPutRequest(JsonPutRequestConfig requestConfig) {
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
        // The instanceof test runs before the serializer check, so a serializer set alongside a
        // RequestBody body is never used. instanceof is false for null, so a null body falls
        // through to the empty-string case.
        if (this.getBody() instanceof RequestBody) return this.builder.post((RequestBody) this.getBody()).build();
        // Without a RequestBody, a serializer and a body give the serializer's text, a body alone
        // gives toString(), and null gives an empty JSON-typed body.
        String body = "";
        if (this.getSerializer() != null && this.getBody() != null) {
            body = this.getSerializer().serialize(this.getBody());
        } else if (this.getBody() != null) {
            body = this.getBody().toString();
        }

        return this.builder
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // responseClass wins over responseType. If neither is set, the handler receives a null
        // type.
        if(this.getResponseClass()!=null) return  new ParsedResponseHandler(this.getResponseClass(),this.getParser(),requestChain);
        return new ParsedResponseHandler(this.getResponseType(),this.getParser(),requestChain);
    }




    public HttpCall newCall() {
        // prepare fills url, tag and headers before HttpCall is created.
        prepare();
        return new HttpCall(this);
    }


}
