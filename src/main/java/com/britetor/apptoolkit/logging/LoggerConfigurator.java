/*
 * Configures log4j from the XML file at the configured path. If the file exists, the configuration
 * is reset and a watchdog thread rereads the file through DOMConfigurator whenever it changes. If
 * the file is missing, an error is reported and the root level is set to OFF, so nothing is
 * logged.
 */
package com.britetor.apptoolkit.logging;

import com.britetor.apptoolkit.util.AppToolKitProperties;

import java.io.File;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;

class LoggerConfigurator {
	public LoggerConfigurator() {
	}

	public static final String PMMC_LOGCONFIG_PATH = AppToolKitProperties.LogConfigFilePath;

	public static void initLogger() {
		initLogger(PMMC_LOGCONFIG_PATH);
	}

	public static synchronized void initLogger(String fileName) {
		File configFile = new File(fileName);
		if (configFile.exists()) {
			// Clears earlier appenders so that loading the file does not add a second copy of
			// each.
			BasicConfigurator.resetConfiguration();
			configureAndWatch(fileName);
		} else {
			LogLog.error("Could not log config file");
			Logger.getRootLogger().setLevel(Level.OFF);
		}
	}

	public void doConfigure(String fileName) {
		DOMConfigurator.configure(fileName);
	}

	public static void configureAndWatch(String configFilename) {
		XMLWatchdog xdog = new XMLWatchdog(configFilename);
		// The interval property is in minutes and is converted to milliseconds, for example 5 → 5
		// × 60 × 1000 = 300000.
		xdog.setDelay(AppToolKitProperties.getLogConfigFileCheckInterval() * 60
				* 1000);
		xdog.start();
	}
}
