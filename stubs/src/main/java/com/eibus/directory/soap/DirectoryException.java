/* Stand-in for the host's directory: a directory read or search failed. */
package com.eibus.directory.soap;

public class DirectoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public DirectoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
