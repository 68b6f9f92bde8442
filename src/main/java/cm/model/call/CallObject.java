/*
 * Describes one side of a call as a kind string plus a list of per-account entries, since one
 * party may hold several accounts at once. The nested deserializer accepts "info" either as a
 * single JSON object or as an array and turns both forms into a list, so readers such as OneCall
 * can index the first entry the same way.
 */
package cm.model.call;

import com.mideto.base.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 通话对象
 */
public class CallObject {
    private String kind;//用户角色 sip、ulink
    private List<CallObjectInfo> info;//单个用户信息。info数组：表示一方的用户信息（这里可以是多个账号同时)

    public CallObject(){}

    public CallObject(String kind, List<CallObjectInfo> info) {
        this.kind = kind;
        this.info = info;
    }

    public List<CallObjectInfo> getInfo() {
        return info;
    }

    public String getKind() {
        return kind;
    }

    public void setInfo(List<CallObjectInfo> info) {
        this.info = info;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public static class CallObjectDeserializer implements JsonDeserializer<CallObject> {
        @Override
        public CallObject deserialize(JsonElement json, Type typeOfT,
                    JsonDeserializationContext context) {
            AppLogger.debug("CallObjectDeserializer", "deserialize: " + json.toString());
            CallObject callObject = new CallObject();
            JsonObject jsonObject = json.getAsJsonObject();
            // A missing or JSON-null kind leaves kind null, which the OneCall helpers treat as
            // neither "sip" nor "ulink".
            if (jsonObject.has("kind")) {
                JsonElement kind = jsonObject.get("kind");
                if (!kind.isJsonNull()) {
                    callObject.setKind(kind.getAsString());
                }
            }
            if (jsonObject.has("info")) {
                JsonElement info = jsonObject.get("info");
                // A lone object becomes a one-element list; for example
                // {"kind":"sip","info":{"id":"a"}} gives info of size 1 whose entry has id "a".
                if (info.isJsonObject()) {
                    JsonObject jsonObjectInfo = info.getAsJsonObject();
                    CallObjectInfo callObjectInfo = new Gson().fromJson(jsonObjectInfo, 
                        CallObjectInfo.class);
                    List<CallObjectInfo> callObjectInfoList = new ArrayList<>();
                    callObjectInfoList.add(callObjectInfo);
                    callObject.setInfo(callObjectInfoList);
                } else if (info.isJsonArray()) {
                    JsonArray jsonObjectInfo = info.getAsJsonArray();
                    List<CallObjectInfo> callObjectInfoList = new Gson().fromJson(jsonObjectInfo, 
                        new TypeToken<ArrayList<CallObjectInfo>>(){}.getType());
                    callObject.setInfo(callObjectInfoList);
                }
            }
            return callObject;
        }
    }
}
