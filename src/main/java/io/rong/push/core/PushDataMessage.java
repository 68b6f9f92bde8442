/*
 * Data message with this body layout: an 8-byte timestamp, then topic and sender strings in
 * modified UTF-8 with 2-byte length prefixes, then the 2-byte id from PushMessageWithId, then raw
 * payload bytes that fill the rest. readBody and writeBody keep this order, and getBodyLength adds
 * up the same parts.
 */
package io.rong.push.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PushDataMessage extends PushMessageWithId {
    private long timestamp;
    private String topic;
    private String sender;
    private byte[] payload;

    public PushDataMessage(Header header) {
        super(header);
    }

    @Override
    protected int getBodyLength() {
        return 8
                + PushUtf8Codec.encode(topic).length
                + PushUtf8Codec.encode(sender).length
                + 2
                + payload.length;
    }

    @Override
    protected void readBody(InputStream is, int length) throws IOException {
        DataInputStream in = new DataInputStream(is);
        timestamp = in.readLong();
        topic = in.readUTF();
        sender = in.readUTF();

        // pos counts the bytes read so far; each encoded string already includes its 2-byte
        // prefix.
        int pos =
                8
                        + PushUtf8Codec.encode(topic).length
                        + PushUtf8Codec.encode(sender).length;

        super.readBody(is, length);

        // The extra 2 is the id. For example, a length of 30 with topic "a" (3 bytes) and sender
        // "bc" (4 bytes) gives pos 15 and a 13-byte payload.
        int payloadLength = length - (pos + 2);
        if (payloadLength < 0) {
            throw new IOException("error msgLength. msgLength:" + length + " pos:" + (pos + 2));
        }
        payload = new byte[payloadLength];
        in.readFully(payload);
    }

    @Override
    protected void writeBody(OutputStream os) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        out.writeLong(timestamp);
        out.writeUTF(topic);
        out.writeUTF(sender);
        out.flush();

        super.writeBody(os);
        out.write(payload);
        out.flush();
    }
}
