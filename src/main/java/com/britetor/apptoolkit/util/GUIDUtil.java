package com.britetor.apptoolkit.util;

import java.util.UUID;

/**
 * Makes the unique names given to uploaded and generated files.
 */
public class GUIDUtil {

	private GUIDUtil() {
	}

	public static String getGUIDString() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
