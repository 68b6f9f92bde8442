/*
 * Declares a single no-argument callback, onLogReady.
 */
package io.rong.imlib;

public interface LogCompletionListener {
	void onLogReady();
}
