package com.mideto.base.log;

/** Second name of AppLogger. */
public class Logger extends AppLogger {
}
