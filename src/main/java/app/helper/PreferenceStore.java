/*
 * Reads one string from the private shared preferences file named ulink, or returns defValue when
 * the key is absent.
 */
package app.helper;

import android.content.Context;

import com.mideto.base.AppContextHolder;

public class PreferenceStore {
    public static String getPreference(String key, String defValue) {
        Context context = AppContextHolder.getContext();
        return context.getSharedPreferences("ulink", Context.MODE_PRIVATE).getString(key, defValue);
    }
}
