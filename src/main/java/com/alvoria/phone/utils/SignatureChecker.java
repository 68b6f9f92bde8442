/*
 * Checks that the app is signed with a known certificate. It hashes the first signer's certificate
 * with SHA-1, formats the digest as colon-separated uppercase hex, and compares it
 * case-insensitively with a fixed fingerprint. On a mismatch it calls TamperGuard; if no signature
 * can be read, the check ends without action.
 */
package com.alvoria.phone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.alvoria.phone.TamperGuard;

import java.security.MessageDigest;

public class SignatureChecker {

    public static void verifySignature(Context ctx) {
        Signature signature = loadSignature(ctx);

        if (signature == null) {
            return;
        }

        String sha_1 = digestHex(signature, "SHA1");
        if (!"8D:81:DD:DE:C3:E3:53:C9:C5:F4:17:2A:88:4F:E9:46:7E:DA:A6:8B".equalsIgnoreCase(sha_1)){
            TamperGuard.getInstance().onTampered();
        }
    }

    private static Signature loadSignature(Context ctx) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                // On API 28 and later the signers come from signing info, and only the first one
                // is compared.
                Signature[] sig = pi.signingInfo.getApkContentsSigners();
                return sig != null && sig.length > 0 ? sig[0] : null;
            } else {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sig = pi.signatures;
                return sig != null && sig.length > 0 ? sig[0] : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String digestHex(Signature signature, String type) {
        byte[] bs = signature.toByteArray();
        String ret = "error!";
        try {
            MessageDigest md = MessageDigest.getInstance(type);
            byte[] digest = md.digest(bs);
            StringBuilder build = new StringBuilder();
            for (byte d : digest) {
                // OR-ing 0x100 forces three hex digits so that substring(1, 3) keeps two. For
                // example, byte 0x0A gives "10a", then "0A".
                String dig = Integer.toHexString(d & 0xFF | 0x100).substring(1, 3).toUpperCase();
                build.append(dig);
                build.append(":");
            }
            // Drops the trailing colon. If hashing fails, the result stays "error!", which cannot
            // equal the fingerprint, so it counts as a mismatch.
            ret = build.substring(0, build.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
