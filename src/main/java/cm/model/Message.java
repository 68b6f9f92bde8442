/*
 * Mutable holder that pairs an event name and message text with a callback for a string result.
 * MessageQueue carries these objects. Every field can be replaced after construction, and nothing
 * here rejects null.
 */
package cm.model;

import app.callback.ResultCallback;

public class Message {
    private String event;
    private String message;
    private ResultCallback<String> callback;

    public Message(String event, String message, ResultCallback<String> callback) {
        this.event = event;
        this.message = message;
        this.callback = callback;
    }

    public ResultCallback<String> getCallback() {
        return callback;
    }

    public String getEvent() {
        return event;
    }

    public String getMessage() {
        return message;
    }

    public void setCallback(ResultCallback<String> callback) {
        this.callback = callback;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
