/* Stand-in for the host's exceptions. */
package com.eibus.exception;

public class ExceptionGroup extends Exception {
    private static final long serialVersionUID = 1L;

    public ExceptionGroup(String message) {
        super(message);
    }
}
