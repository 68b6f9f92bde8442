/*
 * Turns a successful response's text into an object with a ResponseParser and hands it to a
 * ResultCallback. One constructor parses into a Class, the other into a reflective Type; a
 * listener that is not a ResultCallback falls back to the plain string handling of the superclass.
 */
package com.mideto.base.http.handler;

import android.text.TextUtils;

import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.callback.ResultCallback;
import com.mideto.base.http.log.HttpLogger;
import com.mideto.base.http.j.ResponseParser;

import java.lang.reflect.Type;

/**
 * <pre>
 *     desc   : 将返回的String数据解析为对象，解析成功后回调onSuccess
 * </pre>
 */
public class ParsedResponseHandler extends StringResponseHandler {

    private final String TAG = ParsedResponseHandler.class.getSimpleName();

    private Class responseClass = null;
    private Type responseType;
    private ResponseParser parser = null;

    public ParsedResponseHandler(Class responseClass, ResponseParser parser, RequestChain listener) {
        super(listener);
        this.responseClass = responseClass;
        this.parser = parser;
    }

    public ParsedResponseHandler(Type responseType, ResponseParser parser, RequestChain listener) {
        super(listener);
        this.responseType = responseType;
        this.parser = parser;
    }

    @Override
    protected void handleString(String content) {
        Object obj = null;
        if (listener == null || !(listener instanceof ResultCallback)){
            super.handleString(content);
            return;
        }

        HttpLogger.debug(TAG,content);
        // With empty content or no parser this block is skipped and onSuccess receives null.
        if (!TextUtils.isEmpty(content) && parser != null) {
            // responseClass takes precedence when set; the Type constructor leaves it null, so
            // parseType is used.
            if (responseClass != null){
                obj = parser.parse(content, responseClass);
            }else {
                obj = parser.parseType(content, responseType);
            }
            if (!parser.isValid(obj)) {
                // An invalid result becomes onError with the parser's code and message, unless
                // that message is a cancellation text, in which case nothing at all is reported.
                if (!isCanceledError(parser.getMessage())) {
                    listener.onError(parser.getErrorCode(), parser.getMessage());
                }
                return;
            }
        }
        ((ResultCallback) listener).onSuccess(obj);
    }
}
