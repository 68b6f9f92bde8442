/*
 * Sorts each call-signaling message by its action and code, appends it to a history list and
 * reports the outcome to one CallListener. Whether the call is outgoing is fixed by the first
 * message handled and stamped on every later one. A 60-second countdown on the main thread starts
 * when the remote side rings. It is cleared by final responses to the call and by call endings. If
 * it fires, it reports a failure against the newest recorded message.
 */
package sip.rtc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cm.model.call.OneCall;

import com.mideto.base.AppContextHolder;
import com.mideto.base.log.AppLogger;

import app.callback.CallListener;
import com.alvoria.phone.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//呼叫流程处理
public class CallPipeline {

    /**
     * Every handled message is appended in arrival order; the timeout reads the last entry, which
     * exists because the timer is only armed after an add. The no-arg constructor leaves this list
     * and the listener null, so handleCall needs the listener constructor.
     */
    private List<OneCall> calls;
    /**
     * Set only from the first message and never reset, so all later messages of this pipeline
     * inherit the same direction.
     */
    private boolean  outgoing;
    private String callId;//填入通话id
    private long duration;
    private Date startTime;
    private CallListener listener;

    /**
     * Created lazily on the main looper, so the timeout runnable and its listener callback run on
     * the main thread.
     */
    private Handler timeoutHandler; // 呼叫超时计时器
    public CallPipeline(){}

    public CallPipeline(CallListener listener) {
        calls = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * 开启呼叫超时计时器，超过60秒未有应答则呼叫失败
     */
    private void startCallTimeout() {
        // Only the first arm allocates the handler; later arms clear what is pending first, so a
        // repeated ringing response restarts the full 60 s rather than adding a second timer.
        if (timeoutHandler == null) {
            timeoutHandler = new Handler(Looper.getMainLooper());
        } else {
            // 移除之前可能存在的超时任务，确保不会累积多个计时器
            timeoutHandler.removeCallbacksAndMessages(null);
        }

        // 设置60秒后执行的超时任务
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLogger.debug("CMServer-CallPipeline", "呼叫超时");
                // Both outcomes use code 513 and the latest message; only the text differs, chosen
                // by whether a network is available when the timer fires.
                if (NetworkUtils.isNetworkAvailable(AppContextHolder.getContext())) {
                    // 检查通过，认为对方无人接听
                    listener.onCallFailed(513, "无人接听", calls.get(calls.size() - 1));
                } else {
                    // 检查未通过，认为网络未连接
                    listener.onCallFailed(513, "网络未连接", calls.get(calls.size() - 1));
                }
            }
        }, 60 * 1000); // 60秒后超时

        AppLogger.debug("CMServer-CallPipeline", "开启呼叫超时计时器，倒计时：" + 60 * 1000 + "ms");
    }

    public List<OneCall> getCalls() {
        return calls;
    }

    public void handleCall(OneCall call){
        // Example: if the first message has action "calling", outgoing becomes true; if it is
        // "callin", outgoing stays false for the rest of the call.
        if (calls.isEmpty() && (TextUtils.equals("call", call.getAction()) || TextUtils.equals("calling", call.getAction()))){
            outgoing = true;
        }
        call.setOutgoingCall(outgoing);
        calls.add(call);
        switch (call.getAction()){
            case "call_resp"://呼叫应答
                if (call.getCode()==180){//振铃
                    startCallTimeout();
                    listener.onCallRinging(call);
                    return;
                }
                if (call.getCode()==301 || call.getCode()==302){//重定向
                    stopCallTimeout();
                    listener.onCallRefused(call);
                    return;
                }
                if (call.getCode()==200){//请求成功
                    stopCallTimeout();
                    listener.onCallAnswered(call);
                    return;
                }
                if (call.getCode()==404){//会议号码不存在
                    stopCallTimeout();
                    listener.onCallFailed(404, "会议号码不存在", call);
                    return;
                }
                if (call.getCode()==480){//会议号码不可达
                    stopCallTimeout();
                    listener.onCallFailed(480, "会议号码不可达", call);
                    return;
                }
                // Any other response code, such as 100, is recorded but changes no timer and
                // notifies no one.
                return;
            case "bye":
                stopCallTimeout();
                // Starts as an empty object so optString yields an empty string when the message
                // is not a Map.
                JSONObject infos = new JSONObject();
                //错误结果
                if (call.getMessage() instanceof Map){
                    infos = new JSONObject((Map) call.getMessage()).optJSONObject("info");
                }

                String message;
                // Example: a bye with code 511 reports the "caller" text from info, 522 reports
                // the "called" text, and code 0 is treated as a normal end.
                if (call.getCode() == 511 || call.getCode() == 521){
                    //主叫
                    message = infos.optString("caller");
                } else if (call.getCode() == 512 || call.getCode() == 522 || call.getCode() == 531){
                    //被叫
                    message = infos.optString("called");
                } else {
                    listener.onCallEnded(call);
                    return;
                }
                listener.onCallFailed(call.getCode(), message, call);
                return;
            case "calling":
                if (call.getCode()==200){//成功
                    // Example: a 200 whose called party kind is "unknow" is reported as a failure
                    // with code 200 instead of as placed.
                    if (TextUtils.equals("unknow", call.getCall().getCalled().getKind())){//被叫类型未知，按不在线处理
                        listener.onCallFailed(call.getCode(), "对方不在线", call);
                        return;
                    }
                    listener.onCallPlaced(call);
                    return;
                } else if (call.getCode()==505){
                    listener.onCallFailed(505, "对方不在线", call);
                    return;
                } else if (call.getCode()==504){
                    listener.onCallFailed(504, "对方不在线", call);
                    return;
                }
                listener.onCallFailed(call.getCode(), call.getMessage().toString(), call);
                return;
            case "byte_resp":
                stopCallTimeout();
                // Requires setStartTime to have been called earlier; the duration is in
                // milliseconds from that start to now.
                duration = new Date().getTime() - startTime.getTime();
                listener.onCallEnded(call);
                return;
            case "callin"://呼叫进来的
                // The conference check is made on both the data and the call payloads, since
                // either may carry the call type.
                if (call.getData()!=null && call.getData().getCalltype()!=null && "confrence".equals(call.getData().getCalltype().getCtype())){
                    AppLogger.warn("CMServer-CallPipeline", "收到群组通话呼叫，跳过不处理");
                    return;
                }
                if (call.getCall()!=null && call.getCall().getCalltype()!=null && "confrence".equals(call.getCall().getCalltype().getCtype())){
                    AppLogger.warn("CMServer-CallPipeline", "收到群组通话呼叫，跳过不处理");
                    return;
                }
                listener.onIncomingCall(call);
                return;
            default:
                return;
        }
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    /**
     * 停止呼叫超时计时器
     */
    public void stopCallTimeout() {
        // Does nothing if the timer was never armed; otherwise it drops every pending task on this
        // handler, not just the timeout.
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            AppLogger.debug("CMServer-CallPipeline", "停止呼叫超时计时器");
        }
    }
}
