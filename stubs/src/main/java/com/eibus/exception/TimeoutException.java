/* Stand-in for the host's exceptions. */
package com.eibus.exception;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 1L;

    public TimeoutException(String message) {
        super(message);
    }
}
