/*
 * Decodes successful response bytes as UTF-8 text and hands the text to a StringListener; the raw
 * bytes still reach onBytes first through the base handler, and subclasses override handleString
 * to parse the text instead.
 */
package com.mideto.base.http.handler;

import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.callback.StringListener;
import com.mideto.base.http.log.HttpLogger;

import java.io.UnsupportedEncodingException;

/**
 * <pre>
 *     desc   : 返回数据为String类型，请求结束回调返回数据，子类实现onsccess方法回调即可
 * </pre>
 */
public class StringResponseHandler extends ResponseHandler {
    private final String TAG = StringResponseHandler.class.getSimpleName();

    public StringResponseHandler(RequestChain callback) {
        super(callback);
    }

    @Override
    protected void handleBytes(byte[] bytes) {
        super.handleBytes(bytes);
        try {
            // Null bytes give null text rather than an exception; UTF-8 is a charset every Java
            // platform must support, so the catch is not reached in practice.
            handleString((bytes == null) ? null : new String(bytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            HttpLogger.error(TAG,"不支持该编码");
        }
    }

    protected void handleString(String content) {
        HttpLogger.debug(TAG,content);
        if (listener != null && listener instanceof StringListener) {
            ((StringListener) listener).onString(content);
        }else{
            // Any other listener type only gets this warning logged, and the text is dropped.
            HttpLogger.warn(TAG,"回调类型错误！");
        }
    }
}
