/*
 * A log4j FileWatchdog that reconfigures log4j from the watched XML file each time it changes.
 */
package com.britetor.apptoolkit.logging;

import org.apache.log4j.helpers.FileWatchdog;

class XMLWatchdog extends FileWatchdog {
	XMLWatchdog(String filename) {
		super(filename);
	}

	public void doOnChange() {
		new LoggerConfigurator().doConfigure(filename);
	}
}
