/*
 * Converts between strings and the modified UTF-8 form used by DataOutputStream, which is a 2-byte
 * length followed by the encoded characters.
 */
package io.rong.push.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PushUtf8Codec {
    public static String decode(byte[] bytes) {
        String str = null;
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        DataInputStream dis = new DataInputStream(bais);

        try {
            // If the bytes are too short or malformed, the exception is swallowed and null is
            // returned.
            str = dis.readUTF();
        } catch (IOException e) {
        }

        return str;
    }

    public static byte[] encode(String str) {
        byte[] b = new byte[0];
        // Null encodes to an empty array, and so does a failed write such as a string over 65535
        // encoded bytes.
        if (str == null) {
            return b;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(str);
            dos.flush();
        } catch (IOException e) {
            return b;
        }

        // For example, "ab" becomes 4 bytes: the length 2, then 'a' and 'b'.
        return baos.toByteArray();
    }
}
