/*
 * Picks how strings are encrypted from a remote setting: setConfigUrl stores the URL and clears
 * any type, fetchConfig downloads JSON and takes its encryptionType field, and encrypt dispatches
 * on that value. The type is shared static state, so encrypt uses the default path until a fetch
 * succeeds, and again after each setConfigUrl call. Failures never throw to callers.
 */
package com.mideto.base.crypto;

import com.mideto.base.log.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class CryptoConfig {
    private static final String TAG = "b";
    private static String encryptionType;

    /**
     * Only a case-insensitive match of "SM2" uses SmCrypto; null, empty or any other value goes to
     * DefaultCrypto. Any exception is logged and turns into an empty string.
     */
    public static String encrypt(String text) {
        String encrypted;
        try{
            if ("SM2".equalsIgnoreCase(encryptionType)) {
                encrypted = SmCrypto.encryptSm2(text);
            } else {
                encrypted = DefaultCrypto.encrypt(text);
            }
            return encrypted;
        }catch (Exception e){
            AppLogger.error(TAG, "加密失败：" + e.getLocalizedMessage());
            return "";
        }
    }

    public static String getEncryptionType() {
        return encryptionType;
    }

    private static String configUrl;


    /**
     * This is a blocking network call and must run off the main thread. Any error leaves the type
     * unchanged.
     */
    public static void fetchConfig() {
        try{
            // A null or malformed configUrl fails here and is caught below, so setConfigUrl must
            // be called first.
            URL url = new URL(configUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.connect();

            String tag = "sisyphus";
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {

                InputStream in = conn.getInputStream();
                String content = readStream(in);
                AppLogger.debug(tag, "初始化Crypto：" + content);

                JSONObject json = new JSONObject(content);
                // optString yields an empty string when the key is missing, which encrypt treats
                // like the default type.
                String encryptionType = json.optString("encryptionType");
                setEncryptionType(encryptionType);
            } else {
                AppLogger.debug(tag, "初始化Crypto失败，URL：" + configUrl + ", responseCode：" + responseCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line;
        StringBuilder result = new StringBuilder();
        // Lines are joined with no separator, so a multi-line JSON body still parses as one
        // string.
        while ((line = in.readLine()) != null) {
            result.append(line);
        }
        return result.toString().trim();
    }


    public static void setConfigUrl(String configUrl) {
        encryptionType = null;
        CryptoConfig.configUrl = configUrl;
    }

    public static void setEncryptionType(String encryptionType) {
        CryptoConfig.encryptionType = encryptionType;
    }
}
