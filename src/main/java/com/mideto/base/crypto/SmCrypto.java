/*
 * Encrypts text with SM2 using a fixed public key only, returning the ciphertext in Hutool's BCD
 * string form.
 */
package com.mideto.base.crypto;

import cn.hutool.crypto.SmUtil;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

public class SmCrypto {
    // SM2 public key as a hex-encoded compressed point
    private static final String publicKey = "026100E83DFC72D6496F18F4488017F2DD399B07889088EDDDE5A657D940D5C7FE";

    public static String encryptSm2(String content){
        // The private key is null, so this instance can only encrypt.
        SM2 sm2 = SmUtil.sm2(null, publicKey);
        String encryptToString = sm2.encryptBcd(content, KeyType.PublicKey);
        return encryptToString;
    }
}
