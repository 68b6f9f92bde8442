/*
 * Thin facade over a TaskDispatcher that looks up, cancels and releases tasks by a string tag,
 * taking the application context from NativeClient when it is constructed.
 */
package io.rong.imlib.filetransfer.download;

import android.content.Context;

import io.rong.imlib.NativeClient;

import java.util.List;

public abstract class TaskStore {
    protected Context context;
    protected TaskDispatcher store;

    public TaskStore() {
        context = NativeClient.getContext();
        store = new TaskDispatcher();
    }

    /**
     * Numeric ids become tags via String.valueOf, so id 42 and the URL "42" address the same
     * tasks.
     */
    public boolean containsId(int id) {
        return contains(String.valueOf(id));
    }

    public boolean contains(String url) {
        return store.hasTag(url);
    }


    public void clear() {
        store.cancelAll();
    }

    public boolean delete(String url) {
        return store.cancelByTag(url);
    }

    public List<TaskWrapper> query(String url) {
        return store.getTasks(url);
    }

    public boolean deleteById(int id) {
        return deleteByUrl(String.valueOf(id));
    }

    public boolean deleteByUrl(String url) {
        return store.cancelByTagAndRelease(url);
    }
}
