/* Stand-in for the host's XML object model: a document could not be parsed, read or written. */
package com.eibus.xml.nom;

public class XMLException extends Exception {
    private static final long serialVersionUID = 1L;

    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
