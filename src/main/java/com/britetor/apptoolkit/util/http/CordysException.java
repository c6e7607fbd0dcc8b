/*
 * Checked exception carrying a message and, optionally, the exception that caused it.
 */
package com.britetor.apptoolkit.util.http;

public class CordysException extends Exception {
    public CordysException(String message) {
        super(message);
    }

    public CordysException(String message, Exception e) {
        super(message, e);
    }
}
