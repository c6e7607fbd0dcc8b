/*
 * Checked exception carrying only a message, with no cause.
 */
package com.britetor.apptoolkit.exceptions;

public class UploadException extends Exception
{

    private static final long serialVersionUID = 1L;

    public UploadException(String msg) {
        super(msg);
    }
}
