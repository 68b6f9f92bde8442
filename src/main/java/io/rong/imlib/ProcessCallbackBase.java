/*
 * Empty abstract base type: subclasses inherit no behavior, only the common type.
 */
package io.rong.imlib;

public abstract class ProcessCallbackBase {
}
