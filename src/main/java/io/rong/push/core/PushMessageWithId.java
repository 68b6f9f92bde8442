/*
 * Base for messages whose body holds a 16-bit id as two bytes, high byte first. Subclasses call
 * these methods at the point where the id sits in their body.
 */
package io.rong.push.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PushMessageWithId extends PushProtocalStack.Message {
    private int id;

    public PushMessageWithId(Header header) {
        super(header);
    }

    @Override
    protected void readBody(InputStream is, int length) throws IOException {
        int mid = is.read();
        int low = is.read();

        // For example, the bytes 0x01 and 0x2C give 300.
        setId((mid * 0x100) + low);
    }

    @Override
    protected void writeBody(OutputStream os) throws IOException {
        int msgId = getId();
        // Only the low 16 bits of the id are written.
        int mid = (msgId & 0xFF00) >> 8;
        int low = (msgId & 0x00FF);

        os.write(mid);
        os.write(low);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
