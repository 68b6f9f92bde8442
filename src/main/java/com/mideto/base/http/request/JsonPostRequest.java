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
 * responseClass3, or into responseType3 otherwise.
 */
public class JsonPostRequest extends BaseRequest {


    private Object body = null;


    private Serializer serializer = null;

    private ResponseParser parser3 = null;


    private Class responseClass3 = null;

    private Type responseType3;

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
        return responseClass3;
    }

    public ResponseParser getParser() {
        return parser3;
    }

    public Type getResponseType() {
        return responseType3;
    }

    public void setBody2(Object body) {
        this.body = body;
    }


    public void setSerializer(Serializer serializer) {
        this.serializer = serializer;
    }


    public void setResponseClass3(Class responseClass) {
        this.responseClass3 = responseClass;
    }

    public void setParser3(ResponseParser parser) {
        this.parser3 = parser;
    }

    public void setResponseType3(Type responseType) {
        this.responseType3 = responseType;
    }


    @Override
    public Request buildRequest(RequestChain requestChain) {
        String body = "";
        // A serializer is used only together with a non-null body. Without a serializer the body's
        // toString() is sent. A null body sends an empty string, still marked as JSON.
        if (this.getSerializer() != null && this.getBody() != null) {
            body = this.getSerializer().serialize(this.getBody());
        } else if (this.getBody() != null) {
            body = this.getBody().toString();
        }

        return this.builder
                .patch(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body))
                .build();
    }

    @Override
    public ResponseHandler createHandler(RequestChain requestChain) {
        // The class takes precedence over the type. If neither is set, the handler receives a null
        // type.
        if(this.getResponseClass()!=null) return  new ParsedResponseHandler(this.getResponseClass(),this.getParser(),requestChain);
        return new ParsedResponseHandler(this.getResponseType(),this.getParser(),requestChain);
    }




    /**
     * prepare() must fill the shared builder before the call exists. An empty URL is recorded in
     * getError() and is not thrown.
     */
    public HttpCall newCall() {

        prepare();
        return new HttpCall(this);
    }


}
