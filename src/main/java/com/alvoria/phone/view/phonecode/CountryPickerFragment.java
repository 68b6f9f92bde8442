/*
 * Lists every Country in an indexed RecyclerView with letter headers, a name search box and a side
 * letter bar, and returns the tapped country to the calling activity. initData fills allCountries,
 * copies it into filteredCountries and builds the adapter on the filtered list. The search box
 * refilters that list in place, and the side bar scrolls to a letter's header. Tapping a row sets
 * RESULT_OK with the country's JSON and finishes the activity.
 */
package com.alvoria.phone.view.phonecode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvoria.phone.fragment.BaseFragment;
import com.mideto.ulink.poc.R;

import java.util.ArrayList;
import java.util.List;

public class CountryPickerFragment extends BaseFragment {

    /**
     * The adapter is built on this list, and after each non-empty search it is refilled in place
     * and passed to updateItems.
     */
    private final ArrayList<Country> filteredCountries = new ArrayList<>();
    /**
     * The full list, reloaded on each initData call and never filtered.
     */
    private final ArrayList<Country> allCountries = new ArrayList<>();

    class CountryAdapter extends IndexableAdapter<RecyclerView.ViewHolder> {

        public CountryAdapter(List<? extends Indexable> list) {
            // The same '#' is added to the side bar in initData.
            super(list, '#');
        }

        private void onCountrySelected(Country country, View v) {
            Intent data = new Intent();
            // The caller reads the chosen country as a JSON string under the "country" key.
            data.putExtra("country", country.toJson());
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, Indexable item, int position) {
            CountryViewHolder viewHolder = (CountryViewHolder) holder;
            Country country = (Country) item;
            viewHolder.nameView.setText(country.name);
            // For example, a code of 44 shows as +44.
            viewHolder.codeView.setText("+" + country.code);
            // Rows are recycled, so the listener is replaced on every bind to capture the current
            // country.
            holder.itemView.setOnClickListener(v -> onCountrySelected(country, v));

        }

        @Override
        public void onBindLetterHolder(RecyclerView.ViewHolder holder, IndexableAdapter.Letter section, int sectionIndex) {
            LetterViewHolder letterHolder = (LetterViewHolder) holder;
            // Headers show in upper case, so a section letter "a" shows as "A".
            letterHolder.label.setText(section.letter.toUpperCase());
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new CountryViewHolder(getLayoutInflater().inflate(R.layout.item_country_large_padding, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder onCreateLetterHolder(ViewGroup parent, int viewType) {
            return new LetterViewHolder(getLayoutInflater().inflate(R.layout.item_letter, parent, false));
        }
    }

    @Override
    public void initData() {
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_pick);
        SideBar sideBar = rootView.findViewById(R.id.side);
        EditText searchEdit = rootView.findViewById(R.id.et_search);
        TextView letterView = rootView.findViewById(R.id.tv_letter);

        allCountries.clear();
        allCountries.addAll(Country.getAll());
        filteredCountries.clear();
        filteredCountries.addAll(allCountries);
        CountryAdapter adapter = new CountryAdapter(filteredCountries);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration divider = new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(activity, R.drawable.shape_divider));
        recyclerView.addItemDecoration(divider);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Matching is a case-insensitive substring test on the name, so "PAN" and "pan"
                // both match a name such as Japan.
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    // An empty keyword passes allCountries itself to setItems; filteredCountries
                    // keeps its last filtered contents until the next non-empty search clears it.
                    adapter.setItems(allCountries);
                } else {
                    filteredCountries.clear();
                    for (Country country : allCountries) {
                        if (country.name.toLowerCase().contains(keyword.toLowerCase())) {
                            filteredCountries.add(country);
                        }
                    }
                    // Called even when nothing matches, which leaves the list empty.
                    adapter.updateItems(filteredCountries);
                }
            }
        });
        // Adds "#" to the side bar with the current size of its indexes as the second argument.
        sideBar.addIndex("#", sideBar.indexes.size());
        sideBar.setOnLetterChangeListener(new com.alvoria.phone.view.phonecode.SideBar.OnLetterChangeListener() {
            @Override
            public void onReset() {
                // Hides the floating letter when the side bar is released.
                letterView.setVisibility(View.GONE);
            }

            @Override
            public void onLetterChange(String letter) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setText(letter);
                // -1 means the adapter has no header for that letter; the floating letter still
                // shows, but the list does not scroll.
                int position = adapter.getLetterPosition(letter);
                if (position != -1) {
                    // An offset of 0 puts the letter's header at the top of the list.
                    layoutManager.scrollToPositionWithOffset(position, 0);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_country_picker;
    }

    @Override
    public void initViews() {

    }
}
