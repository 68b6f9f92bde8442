/*
 * Holds a server acknowledgement: a result code, the id the server gave the message and the server
 * send time, each set and read through plain accessors with no checks.
 */
package ecm.model;

public class AckMessage {
    private int code;
    private String serverMsgId;
	private long serverSendTime;

    public int getCode() {
        return code;
    }

    public String getServerMsgId() {
        return serverMsgId;
    }

	public long getServerSendTime() {
		return serverSendTime;
	}

	public void setCode(int code) {
        this.code = code;
    }

    public void setServerMsgId(String serverMsgId) {
        this.serverMsgId = serverMsgId;
    }

	public void setServerSendTime(long serverSendTime) {
		this.serverSendTime = serverSendTime;
	}
}
