/*
 * Returns the MD5 of a string as lowercase hex, or an empty string for null or empty input or when
 * MD5 is unavailable.
 */
package com.mideto.base.crypto;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Bytes = md5.digest(id.getBytes());
            StringBuilder buffer = new StringBuilder();
            for (byte b : md5Bytes) {
                // Masking turns the signed byte into 0–255, e.g. byte -1 becomes 255 and prints as
                // "ff"; 10 prints as "a" and is padded to "0a", giving 32 characters in all.
                int number = (b & 0xff);
                String hexString = Integer.toHexString(number);
                if (hexString.length() == 1) {
                    buffer.append("0").append(hexString);
                } else {
                    buffer.append(hexString);
                }
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
