/* Stand-in for the host's LDIF tools: adds the entries of an LDIF file to a directory, over jldap. */
package com.eibus.tools.ldap.migrate;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.util.LDIFReader;
import com.novell.ldap.LDAPMessage;
import com.novell.ldap.LDAPSearchResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LDIFImport extends LDIFTool {
    public LDIFImport(String host, int port, String user, String password, String baseDN, String file, String logFile) {
        super(host, port, user, password, baseDN, file, logFile);
    }

    public void ldifImport() throws IOException, LDAPException {
        LDAPConnection connection = connect();
        int count = 0;
        try (InputStream in = new FileInputStream(file)) {
            LDIFReader reader = new LDIFReader(in);
            for (LDAPMessage m = reader.readMessage(); m != null; m = reader.readMessage()) {
                connection.add(((LDAPSearchResult) m).getEntry());
                count++;
            }
        } finally {
            connection.disconnect();
        }
        log("Imported " + count + " entries from " + file + " into " + baseDN);
    }
}
