package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: an already finished result.
 */
public class Task<T> {
    private final boolean successful;
    private final T result;

    private Task(boolean successful, T result) {
        this.successful = successful;
        this.result = result;
    }

    public static <T> Task<T> failed() {
        return new Task<>(false, null);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
