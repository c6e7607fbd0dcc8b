/*
 * paseDFNode returns an empty string whatever node it is given.
 */
package com.britetor.apptoolkit.util;

public class DFParser {

	private DFParser() {
		
	}

	public static String paseDFNode(int dfNode) {
		StringBuffer result = new StringBuffer();

		return result.toString();
	}
}
