/*
 * Wraps an incoming event as a name plus a payload, and supplies a Gson deserializer that picks
 * the payload type from the JSON "event" field.
 */
package cm.model.call;

import com.mideto.base.log.AppLogger;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

public class CallEvent<T> {
    private String event;
    private T data;

    public CallEvent(){}

    public CallEvent(String event, T data) {
        this.event = event;
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public String getEvent() {
        return event;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public static class CallEventDeserializer implements JsonDeserializer<CallEvent<Object>> {
        @Override
        public CallEvent<Object> deserialize(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) {
            AppLogger.debug("CallObjectDeserializer", "deserialize: " + json.toString());
            CallEvent<Object> event = new CallEvent<>();
            JsonObject jsonObject = json.getAsJsonObject();
            // Without an "event" key the result is an empty event whose name and data are both
            // null.
            if (jsonObject.has("event")) {
                JsonElement jsonEvent = jsonObject.get("event");
                JsonElement jsonData = jsonObject.get("data");
                Object data;
                // For "call-event" the data is parsed into OneCall with a fresh Gson, so adapters
                // registered on the outer Gson do not apply inside it; for "owt-message" the raw
                // JsonObject is kept as is.
                if ("call-event".equals(jsonEvent.getAsString())) {
                    data = new Gson().fromJson(jsonData, OneCall.class);
                } else if ("owt-message".equals(jsonEvent.getAsString())) {
                    data = jsonData.getAsJsonObject();
                } else {
                    // Any other event name returns the event with data left null.
                    return event;
                }
                event.setData(data);
            }
            return event;
        }
    }

}
