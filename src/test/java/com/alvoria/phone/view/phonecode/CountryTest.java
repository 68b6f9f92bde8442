/*
 * Checks the country picker's data and indexing. Country.load fills a shared list in the chosen
 * language, and IndexableAdapter files entries under letter headers. Recorder is a bare adapter
 * that records the name or bracketed letter bound at each position instead of building views, so
 * each position reads back as a string. Country.destroy after each test clears the shared data so
 * one load does not leak into the next test.
 */
package com.alvoria.phone.view.phonecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountryTest {

    /** Records what each position is bound to. */
    static class Recorder extends IndexableAdapter<RecyclerView.ViewHolder> {
        /**
         * Filled by the bind overrides, one entry per bind call.
         */
        final List<String> bound = new ArrayList<>();

        Recorder(List<? extends Indexable> list) {
            // '#' is the header used for names that do not start with A to Z.
            super(list, '#');
        }

        /**
         * Binds with a null holder, which works because the overrides never touch the holder.
         * Clearing first makes bound.get(0) the entry for this position only.
         */
        String at(int position) {
            bound.clear();
            onBindViewHolder(null, position);
            return bound.get(0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateLetterHolder(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, Indexable item, int position) {
            bound.add(((Country) item).name);
        }

        @Override
        public void onBindLetterHolder(RecyclerView.ViewHolder holder, Letter letter, int position) {
            bound.add("[" + letter.letter + "]");
        }
    }

    @After
    public void tearDown() {
        Country.destroy();
    }

    /**
     * Scans every position in order and returns the first whose bound text equals name, or -1.
     */
    private static int positionOf(Recorder adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.at(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void countriesAreFiledByPinyinOrEnglishNameWithTheirCallingCode() throws Exception {
        Country.load(RuntimeEnvironment.getApplication(), Language.SIMPLIFIED_CHINESE);
        List<Country> all = Country.getAll();
        assertTrue(all.size() > 200);
        Recorder chinese = new Recorder(all);
        // In Chinese, 中国 lies after the Z header with no other header between, so it is filed
        // under Z.
        int china = positionOf(chinese, "中国");
        int z = chinese.getLetterPosition("z");
        assertEquals("[Z]", chinese.at(z));
        assertTrue(china > z);
        for (int i = z + 1; i < china; i++) {
            assertTrue("no other letter between Z and 中国", !chinese.at(i).startsWith("["));
        }
        // cn starts as the first entry and is replaced when a name matches 中国.
        Country cn = all.get(0);
        for (Country c : all) {
            if (c.name.equals("中国")) {
                cn = c;
            }
        }
        // toJson writes the calling code under "code", 86 for this entry.
        assertEquals(86, new JSONObject(cn.toJson()).getInt("code"));

        // Loading in English replaces the shared list, and China falls between the C and D
        // headers.
        Country.load(RuntimeEnvironment.getApplication(), Language.ENGLISH);
        Recorder english = new Recorder(Country.getAll());
        assertTrue(positionOf(english, "China") > english.getLetterPosition("C"));
        assertTrue(positionOf(english, "China") < english.getLetterPosition("D"));
    }

    @Test
    public void entriesOutsideAToZGoUnderTheSpecialLetterAtTheEnd() {
        List<Country> list = new ArrayList<>();
        list.add(new Country(1, "1st", "1st"));
        list.add(new Country(2, "beta", "beta"));
        list.add(new Country(3, "alpha", "alpha"));
        Recorder adapter = new Recorder(list);
        // Three entries plus three headers give 6 positions. Sections keep the list's own order (B
        // before A), and the '#' section comes last at position 4 with its entry at 5. A letter
        // with no entries has position -1.
        assertEquals(6, adapter.getItemCount());
        assertEquals("[B]", adapter.at(0));
        assertEquals("[A]", adapter.at(2));
        assertEquals(4, adapter.getLetterPosition("#"));
        assertEquals("1st", adapter.at(5));
        assertEquals(-1, adapter.getLetterPosition("Q"));
    }
}
