/*
 * Wraps one log4j Logger per logger name and caches each wrapper in a static map, so every request
 * for the same name returns the same instance. The static block configures log4j once, before any
 * wrapper or Logger is created. Each logging method goes through _log, which checks the level and
 * passes FQCN so that log4j reports the location of the code calling this wrapper. The
 * business-log overloads attach a new BusinessLogAppender to the shared logger for one call and
 * detach it afterwards, so only that call's event also goes to the business log.
 */
package com.britetor.apptoolkit.logging;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

public class AppLogger {
	private final Logger m_logger;
	/**
	 * Keyed by logger name. It is a plain HashMap, so every access goes through the synchronized
	 * getAppLogger.
	 */
	private static final Map<String, AppLogger> s_loggerMap;
	/**
	 * log4j uses this class name to skip the wrapper's own stack frames when it computes location
	 * information, so the reported class, method and line are those of the caller.
	 */
	private static final String FQCN;

	static {
		// Runs first so the configuration is in place before the constructor asks log4j for any
		// Logger.
		LoggerConfigurator.initLogger();
		s_loggerMap = new HashMap<String, AppLogger>();
		FQCN = AppLogger.class.getName();
	}

	private AppLogger(String clazzName) {
		m_logger = Logger.getLogger(clazzName);
	}

	/**
	 * On a miss the wrapper is created and stored under the lock. Two calls with "a.B" therefore
	 * return one object, even from different threads.
	 */
	public static synchronized AppLogger getAppLogger(String clazzName) {
		AppLogger cLogger = s_loggerMap.get(clazzName);
		if (cLogger == null) {
			cLogger = new AppLogger(clazzName);
			s_loggerMap.put(clazzName, cLogger);
		}
		return cLogger;
	}

	/**
	 * Uses the fully qualified class name, so getAppLogger(Foo.class) and getAppLogger("pkg.Foo")
	 * share one wrapper.
	 */
	public static AppLogger getAppLogger(Class clazz) {
		return getAppLogger(clazz.getName());
	}

	public boolean isEnabled(LoggerSeverity severity) {
		return m_logger.isEnabledFor(severity);
	}

	public void log(LoggerSeverity severity, String message) {
		_log(FQCN, severity, null, message);
	}

	public void log(LoggerSeverity severity, String message, Throwable t) {
		_log(FQCN, severity, t, message);
	}

	public void log(LoggerSeverity severity, Object message) {
		_log(FQCN, severity, null, message);
	}

	public void log(LoggerSeverity severity, Object message, Throwable t) {
		_log(FQCN, severity, t, message);
	}

	public void info(String message) {
		_log(FQCN, LoggerSeverity.INFO, null, message);
	}

	/**
	 * The event still reaches the logger's configured appenders. The attached appender adds the
	 * business-log copy and is removed at once, so later calls do not reach it.
	 */
	public void info(String message, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			info(message);
			m_logger.removeAppender(appender);
		} else {
			info(message);
		}
	}

	public void info(String message, Throwable t, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			info(message, t);
			m_logger.removeAppender(appender);
		} else {
			info(message, t);
		}
	}

	public void info(String message, Throwable t) {
		_log(FQCN, LoggerSeverity.INFO, t, message);
	}

	public void debug(String message, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			debug(message);
			m_logger.removeAppender(appender);
		} else {
			debug(message);
		}
	}

	public void debug(String message, Throwable t, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			debug(message, t);
			m_logger.removeAppender(appender);
		} else {
			debug(message, t);
		}
	}

	public void debug(String message) {
		_log(FQCN, LoggerSeverity.DEBUG, null, message);
	}

	public void debug(String message, Throwable t) {
		_log(FQCN, LoggerSeverity.DEBUG, t, message);
	}

	public void warn(String message) {
		_log(FQCN, LoggerSeverity.WARN, null, message);
	}

	public void warn(String message, Throwable t) {
		_log(FQCN, LoggerSeverity.WARN, t, message);
	}

	public void error(String message) {
		_log(FQCN, LoggerSeverity.ERROR, null, message);
	}

	public void error(String message, Throwable t) {
		_log(FQCN, LoggerSeverity.ERROR, t, message);
	}

	public void error(String message, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			error(message);
			m_logger.removeAppender(appender);
		} else {
			error(message);
		}
	}

	public void error(String message, Throwable t, boolean businesslog) {
		if (businesslog) {
			Appender appender = businessAppender();
			m_logger.addAppender(appender);
			error(message, t);
			m_logger.removeAppender(appender);
		} else {
			error(message, t);
		}
	}

	public void fatal(String message) {
		// Unlike the other overloads, this one passes the text wrapped in a LogMessage rather than
		// the raw string.
		_log(FQCN, LoggerSeverity.FATAL, null, new LogMessage(message));
	}

	public void fatal(String message, Throwable t) {
		_log(FQCN, LoggerSeverity.FATAL, t, message);
	}

	/**
	 * An appender for one business-log call. The logger is shared by every thread, so the appender
	 * takes only the events of the thread that attached it.
	 */
	private static Appender businessAppender() {
		final Thread caller = Thread.currentThread();
		Appender appender = new BusinessLogAppender();
		appender.addFilter(new Filter() {
			public int decide(LoggingEvent event) {
				// decide runs on the thread that is logging. While the appender is attached,
				// events that other threads log through the same logger are denied, and the
				// caller's own event is left to the appender.
				return Thread.currentThread() == caller ? NEUTRAL : DENY;
			}
		});
		return appender;
	}

	/**
	 * Nothing is sent when severity is below the logger's effective level. callerFQCN tells log4j
	 * where the caller's stack frames begin.
	 */
	public void _log(String callerFQCN, LoggerSeverity severity, Throwable exception, Object logMessage) {
		if (m_logger.isEnabledFor(severity)) {
			m_logger.log(callerFQCN, severity, logMessage, exception);
		}
	}

	/**
	 * Hands out the shared log4j Logger. Appender or level changes made through it affect every
	 * holder of this name's wrapper.
	 */
	public Logger getM_logger() {
		return m_logger;
	}

}
