/*
 * Turns a list of Indexable entries into RecyclerView rows, with a letter row before each group,
 * and leaves creating and binding the two row types to a subclass. build flattens the groups into
 * rows and records where each letter row lands in letterPositions, which getLetterPosition reads,
 * for example when a SideBar reports a letter. setItems rebuilds both structures and then
 * refreshes the whole list, so positions stay in step with the rows.
 */
package com.alvoria.phone.view.phonecode;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * List of entries in groups, each led by a letter row. Entries are filed under the upper-case
 * first letter of {@link Indexable#getIndex()}; entries not starting with A-Z go under the special
 * letter, whose group comes last. Groups follow the order of the entries given.
 */
public abstract class IndexableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public static final int TYPE_LETTER = 0;
    public static final int TYPE_ITEM = 1;

    private final char special;
    /** Letter rows and entries in display order. */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Maps a letter string to its row's position in rows; rebuilt together with rows, so the keys
     * are upper-case letters or the special character.
     */
    private final Map<String, Integer> letterPositions = new LinkedHashMap<>();

    public static class Letter {
        public final String letter;

        public Letter(String letter) {
            this.letter = letter;
        }
    }

    public IndexableAdapter(List<? extends Indexable> list, char special) {
        this.special = special;
        build(list);
    }

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateLetterHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(VH holder, Indexable item, int position);

    public abstract void onBindLetterHolder(VH holder, Letter letter, int position);

    public void setItems(List<? extends Indexable> list) {
        build(list);
        notifyDataSetChanged();
    }

    /**
     * Same as setItems: a full rebuild and a full change notice.
     */
    public void updateItems(List<? extends Indexable> list) {
        setItems(list);
    }

    /** Position of the letter row, or -1 when no entry is filed under it. */
    public int getLetterPosition(String letter) {
        // Upper-casing the query matches the keys build stores, so "b" and "B" both find the B
        // row.
        Integer position = letterPositions.get(letter.toUpperCase());
        return position == null ? -1 : position;
    }

    private String letterOf(Indexable item) {
        String index = item.getIndex();
        // A null or empty index, or a first character outside A-Z after upper-casing, goes to the
        // special group; "zh" gives "Z", "1x" gives the special letter.
        char c = index == null || index.isEmpty() ? special : Character.toUpperCase(index.charAt(0));
        return String.valueOf(c >= 'A' && c <= 'Z' ? c : special);
    }

    private void build(List<? extends Indexable> list) {
        Map<String, List<Indexable>> groups = new LinkedHashMap<>();
        List<Indexable> others = new ArrayList<>();
        for (Indexable item : list) {
            String letter = letterOf(item);
            if (letter.charAt(0) == special) {
                others.add(item);
            } else {
                groups.computeIfAbsent(letter, k -> new ArrayList<>()).add(item);
            }
        }
        if (!others.isEmpty()) {
            // Put last, so the LinkedHashMap places the special group after every letter group.
            groups.put(String.valueOf(special), others);
        }
        rows.clear();
        letterPositions.clear();
        for (Map.Entry<String, List<Indexable>> group : groups.entrySet()) {
            // Groups A with two entries and B with one give rows [A, a1, a2, B, b1] and positions
            // A=0, B=3.
            letterPositions.put(group.getKey(), rows.size());
            rows.add(new Letter(group.getKey()));
            rows.addAll(group.getValue());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof Letter ? TYPE_LETTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_LETTER ? onCreateLetterHolder(parent, viewType) : onCreateItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Object row = rows.get(position);
        if (row instanceof Letter) {
            onBindLetterHolder(holder, (Letter) row, position);
        } else {
            onBindItemHolder(holder, (Indexable) row, position);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
