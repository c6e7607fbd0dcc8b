/* Stand-in for the WS-AppServer: an unchecked failure in business object code. */
package com.cordys.cpc.bsf.busobject.exception;

public class BsfRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BsfRuntimeException(String message) {
        super(message);
    }

    public BsfRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BsfRuntimeException(Throwable cause) {
        super(cause);
    }
}
