/*
 * A DailyRollingFileAppender that adds the current managed process name to its file name, so each
 * process writes its own log file.
 */
package com.britetor.apptoolkit.logging;

import com.eibus.management.ManagedProcess;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;

public class ProcessNamedDailyRollingFileAppender extends
		DailyRollingFileAppender {
	public ProcessNamedDailyRollingFileAppender(Layout layout,
			String fileNamePattern, String datePattern) throws IOException {
		super(layout, buildLogFileName(fileNamePattern), datePattern);
	}

	public ProcessNamedDailyRollingFileAppender() {
	}

	/**
	 * Also used when the file option is set from configuration. For example, "logs/app.log" in
	 * process "P1" becomes "logs/app.log.P1".
	 */
	public void setFile(String filenameSuffix) {
		super.setFile(buildLogFileName(filenameSuffix));
	}

	static String buildLogFileName(String filenameSuffix) {
		String processName = ManagedProcess.getProcessName();
		return filenameSuffix + "." + processName;
	}
}
