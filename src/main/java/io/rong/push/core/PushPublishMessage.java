/*
 * Publish message read from incoming bytes: a skipped 8-byte value, an int sequence, topic and
 * sender strings, the 2-byte id, then the payload. Writing emits only the id, and getBodyLength
 * reports zero.
 */
package io.rong.push.core;

import io.rong.common.rlog.RemoteLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PushPublishMessage extends PushMessageWithId {
    private int sequence;

    private String topic;
    private String sender;
    private byte[] payload;

    public PushPublishMessage(Header header) {
        super(header);
    }

    @Override
    protected int getBodyLength() {
        return 0;
    }

    @Override
    protected void readBody(InputStream is, int length) throws IOException {
        DataInputStream in = new DataInputStream(is);
        in.readLong();
        sequence = in.readInt();

        topic = in.readUTF();
        sender = in.readUTF();

        // 2 * 3 covers the 4-byte sequence and the 2-byte id. For example, length 40 with a 5-byte
        // topic and a 5-byte sender gives pos 24 and a 16-byte payload.
        int pos =
                2 * 3
                        + 8
                        + PushUtf8Codec.encode(topic).length
                        + PushUtf8Codec.encode(sender).length;

        super.readBody(is, length);

        if (length >= pos) {
            payload = new byte[length - pos];
            in.readFully(payload);
        } else {
            // A length that is too short is only logged, and payload stays null.
            RemoteLog.error("PushProtocal", "error msgLength. msgLength:" + length + "pos:" + pos);
        }
    }

    @Override
    protected void writeBody(OutputStream os) throws IOException {
        super.writeBody(os);
    }

    public String getPayloadText() {
        if (payload == null) {
            return null;
        }
        // The payload is decoded with readUTF, so it must itself begin with a 2-byte length.
        return PushUtf8Codec.decode(payload);
    }
}
