package io.rong.imlib;

/**
 * A module of the IM library that runs on the handler's side.
 */
public interface IMLibExtensionModuleIPC {
}
