/* Stand-in for the host's SOAP client: the identity the client runs under. */
package com.eibus.connector.nom;

import com.eibus.soap.Processor;
import com.eibus.directory.soap.LDAPDirectory;

public class Middleware {
    public LDAPDirectory getDirectory() {
        return Processor.getInstance().getDirectory();
    }
}
