/*
 * Checked exception carrying the message of any failed Excel operation.
 */
package com.britetor.apptoolkit.excel;

public class ExcelServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public ExcelServiceException(String msg){
		super(msg);
	}
}
