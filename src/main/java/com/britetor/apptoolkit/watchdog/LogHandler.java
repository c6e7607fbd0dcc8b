/*
 * Static wrappers over one log4j logger named after the WatchDog class, so every watchdog message
 * is filtered under that one logger name.
 */
package com.britetor.apptoolkit.watchdog;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * The watchdog's log; it writes to the console unless log4j is configured otherwise.
 */
public class LogHandler {
	private static final Logger logger = Logger.getLogger(WatchDog.class);

	static {
		// The console setup is added only when the root logger has no appender yet, so a log4j
		// configuration loaded earlier is left as it is.
		if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
	}

	private LogHandler() {
	}

	public static void debug(String message) {
		logger.debug(message);
	}

	public static void info(String message) {
		logger.info(message);
	}

	public static void info(String message, Throwable t) {
		logger.info(message, t);
	}

	public static void error(String message, Throwable t) {
		logger.error(message, t);
	}
}
