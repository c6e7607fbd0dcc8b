/* Stand-in for the host's SOAP processor: the one processor of this host, with its directory and connector. */
package com.eibus.soap;

import com.eibus.connector.nom.Connector;
import com.eibus.directory.soap.LDAPDirectory;

public class Processor {
    private static final Processor INSTANCE = new Processor();
    private final LDAPDirectory directory = new LDAPDirectory();

    public static Processor getInstance() {
        return INSTANCE;
    }

    public LDAPDirectory getDirectory() {
        return directory;
    }

    public Connector getConnector() {
        return Connector.getInstance("Processor");
    }
}
