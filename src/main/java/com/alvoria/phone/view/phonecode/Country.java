/*
 * Loads the country list from a bundled JSON asset into one static list shared by the whole
 * process. Each name is in the chosen language, and each sort key is pinyin or the English name.
 * load replaces the shared list under its lock, getAll hands out a copy, and destroy empties it.
 * getAll gives an empty list until load has run.
 */
package com.alvoria.phone.view.phonecode;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A country and its calling code, from the asset {@value #ASSET}: a JSON array of
 * {@code {code, english_name, chinese_name, pinyin}}.
 */
public class Country implements Indexable {
    static final String ASSET = "country.json";
    /**
     * Guarded by synchronizing on itself and only replaced whole inside one lock, so getAll never
     * copies a half-filled list.
     */
    private static final List<Country> countries = new ArrayList<>();

    public final int code;
    public final String name;
    private final String index;

    public Country(int code, String name, String index) {
        this.code = code;
        this.name = name;
        this.index = index;
    }

    /** Reads the list with names in {@code language}, sorted by pinyin or English name. */
    public static void load(Context context, Language language) throws IOException, JSONException {
        JSONArray array;
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The whole asset is buffered first because JSONArray parses from one complete string.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            array = new JSONArray(out.toString("UTF-8"));
        }
        List<Country> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            String name = obj.getString(language.key);
            // English lists sort by the name itself; other languages use the pinyin field, or the
            // name when an entry has none.
            String index = language == Language.ENGLISH ? name : obj.optString("pinyin", name);
            list.add(new Country(obj.getInt("code"), name, index));
        }
        // Sorting before publishing hands IndexableAdapter entries in A-Z order, so its letter
        // groups come out alphabetical.
        Collections.sort(list, (a, b) -> a.index.compareToIgnoreCase(b.index));
        synchronized (countries) {
            countries.clear();
            countries.addAll(list);
        }
    }

    public static List<Country> getAll() {
        synchronized (countries) {
            return new ArrayList<>(countries);
        }
    }

    public static void destroy() {
        synchronized (countries) {
            countries.clear();
        }
    }

    @Override
    public String getIndex() {
        return index;
    }

    public String toJson() {
        try {
            return new JSONObject().put("name", name).put("code", code).toString();
        } catch (JSONException e) {
            // On a JSONException the caller still gets valid JSON, an empty object.
            return "{}";
        }
    }
}
