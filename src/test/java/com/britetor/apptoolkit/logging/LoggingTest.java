/*
 * Checks the application logger against its files. A line logged through AppLogger must land in
 * apptoolkit.log.WsAppServer under the configured log folder. An edit to the log configuration
 * file must take effect while the JVM keeps running.
 */
package com.britetor.apptoolkit.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.util.AppToolKitProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

class LoggingTest {

	@Test
	void linesLandInTheProcessNamedFile() throws Exception {
		// The ]]> inside the message must reach the file unchanged.
		AppLogger.getAppLogger(LoggingTest.class).info("marker line ]]> end");

		File log = new File(AppToolKitProperties.LogDataFilePath, "apptoolkit.log.WsAppServer");
		assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("marker line ]]> end"));
	}

	@Test
	void theWatchdogPicksUpAChangedConfiguration() throws Exception {
		AppLogger.getAppLogger(LoggingTest.class);
		Path config = new File(AppToolKitProperties.LogConfigFilePath).toPath();
		String original = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
		// Lets at least a second pass before the rewrite, so the file gets a later modification
		// time.
		Thread.sleep(1000);
		Files.write(config, original.replace("<root>", "<logger name=\"probe\"><level value=\"error\"/></logger><root>")
				.getBytes(StandardCharsets.UTF_8));
		try {
			// Polls once a second, up to 80 times, until the probe logger has a level; the finally
			// block restores the original configuration even when the assertion fails.
			for (int i = 0; i < 80 && Logger.getLogger("probe").getLevel() == null; i++) {
				Thread.sleep(1000);
			}
			assertEquals(Level.ERROR, Logger.getLogger("probe").getLevel());
		} finally {
			Files.write(config, original.getBytes(StandardCharsets.UTF_8));
		}
	}
}
