/* Stand-in for the WS-AppServer: an application failure whose text may come from a message set. */
package com.cordys.cpc.bsf.busobject.exception;

import com.eibus.localization.IStringResource;

public class BsfApplicationRuntimeException extends BsfRuntimeException {
    private static final long serialVersionUID = 1L;

    public BsfApplicationRuntimeException(IStringResource message, Object... parameters) {
        super(message.getMessage(parameters));
    }

    public BsfApplicationRuntimeException(IStringResource message, Throwable cause, Object... parameters) {
        super(message.getMessage(parameters), cause);
    }

    public BsfApplicationRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public BsfApplicationRuntimeException(String message) {
        super(message);
    }
}
