/* Stand-in for the host's directory: tells a distinguished name. */
package com.eibus.directory.soap;

import com.novell.ldap.LDAPDN;

public class DN {
    public static boolean isDN(String dn) {
        return dn != null && dn.indexOf('=') > 0 && LDAPDN.isValid(dn);
    }
}
