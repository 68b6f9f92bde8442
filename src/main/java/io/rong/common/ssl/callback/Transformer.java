/*
 * A single-method conversion from an input of type T to a result of type R.
 */
package io.rong.common.ssl.callback;

public interface Transformer<T, R> {
    R call(T input);
}
