/*
 * Models one chat message: live and sender ids, sender and recipient, recipient name and platform,
 * a sent flag, the server's message id and send time, a type string, a withdrawn flag, a TEXT or
 * IMAGE kind and an untyped body. Gson maps the JSON keys live_id and from_id onto liveId and
 * fromId through SerializedName. As a Parcelable, the Parcel constructor reads id first and then
 * the remaining fields in the same order writeToParcel writes them, with the two booleans stored
 * as single bytes.
 */
package ecm.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChatMessage implements Parcelable {
	/**
	 * Without this annotation Gson would look for the key "liveId"; with it, the JSON key
	 * "live_id" fills this field, and the same applies to "from_id" below.
	 */
	@SerializedName("live_id")
    private String liveId = "";
    @SerializedName("from_id")
    private String fromId = "";
    private String from = "";
    private String to = "";
	private String toName;
	private String toPlatform;
    private boolean send;
    private String serverMsgId;
	private long serverSendTime;

	private String type;
	private boolean withdraw;//是否是撤回的消息

	/**
	 * Kind of body, limited to the two constants of the enum declared below.
	 */
	private MessageType messageType;

	public enum MessageType{
		TEXT,
		IMAGE
	}

    /**
     * Declared as Object, so whatever a caller sets is held as-is; when Gson decodes a JSON object
     * into this field it produces a generic map rather than a typed class.
     */
    private Object msg;
    private int id;

    public String getFrom() {
        return from;
    }

    public String getFromId() {
        return fromId;
    }

    public int getId() {
        return id;
    }

    public String getLiveId() {
        return liveId;
    }

	public MessageType getMessageType() {
		return messageType;
	}

	public Object getMsg() {
        return msg;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }

	public long getServerSendTime() {
		return serverSendTime;
	}

	public String getTo() {
        return to;
    }

	public String getToName() {
		return toName;
	}

	public String getToPlatform() {
		return toPlatform;
	}

	public boolean isSend() {
        return send;
    }

	public String getType() {
		return type;
	}

	public boolean isWithdraw() {
		return withdraw;
	}

	public void setFrom(String from) {
        this.from = from;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

	public void setId(int id) {
        this.id = id;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

	public void setMessageType(MessageType messageType) {
		this.messageType = messageType;
	}

	public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public void setServerMsgId(String serverMsgId) {
        this.serverMsgId = serverMsgId;
    }

	public void setServerSendTime(long serverSendTime) {
		this.serverSendTime = serverSendTime;
	}

	public void setTo(String to) {
        this.to = to;
    }

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setToPlatform(String toPlatform) {
		this.toPlatform = toPlatform;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWithdraw(boolean withdraw) {
		this.withdraw = withdraw;
	}

	public ChatMessage() {
    }

    /**
     * The read order must mirror writeToParcel exactly, starting with the int id; any mismatch
     * shifts every later field.
     */
    protected ChatMessage(Parcel in) {
        id = in.readInt();
        liveId = in.readString();
        fromId = in.readString();
        from = in.readString();
        to = in.readString();
	    toName = in.readString();
		toPlatform = in.readString();
        // Booleans travel as one byte each: writeToParcel stores 1 or 0, and any nonzero byte
        // reads back as true.
        send = in.readByte() != 0;
        serverMsgId = in.readString();
	    serverSendTime = in.readLong();
		type = in.readString();
		withdraw = in.readByte() != 0;
	}

    /**
     * Android uses this to rebuild instances from a Parcel; newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(liveId);
        dest.writeString(fromId);
        dest.writeString(from);
        dest.writeString(to);
	    dest.writeString(toName);
		dest.writeString(toPlatform);
        dest.writeByte((byte) (send ? 1 : 0));
        dest.writeString(serverMsgId);
	    dest.writeLong(serverSendTime);
	    dest.writeString(type);
	    dest.writeByte((byte) (withdraw ? 1 : 0));
    }
}
