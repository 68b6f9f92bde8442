package com.alvoria.phone.view.phonecode;

/** An entry of an {@link IndexableAdapter}, filed under the first letter of its index. */
public interface Indexable {
    /** Latin text the entry is sorted and filed by (e.g. pinyin or the English name). */
    String getIndex();
}
