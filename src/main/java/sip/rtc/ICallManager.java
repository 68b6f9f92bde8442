/*
 * Call control for media handlers, with an optional no-op refresh hook.
 */
package sip.rtc;

/**
 * The call media handlers' interface: CallControl, plus refresh(), which does nothing unless a
 * handler overrides it.
 */
public interface ICallManager extends CallControl {
    default void refresh() {
    }
}
