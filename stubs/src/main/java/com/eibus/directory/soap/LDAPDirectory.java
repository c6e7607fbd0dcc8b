/*
 * Stand-in for the host's directory: reads and searches an LDAP server over jldap, once the
 * processor has switched it to a direct connection; reads are cached by DN until the cache is
 * cleared. The search root is the setting bus.ldap.processor.root.
 */
package com.eibus.directory.soap;

import com.cordys.cpc.bsf.busobject.BSF;
import com.eibus.util.system.EIBProperties;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LDAPDirectory {
    private LDAPConnection connection;
    private final Map<String, LDAPEntry> cache = new HashMap<String, LDAPEntry>();

    public void switchToDirectConnection(LDAPWrapper wrapper) {
        connection = wrapper.getConnection();
    }

    public LDAPConnection getConnection() {
        return connection;
    }

    public Map<String, LDAPEntry> getCache() {
        return cache;
    }

    public String getDirectorySearchRoot() {
        return EIBProperties.getProperty("bus.ldap.processor.root", "o=system");
    }

    public String getOrganizationalUser() {
        return BSF.getUser();
    }

    public String getOrganization() {
        return BSF.getOrganization();
    }

    public LDAPEntry read(String dn) throws DirectoryException {
        LDAPEntry entry = cache.get(dn);
        if (entry == null) {
            try {
                entry = connection.read(dn);
            } catch (LDAPException e) {
                throw new DirectoryException("Can not read " + dn + ": " + e.getMessage(), e);
            }
            cache.put(dn, entry);
        }
        return entry;
    }

    public LDAPEntry[] search(String base, int scope, String filter, String[] attributes, boolean typesOnly)
            throws DirectoryException {
        try {
            LDAPSearchResults results = connection.search(base, scope,
                    filter.length() == 0 ? "(objectClass=*)" : filter.startsWith("(") ? filter : "(" + filter + ")", attributes, typesOnly);
            List<LDAPEntry> entries = new ArrayList<LDAPEntry>();
            while (results.hasMore()) {
                entries.add(results.next());
            }
            return entries.toArray(new LDAPEntry[0]);
        } catch (LDAPException e) {
            throw new DirectoryException("Search under " + base + " for " + filter + " failed: " + e.getMessage(), e);
        }
    }
}
