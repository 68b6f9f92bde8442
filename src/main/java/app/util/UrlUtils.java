/*
 * Checks a text against Android's WEB_URL pattern, treating null or empty as invalid.
 */
package app.util;

import android.text.TextUtils;
import android.util.Patterns;

public class UrlUtils {
    /**
     * True for a non-empty web address such as "https://host:8080/path" or "127.0.0.1:3004".
     */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }
}
