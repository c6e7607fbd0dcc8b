/*
 * Checked exception that holds a message and no cause.
 */
package com.britetor.apptoolkit.exceptions;

public class WordServiceException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public WordServiceException(String msg) {
        super(msg);
    }
}
