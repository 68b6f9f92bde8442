/*
 * Defines the frame types and the write path for push frames. A Message holds its Header, and
 * write emits the header byte, then the encoded body length, then the body from writeBody.
 * Subclasses supply getBodyLength and writeBody, which must agree on the byte count.
 */
package io.rong.push.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Frames of the push long connection: a fixed header (message type in the high nibble, then the
 * body length as a variable-length integer) followed by the body.
 */
public class PushProtocalStack {

    public abstract static class Message {
        public enum Type {
            CONNECT(1), CONNACK(2), PUBLISH(3), PUBACK(4), QUERY(5), QUERYACK(6), QUERYCON(7), SUBSCRIBE(8), SUBACK(9),
            UNSUBSCRIBE(10), UNSUBACK(11), PINGREQ(12), PINGRESP(13), DISCONNECT(14);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /** The fixed header of a frame. */
        public static class Header {
            private final Type type;

            public Header(Type type) {
                this.type = type;
            }

            public Type getType() {
                return type;
            }
        }

        private final Header header;

        protected Message(Type type) {
            this(new Header(type));
        }

        protected Message(Header header) {
            this.header = header;
        }

        protected int getBodyLength() {
            return 0;
        }

        protected void readBody(InputStream is, int length) throws IOException {
        }

        protected void writeBody(OutputStream os) throws IOException {
        }

        public final void write(OutputStream os) throws IOException {
            // The type value fills the high four bits of the first byte, and the low bits stay
            // zero. For example, PINGREQ (12) is written as 0xC0.
            os.write(header.getType().getValue() << 4);
            int length = getBodyLength();
            // Writes the length seven bits per byte, low bits first, setting 0x80 when more bytes
            // follow. Example: 300 gives digit 44 with 2 left, so 0xAC is written, then 2 as 0x02.
            // Because of the do-while, a length of 0 still writes one 0x00 byte.
            do {
                int digit = length % 128;
                length /= 128;
                os.write(length > 0 ? digit | 0x80 : digit);
            } while (length > 0);
            writeBody(os);
        }
    }
}
