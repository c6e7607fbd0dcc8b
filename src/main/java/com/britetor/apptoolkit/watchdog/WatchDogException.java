/*
 * Checked exception carrying only a message, for watchdog failures.
 */
package com.britetor.apptoolkit.watchdog;

public class WatchDogException extends Exception {

	private static final long serialVersionUID = 7269827700772089838L;

	public WatchDogException(String msg) {
		super(msg);
	}

}
