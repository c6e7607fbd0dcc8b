/* Stand-in for the host's directory: a connection to an LDAP server over jldap. */
package com.eibus.directory.soap;

import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;

public class LDAPWrapper {
    private final LDAPConnection connection = new LDAPConnection();

    public LDAPWrapper(String host, int port, String user, String password) throws LDAPException {
        connection.connect(host, port);
        if (user.length() > 0) {
            connection.bind(LDAPConnection.LDAP_V3, user, password.getBytes());
        }
    }

    LDAPConnection getConnection() {
        return connection;
    }
}
