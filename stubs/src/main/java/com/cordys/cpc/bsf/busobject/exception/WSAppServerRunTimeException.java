/* Stand-in for the WS-AppServer: an unchecked failure of the server itself. */
package com.cordys.cpc.bsf.busobject.exception;

public class WSAppServerRunTimeException extends BsfRuntimeException {
    private static final long serialVersionUID = 1L;

    public WSAppServerRunTimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
