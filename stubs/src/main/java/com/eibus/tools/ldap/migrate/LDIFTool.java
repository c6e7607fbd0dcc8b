/* Stand-in for the host's LDIF tools: the connection (plain or secure) and the log they share. */
package com.eibus.tools.ldap.migrate;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPJSSESecureSocketFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

abstract class LDIFTool {
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    final String baseDN;
    final String file;
    private final String logFile;
    private boolean secure;

    LDIFTool(String host, int port, String user, String password, String baseDN, String file, String logFile) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.baseDN = baseDN;
        this.file = file;
        this.logFile = logFile;
    }

    public void setSecureMode(boolean secure) {
        this.secure = secure;
    }

    LDAPConnection connect() throws LDAPException {
        LDAPConnection connection = secure ? new LDAPConnection(new LDAPJSSESecureSocketFactory()) : new LDAPConnection();
        connection.connect(host, port);
        if (user != null && user.length() > 0) {
            connection.bind(LDAPConnection.LDAP_V3, user, password == null ? new byte[0] : password.getBytes());
        }
        return connection;
    }

    void log(String message) throws IOException {
        if (logFile != null) {
            try (FileWriter w = new FileWriter(logFile, true)) {
                w.write(new Date() + " " + message + "\n");
            }
        }
    }
}
