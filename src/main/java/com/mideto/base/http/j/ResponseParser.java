/*
 * Defines the contract for turning a JSON response string into a model of type M, either from a
 * Class or from a reflective Type. It also checks whether the parsed result is usable and exposes
 * an error code and message.
 */
package com.mideto.base.http.j;

import com.mideto.base.http.exception.AsyncHttpExceptionCode;

import java.lang.reflect.Type;

/**
 * 结果解析基类
 */
public abstract class ResponseParser<M> {
    // 错误代码
    private int errorCode = AsyncHttpExceptionCode.defaultExceptionCode.getErrorCode();
    // 错误信息
    private String message = "";

    /**
     * 检测对象有效性
     */
    public abstract boolean isValid(M data);

    /**
     * 解析实例类型
     */
    public abstract M parse(String jsonString, Class<M> clazz);

    /**
     * 解析泛型类型
     */
    public abstract M parseType(String jsonString, Type type);

    /**
     * Nothing in this class changes errorCode, so it returns the default exception code unless a
     * subclass sets it some other way.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
