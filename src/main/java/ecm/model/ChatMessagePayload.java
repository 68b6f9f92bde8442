/*
 * Describes the content of a chat message: a message type, text, a link, a thumbnail, a file name
 * and size, a type string and an untyped extra value. Gson maps the JSON keys "url" and "img" onto
 * uri and thumbnail. As a Parcelable, the Parcel constructor reads seven strings back in the order
 * writeToParcel writes them.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChatMessagePayload implements Parcelable {
    private String msgType;
    private String content;
    /**
     * The JSON key "url" fills this field; without the annotation Gson would expect "uri".
     */
    @SerializedName("url")
    private String uri;
    /**
     * The JSON key "img" fills this field; without the annotation Gson would expect "thumbnail".
     */
    @SerializedName("img")
    private String thumbnail;
    private String fileName;
    /**
     * Kept as a string exactly as received, with no parsing into a number.
     */
    private String size;
    private String type;
    private Object extra;

    public String getContent() {
        return content;
    }

    public Object getExtra() {
        return extra;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public ChatMessagePayload() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; reordering either side swaps
     * field values on the way back.
     */
    protected ChatMessagePayload(Parcel in) {
        msgType = in.readString();
        content = in.readString();
        uri = in.readString();
        thumbnail = in.readString();
        fileName = in.readString();
        size = in.readString();
        type = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<ChatMessagePayload> CREATOR = new Creator<ChatMessagePayload>() {
        @Override
        public ChatMessagePayload createFromParcel(Parcel in) {
            return new ChatMessagePayload(in);
        }

        @Override
        public ChatMessagePayload[] newArray(int size) {
            return new ChatMessagePayload[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgType);
        dest.writeString(content);
        dest.writeString(uri);
        dest.writeString(thumbnail);
        dest.writeString(fileName);
        dest.writeString(size);
        dest.writeString(type);
    }
}
