/*
 * Callback for signals delivered as a raw Map of parameters.
 */
package io.rong.imlib;

import java.util.Map;

/**
 * Told of each signal, as a map.
 */
public interface MapListener {
    void onSignal(Map params);
}
