/*
 * Represents one call message: an action, result code and message, a call id, a node, and two
 * CallData slots, call and data. The public caller and called accessors all read the call field,
 * pass the chosen CallObject to a private helper, and fall back to an empty string or empty list,
 * logging an error, when anything along the way is null. The helpers use the first info entry for
 * gateway, name and URI and every entry for ids, reading sip and ulink parties from different
 * fields. Two transient fields carry client-only state that Gson leaves out.
 */
package cm.model.call;

import android.text.TextUtils;

import com.mideto.base.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class OneCall {
    private static final String TAG = OneCall.class.getSimpleName();
    private String action;
    private Integer code;
    /**
     * Typed Object so any JSON value can land here, although the five-argument constructor takes a
     * String.
     */
    private Object message;
    private CallData call;
    private CMNode cmnode;
    private String callid;
    private CallData data;
    /**
     * 是否是自己呼出去的呼叫，此字段仅客户端使用，不参与序列化
     */
    private transient boolean outgoingCall;

    /**
     * Transient like outgoingCall, so Gson neither writes nor reads it.
     */
    private transient Params params;

    public OneCall(){}

    /**
     * Gives a new call a random UUID as its call id and stores the CallData in data, not in call,
     * so the caller and called getters still return empty values until setCall runs.
     */
    public OneCall(CallData data) {
        this.callid = UUID.randomUUID().toString();
        this.data = data;
    }

    public OneCall(String callid, String action, Integer code, String message, CallData data) {
        this.callid = callid;
        this.action = action;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Returns the first info entry's gateway name, which may itself be null; an empty string when
     * there is no entry.
     */
    private String getCallGateway(CallObject callObject) {
        if (callObject == null) {
            AppLogger.error(TAG, "callObject is NULL");
            return "";
        }
        if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
            return callObject.getInfo().get(0).getGw();
        }
        return "";
    }

    private String getCallGatewayId(CallObject callObject) {
        if (callObject == null) {
            AppLogger.error(TAG, "callObject is NULL");
            return "";
        }
        if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
            return callObject.getInfo().get(0).getGwid();
        }
        return "";
    }

    /**
     * Collects the id of every info entry in order, nulls included; for two entries with ids "a"
     * and "b" the result is ["a","b"].
     */
    private List<String> getCallId(CallObject callObject) {
        List<String> ids = new ArrayList<>();
        if (callObject == null) {
            AppLogger.error(TAG, "callObject is NULL");
            return ids;
        }
        if (callObject.getInfo() != null) {
            for (CallObjectInfo callObjectInfo : callObject.getInfo()) {
                ids.add(callObjectInfo.getId());
            }
        }
        return ids;
    }

    private String getCallName(CallObject callObject) {
        if (callObject == null) {
            AppLogger.error(TAG, "callObject is NULL");
            return "";
        }
        // Only "sip" and "ulink" are recognised; a sip party is named by the entry's callName, a
        // ulink party by its user details, and any other kind yields an empty string.
        if ("sip".equals(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                return callObject.getInfo().get(0).getCallName();
            }
        } else if ("ulink".equals(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                UserInfo userInfo = callObject.getInfo().get(0).getUserInfo();
                if (userInfo != null)
                    return userInfo.getName();
            }
        }
        return "";
    }

    private String getCallURI(CallObject callObject) {
        if (callObject == null) {
            AppLogger.error(TAG, "callObject is NULL");
            return "";
        }
        if ("sip".equals(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                // A sip URI falls back to the entry id when callURI is null or empty; for example
                // callURI "" with id "1001" returns "1001".
                boolean isEmpty = TextUtils.isEmpty(callObject.getInfo().get(0).getCallURI());
                CallObjectInfo callObjectInfo = callObject.getInfo().get(0);
                return isEmpty ? callObjectInfo.getId() : callObjectInfo.getCallURI();
            }
        } else if ("ulink".equals(callObject.getKind())) {
            if (callObject.getInfo() != null && callObject.getInfo().size() > 0) {
                UserInfo userInfo = callObject.getInfo().get(0).getUserInfo();
                if (userInfo != null)
                    return userInfo.getUri();
            }
        }
        return "";
    }

    public String getAction() {
        return action;
    }

    public CallData getCall() {
        return call;
    }

    public String getCalledGateway() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallGateway(call.getCalled());
    }

    public String getCalledGatewayId() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallGatewayId(call.getCalled());
    }

    public List<String> getCalledId() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return new ArrayList<String>();
        }
        return getCallId(call.getCalled());
    }

    public String getCalledName() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallName(call.getCalled());
    }

    public String getCalledUri() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallURI(call.getCalled());
    }

    public String getCallerGateway() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallGateway(call.getCaller());
    }

    public String getCallerGatewayId() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallGatewayId(call.getCaller());
    }

    public List<String> getCallerId() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return new ArrayList<String>();
        }
        return getCallId(call.getCaller());
    }

    public String getCallerName() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        } if (call.getParams() instanceof String) {
            String remoteName = (String) call.getParams();
            if (remoteName != null && !TextUtils.isEmpty(remoteName))
                return remoteName;
        }
        return getCallName(call.getCaller());
    }

    public String getCallerUri() {
        if (call == null) {
            AppLogger.error(TAG, "call is NULL");
            return "";
        }
        return getCallURI(call.getCaller());
    }

    public String getCallid() {
        return callid;
    }

    public CMNode getCmnode() {
        return cmnode;
    }

    public Integer getCode() {
        return code;
    }

    public CallData getData() {
        return data;
    }

    public Object getMessage() {
        return message;
    }

    public Params getParams() {
        return params;
    }

    /**
     * Set only through setOutgoingCall; a OneCall built by Gson reads false here because the field
     * is transient.
     */
    public boolean isOutgoingCall() {
        return outgoingCall;
    }

    /**
     * True when either party has kind "sip"; a missing call or missing parties count as not sip.
     */
    public boolean isSipCall() {
        if (call == null)
            return false;
        boolean isSipCaller = false;
        boolean isSipCalled = false;
        if (call.getCaller() != null)
            isSipCaller = "sip".equals(call.getCaller().getKind());
        if (call.getCalled() != null)
            isSipCalled = "sip".equals(call.getCalled().getKind());
        return isSipCaller || isSipCalled;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCall(CallData call) {
        this.call = call;
    }

    public void setCallid(String callid) {
        this.callid = callid;
    }

    public void setCmnode(CMNode cmnode) {
        this.cmnode = cmnode;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(CallData data) {
        this.data = data;
    }

    public void setMessage(Object message) {
        this.message = message;
    }

    public void setOutgoingCall(boolean outgoingCall) {
        this.outgoingCall = outgoingCall;
    }

    public void setParams(Params params) {
        this.params = params;
    }


}
