/*
 * Turns an okhttp Response into listener callbacks through typed Messages. Callers use
 * handleResponse, sendStart, sendFinish and the other send methods; each builds a Message, and
 * postMessage either queues it on an Android Handler or, by default, dispatches it at once on the
 * calling thread. dispatchMessage maps each code to a handle method, which subclasses override to
 * convert bytes or to add codes of their own. The canceled and finished flags are volatile, so a
 * write on one thread is seen by the dispatching thread.
 */
package com.mideto.base.http.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mideto.base.http.callback.RequestChain;
import com.mideto.base.http.exception.AsyncHttpException;
import com.mideto.base.http.exception.AsyncHttpExceptionCode;
import com.mideto.base.http.log.HttpLogger;
import com.mideto.base.http.model.ErrorMsg;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Headers;

/**
 * <pre>
 *     desc   : http回调处理基类，子类实现回调方法；
              callback回调开始，成功，错误，完成，取消等状态；
              子类需要实现的方法已添加注视
 * </pre>
 */
public class ResponseHandler {

    private static final String LOG_TAG = "c";

    protected static final int MSG_SUCCESS = 0; //成功状态
    protected static final int MSG_FAILURE = 1; //失败状态
    protected static final int MSG_START = 2; //开始状态
    protected static final int MSG_FINISH = 3; //完成状态
    protected static final int MSG_CANCAL = 4;//取消状态

    /**
     * Defaults to false, so unless setUseHandler(true) is called every callback runs synchronously
     * on whichever thread posted it.
     */
    private boolean useHandler = false;//标记消息发送到主线程

    protected RequestChain listener = null;

    private Handler handler = null;

    /** Set by cancel(): an answer or error not yet handed on reaches the listener as onCancel. */
    private volatile boolean canceled = false;
    /** Set once onFinish has been handed on. */
    private volatile boolean finished = false;

