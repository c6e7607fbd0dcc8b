/* Stand-in for the host's LDIF tools: writes the entries under a base DN to an LDIF file, over jldap. */
package com.eibus.tools.ldap.migrate;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;
import com.novell.ldap.util.LDIFWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LDIFExport extends LDIFTool {
    public LDIFExport(String host, int port, String user, String password, String baseDN, String file, String logFile) {
        super(host, port, user, password, baseDN, file, logFile);
    }

    public void ldifExport() throws IOException, LDAPException {
        LDAPConnection connection = connect();
        int count = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            LDIFWriter writer = new LDIFWriter(out);
            LDAPSearchResults results = connection.search(baseDN, LDAPConnection.SCOPE_SUB, "(objectClass=*)", null, false);
            while (results.hasMore()) {
                writer.writeEntry(results.next());
                count++;
            }
            writer.finish();
        } finally {
            connection.disconnect();
        }
        log("Exported " + count + " entries under " + baseDN + " to " + file);
    }
}
