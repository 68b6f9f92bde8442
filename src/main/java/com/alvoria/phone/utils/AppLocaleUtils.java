package com.alvoria.phone.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The app language, chosen in settings and kept in MMKV (sp_language, sp_country): Locale.US
 * when both match it, Locale.CHINA for anything else, as BaseActivity applies it.
 */
public class AppLocaleUtils {

    public static Locale getLocale(Context context) {
        String language = MmkvStore.getString("sp_language", "");
        String country = MmkvStore.getString("sp_country", "");
        return Locale.US.getLanguage().equals(language) && Locale.US.getCountry().equals(country)
                ? Locale.US : Locale.CHINA;
    }

    public static Locale getCurrentLocale(Context context) { return getLocale(context); }

    /** Stores the choice; screens take it when they are created again (the app restarts). */
    public static void setLocale(Context context, String language, String country) {
        MmkvStore.putString("sp_language", language);
        MmkvStore.putString("sp_country", country);
    }
}
