/*
 * Subclasses log4j Level with the five standard level values and syslog codes, so AppLogger can
 * pass them straight to log4j. The private constructor stops other code from making new levels.
 */
package com.britetor.apptoolkit.logging;

import org.apache.log4j.Level;

public class LoggerSeverity extends Level {
	private LoggerSeverity(int severity, String severityStr,
			int syslogEquivalent) {
		super(severity, severityStr, syslogEquivalent);
	}

	/**
	 * A higher value is more severe. A logger set to WARN (30000) lets ERROR and FATAL through and
	 * drops INFO.
	 */
	public static final LoggerSeverity FATAL = new LoggerSeverity(50000,
			"FATAL", 0);
	public static final LoggerSeverity ERROR = new LoggerSeverity(40000,
			"ERROR", 3);
	public static final LoggerSeverity WARN = new LoggerSeverity(30000, "WARN",
			4);
	public static final LoggerSeverity INFO = new LoggerSeverity(20000, "INFO",
			6);
	public static final LoggerSeverity DEBUG = new LoggerSeverity(10000,
			"DEBUG", 7);
}
