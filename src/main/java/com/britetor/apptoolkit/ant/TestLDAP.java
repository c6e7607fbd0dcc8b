/*
 * Standalone main that runs one LDIF import in secure mode. The host comes from the ldap.host
 * system property, with a built-in fallback, and errors are printed rather than rethrown.
 */
package com.britetor.apptoolkit.ant;

import com.eibus.tools.ldap.migrate.LDIFImport;
import com.novell.ldap.LDAPException;

import java.io.IOException;

public class TestLDAP {
	public static void main(String args[]) {
		LDIFImport importer = new LDIFImport(System.getProperty("ldap.host", "10.200.1.223"), 6366, "cn=Directory Manager,o=vendor.example", "<password>", "cn=vendor,o=vendor.example", "c:/test.ldif", "c:/Cordys_LDIF_Import.log");
		try {
			importer.setSecureMode(true);
			importer.ldifImport();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LDAPException e) {
			e.printStackTrace();
		}
	}
}
