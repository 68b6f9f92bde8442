/*
 * Wraps an output stream and writes protocol messages to it, flushing after each one.
 */
package io.rong.push.core;

import java.io.IOException;
import java.io.OutputStream;

public class PushWriter {
    private final OutputStream out;

    public PushWriter(OutputStream out) {
        this.out = out;
    }

    public void close() throws IOException {
        out.close();
    }

    public void write(PushProtocalStack.Message msg) throws IOException {
        msg.write(out);
        // The flush pushes each message out at once instead of leaving it buffered.
        out.flush();
    }
}
