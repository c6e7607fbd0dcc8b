/* Stand-in for the WS-AppServer: a class is not in the class registry. */
package com.cordys.cpc.bsf.runtime;

public class BsfClassRegistryException extends Exception {
    private static final long serialVersionUID = 1L;

    public BsfClassRegistryException(String message) {
        super(message);
    }
}
