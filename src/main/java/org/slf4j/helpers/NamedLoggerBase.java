/*
 * An abstract base for SLF4J loggers that holds a logger name and redeclares every Logger method
 * as abstract, so a subclass must supply each level, marker and argument variant itself. The class
 * is Serializable, and its only serialized state is the name. On deserialization, readResolve
 * swaps the restored object for whatever LoggerFactory returns for that name, so a logger read
 * back from a stream is looked up again rather than used as restored.
 */
package org.slf4j.helpers;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

abstract class NamedLoggerBase implements Logger, Serializable {

	/**
	 * Fixed so that streams written by an earlier build of this class still deserialize, as long
	 * as the serialized fields stay compatible.
	 */
	private static final long serialVersionUID = 7535258609338176893L;

	/**
	 * Never assigned in this class; subclasses must set it, because getName and readResolve both
	 * read it and would pass on null otherwise.
	 */
	protected String name;

	/**
	 * Level and marker variants are all abstract: this class adds no formatting, filtering or
	 * fallback between overloads, so each subclass decides how a (format, args) call or a
	 * Throwable is handled.
	 */
	@Override
	public abstract void debug(String msg);

	@Override
	public abstract void debug(String format, Object arg);

	@Override
	public abstract void debug(String format, Object arg1, Object arg2);

	@Override
	public abstract void debug(String msg, Throwable throwable);

	@Override
	public abstract void debug(String format, Object... arguments);

	@Override
	public abstract void debug(Marker marker, String msg);

	@Override
	public abstract void debug(Marker marker, String format, Object arg);

	@Override
	public abstract void debug(Marker marker, String format, Object arg1,
			Object arg2);

	@Override
	public abstract void debug(Marker marker, String msg, Throwable throwable);

	@Override
	public abstract void debug(Marker marker, String format, Object... arguments);

	@Override
	public abstract void error(String msg);

	@Override
	public abstract void error(String format, Object arg);

	@Override
	public abstract void error(String format, Object arg1, Object arg2);

	@Override
	public abstract void error(String msg, Throwable throwable);

	@Override
	public abstract void error(String format, Object... arguments);

	@Override
	public abstract void error(Marker marker, String msg);

	@Override
	public abstract void error(Marker marker, String format, Object arg);

	@Override
	public abstract void error(Marker marker, String format, Object arg1,
			Object arg2);

	@Override
	public abstract void error(Marker marker, String msg, Throwable throwable);

	@Override
	public abstract void error(Marker marker, String format, Object... arguments);

	@Override
	public String getName() {
		// Returned as stored, with no default, so an unset name comes back as null.
		return name;
	}

	@Override
	public abstract void info(String msg);

	@Override
	public abstract void info(String format, Object arg);

	@Override
	public abstract void info(String format, Object arg1, Object arg2);

	@Override
	public abstract void info(String msg, Throwable throwable);

	@Override
	public abstract void info(String format, Object... arguments);

	@Override
	public abstract void info(Marker marker, String msg);

	@Override
	public abstract void info(Marker marker, String format, Object arg);

	@Override
	public abstract void info(Marker marker, String format, Object arg1, Object arg2);

	@Override
	public abstract void info(Marker marker, String msg, Throwable throwable);

	@Override
	public abstract void info(Marker marker, String format, Object... arguments);

	/**
	 * The level checks are abstract too, so whether a level is enabled, with or without a marker,
	 * is decided only by the subclass.
	 */
	@Override
	public abstract boolean isDebugEnabled();

	@Override
	public abstract boolean isDebugEnabled(Marker marker);

	@Override
	public abstract boolean isErrorEnabled();

	@Override
	public abstract boolean isErrorEnabled(Marker marker);

	@Override
	public abstract boolean isInfoEnabled();

	@Override
	public abstract boolean isInfoEnabled(Marker marker);

	@Override
	public abstract boolean isTraceEnabled();

	@Override
	public abstract boolean isTraceEnabled(Marker marker);

	@Override
	public abstract boolean isWarnEnabled();

	@Override
	public abstract boolean isWarnEnabled(Marker marker);

	/**
	 * Java serialization calls this after reading the object, and the returned value replaces the
	 * deserialized one; for example, a logger named "app.Service" read from a stream becomes
	 * LoggerFactory.getLogger("app.Service"), bound to the factory in use at that time.
	 */
	protected Object readResolve() {
		// Goes through getName() rather than the field, so a subclass that overrides getName
		// controls the name used for the lookup.
		return LoggerFactory.getLogger(getName());
	}

	@Override
	public abstract void trace(String msg);

	@Override
	public abstract void trace(String format, Object arg);

	@Override
	public abstract void trace(String format, Object arg1, Object arg2);

	@Override
	public abstract void trace(String msg, Throwable throwable);

	@Override
	public abstract void trace(String format, Object... arguments);

	@Override
	public abstract void trace(Marker marker, String msg);

	@Override
	public abstract void trace(Marker marker, String format, Object arg);

	@Override
	public abstract void trace(Marker marker, String format, Object arg1,
			Object arg2);

	@Override
	public abstract void trace(Marker marker, String msg, Throwable throwable);

	@Override
	public abstract void trace(Marker marker, String format, Object... arguments);

	@Override
	public abstract void warn(String msg);

	@Override
	public abstract void warn(String format, Object arg);

	@Override
	public abstract void warn(String format, Object arg1, Object arg2);

	@Override
	public abstract void warn(String msg, Throwable throwable);

	@Override
	public abstract void warn(String format, Object... arguments);

	@Override
	public abstract void warn(Marker marker, String msg);

	@Override
	public abstract void warn(Marker marker, String format, Object arg);

	@Override
	public abstract void warn(Marker marker, String format, Object arg1,
			Object arg2);

	@Override
	public abstract void warn(Marker marker, String msg, Throwable throwable);

	@Override
	public abstract void warn(Marker marker, String format, Object... arguments);
}