    public ResponseHandler(RequestChain callback){
        listener = callback;
        // 构建handler对象
        if (Looper.myLooper() != null){
            handler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ResponseHandler.this.dispatchMessage(msg);
                }
            };
        }else{
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    ResponseHandler.this.dispatchMessage(msg);
                }
            };
        }
    }

    protected void dispatchMessage(Message msg) {
        // After cancel(), both success and failure are turned into a cancel callback; start,
        // finish and custom messages pass through unchanged.
        int what = canceled && (msg.what == MSG_SUCCESS || msg.what == MSG_FAILURE) ? MSG_CANCAL : msg.what;
        switch (what) {
            case MSG_SUCCESS:
                Object[] response = (Object[]) msg.obj;
                handleSuccess((Headers) response[0], (byte[]) response[1]);
                break;
            case MSG_FAILURE:
                Object[] error = (Object[]) msg.obj;
                handleError((Integer) error[0],(Throwable) error[1]);
                break;
            case MSG_START:
                handleStart();
                break;
            case MSG_FINISH:
                // Set before handleFinish so isFinished already reads true during the listener's
                // onFinish.
                finished = true;
                handleFinish();
                break;
            case MSG_CANCAL:
                handleCancel();
                break;
            default:
                // Codes other than the five above go to subclasses, such as the download start and
                // progress codes.
                handleCustomMessage(msg);
                break;
        }
    }

    /**
     * 自定义消息处理，处理子类扩展的消息
     *
     * @param msg
     */
    protected void handleCustomMessage(Message msg) {

    }

    /**
     * 处理返回错误信息
     *
     * @param t
     */
    protected void handleError(int errorType, Throwable t) {
        handleFailure(errorType,t);
    }

    /**
     * 处理请求取消状态
     */
    protected void handleCancel() {
        if (listener != null){
            listener.onCancel();
        }
    }

    /**
     * 处理请求成功返回的bytes数组
     *
     * @param bytes
     */
    protected void handleBytes(byte[] bytes) {
        if (listener != null) {
            listener.onBytes(bytes);
        }
    }

    /**
     * 请求结束后的回调状态
     */
    protected void handleFinish() {
        if (listener != null){
            listener.onFinish();
        }
    }

    /**
     * 处理返回错误
     */
    protected void handleFailure(int errorCode,Throwable t) {
        String eMsg = t.getMessage();
        HttpLogger.error(LOG_TAG,"错误信息:" + eMsg + "[" + errorCode + "]");
        if (listener != null && !isCanceledError(eMsg)) {
            listener.onError(errorCode, ErrorMsg.of(errorCode, eMsg));
        }
    }

    protected boolean isCanceledError(String eMsg) {
        // Exact, case-sensitive match on two message texts; any other message counts as a real
        // error and reaches onError.
        if ("Canceled".equals(eMsg) || "Socket closed".equals(eMsg)) {
            return true;
        }
        return false;
    }

    /**
     * 处理请求返回的Response
     *
     * @param response
     */
    public void handleResponse(Response response) {
        // Answers outside the 2xx range become a failure carrying the HTTP reason phrase and never
        // reach handleBody.
        if (!response.isSuccessful()) {
            sendError(AsyncHttpExceptionCode.httpResponseException.getErrorCode(),new AsyncHttpException(response.message()));
            return;
        }

        handleBody(response);
    }

    /**
     * 处理请求成功返回的数据
     *
     * @param response
     */
    protected void handleBody(Response response) {
        try{
            // The whole body is read into memory before the response is closed; the headers are
            // kept so the success message can still carry them after close.
            byte[] bytes = response.body().bytes();
            Headers responseInfo = response.headers();
            response.close();
            sendSuccess(responseInfo,bytes);
        }catch (IOException e) {
            sendError(AsyncHttpExceptionCode.httpResponseException.getErrorCode(),e);
        }
    }

    /**
     * 处理请求未开始状态的回调，在i请求被调度之前被进行回调
     */
    protected void handleStart() {
        if (listener != null){
            listener.onStart();
        }
    }

    /**
     * 处理请求成功的回调
     */
    protected void handleSuccess(Headers responseInfo,byte[] bytes) {
        if (listener != null) {
            // request成功回调
            listener.onResponse(responseInfo.toMultimap());
        }
        //请求成功，也父类进行数据的转换处理
        handleBytes(bytes);
    }

    /**
     * 创建use sendMessage创建message
     *
     * @param what
     * @param obj
     * @return
     */
    protected Message obtainMessage(int what, Object obj) {
        Message msg = null;
        if (handler != null) {
            msg = this.handler.obtainMessage(what, obj);
        } else {
            msg = Message.obtain();
            msg.what = what;
            msg.obj = obj;
        }
        return msg;
    }

    public void sendError(int errorType, Throwable t) {
        postMessage(obtainMessage(MSG_FAILURE, new Object[]{errorType,t}));
    }

    public void sendFinish() {
        postMessage(obtainMessage(MSG_FINISH, null));
    }

    protected void postMessage(Message msg) {
        // Queuing needs both a handler and the flag; otherwise the message is dispatched now, on
        // the caller's thread.
        if (handler != null && useHandler) {
            handler.sendMessage(msg);
        } else {
            dispatchMessage(msg);
        }
    }

    public void sendStart() {
        postMessage(obtainMessage(MSG_START, null));
    }

    public void sendSuccess(Headers responseInfo,byte[] bytes) {
        postMessage(obtainMessage(MSG_SUCCESS, new Object[]{responseInfo,bytes }));
    }

    public void sendCancel() {
        postMessage(obtainMessage(MSG_CANCAL, null));
    }

    /** The request is cancelled: its answer, even one already received, is not handed on. */
    public void cancel() {
        // Only sets the flag; nothing is sent, so onCancel appears when a later success or failure
        // message is dispatched or sendCancel is called.
        canceled = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setUseHandler(boolean useHandler) {
        this.useHandler = useHandler;
    }
}
