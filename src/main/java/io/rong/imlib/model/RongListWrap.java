/*
 * An ArrayList that also remembers its element class. Instances come only from wrap, since the
 * constructor is private.
 */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of models of one class, as one value for a RemoteModelWrap.
 */
public class RongListWrap<T> extends ArrayList<T> {
    private final Class<T> type;

    private RongListWrap(List<T> list, Class<T> type) {
        // The given list's elements are copied, and a null list gives an empty wrapper.
        super(list == null ? new ArrayList<T>() : list);
        this.type = type;
    }

    public static <T> RongListWrap<T> wrap(List<T> list, Class<T> type) {
        return new RongListWrap<>(list, type);
    }

    public Class<T> getType() {
        return type;
    }
}
