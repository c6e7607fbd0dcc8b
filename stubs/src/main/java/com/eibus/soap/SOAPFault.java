/* Stand-in for the host's SOAP layer: a fault with its code and text. */
package com.eibus.soap;

public class SOAPFault extends Exception {
    private static final long serialVersionUID = 1L;
    private final String faultCode;
    private final String faultString;

    public SOAPFault(String faultCode, String faultString) {
        super(faultString);
        this.faultCode = faultCode;
        this.faultString = faultString;
    }

    public String getFaultCode() {
        return faultCode;
    }

    public String getFaultString() {
        return faultString;
    }
}
