/*
 * Checked exception whose only constructor takes a message string.
 */
package com.britetor.apptoolkit.exceptions;

public class WebReportException extends Exception
{

    private static final long serialVersionUID = 1L;

    public WebReportException(String message) {
        super(message);
    }
}
