/*
 * Seeds the shared host's directory over a plain LDAP connection, then posts each UM service
 * method through the gateway and checks the response elements or the fault text. Seeding takes two
 * steps around Initialize: the organization first, the other units only after Initialize has run.
 * Several tests change the directory (role members, a password, deleted entries), so the seed
 * files must hold separate entries for every case the tests touch.
 */
package com.britetor.apptoolkit.applicationconnector.um;

import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPMessage;
import com.novell.ldap.LDAPSearchResult;
import com.novell.ldap.util.LDIFReader;

import java.io.FileInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The UMService methods, posted to the gateway, over the host's in-memory LDAP server. */
class UMConnectorTest {
	/**
	 * DNs of the seeded organization, its departments and users; these must match the LDIF seed
	 * files.
	 */
	private static final String O = "o=acme,cn=cordys,o=example";
	private static final String DEPTS = "cn=organizational depts," + O;
	private static final String HQ = "cn=hq," + DEPTS;
	private static final String SALES = "cn=sales," + DEPTS;
	private static final String PROJECT = "cn=project," + DEPTS;
	private static final String ALICE = "cn=alice,cn=organizational users," + O;
	private static final String BOB = "cn=bob,cn=organizational users," + O;
	/**
	 * One plain connection to the host's directory, used both to seed entries and to read them
	 * back without the service.
	 */
	private static LDAPConnection ldap;

	@BeforeAll
	static void directory() throws Exception {
		HostFixture.host();
		ldap = new LDAPConnection();
		// The port comes from the property HostFixture.host() set, so host() must be called first.
		ldap.connect("localhost", Integer.parseInt(EIBProperties.getProperty("bus.ldap.processor.port", "")));
		seed("src/test/resources/acme-org.ldif");
		// Initialize must succeed between the two seeds; a fault text here fails the whole class.
		assertNull(fault(um("Initialize", "<dn>" + O + "</dn>")));
		seed("src/test/resources/acme-units.ldif");
	}

	private static void seed(String file) throws Exception {
		LDIFReader reader = new LDIFReader(new FileInputStream(file));
		// Each record is added as an entry; readMessage gives null at the end of the file, which
		// ends the loop.
		for (LDAPMessage m = reader.readMessage(); m != null; m = reader.readMessage()) {
			ldap.add(((LDAPSearchResult) m).getEntry());
		}
	}

	/**
	 * Methods go to the umservice namespace rather than a Ws-AppServer package, so
	 * HostFixture.call does not fit here.
	 */
	private static int um(String method, String params) throws Exception {
		return HostFixture.post("<" + method + " xmlns=\"http://schemas.cordys.com/1.0/umservice\">" + params + "</" + method + ">");
	}

	/**
	 * A null default lets an assertion tell a missing element from an empty one.
	 */
	private static String text(int response, String path) {
		return Find.firstDataWithDefault(response, path, null);
	}

	@Test
	void initializeCreatedTheContainersOnce() throws Exception {
		// Reading the container directly shows Initialize created it; a second Initialize must not
		// fault, and the DN cn=x must fault with its own text.
		assertEquals("cn=dept managers," + O, ldap.read("cn=dept managers," + O).getDN());
		assertNull(fault(um("Initialize", "<dn>" + O + "</dn>")));
		assertEquals("Invalid DN: cn=x", fault(um("Initialize", "<dn>cn=x</dn>")));
	}

	@Test
	void departmentsAndTheirTree() throws Exception {
		int all = um("GetAllDepts", "<dn>" + DEPTS + "</dn>");
		// In document order the first dept is the head office, the element two parents above
		// Sales's deptName carries level 2, and the virtual project team is absent from
		// GetAllDepts.
		int[] depts = Find.match(all, "?<dept>");
		assertEquals("Head office", Node.getDataElement(depts[0], "deptName", ""));
		assertEquals("2", Node.getDataElement(Find.firstMatch(all, "?<dept><deptName>\"Sales\".parent.parent"), "level", ""));
		assertEquals(0, Find.match(all, "?<dept><deptName>\"Project team\"").length);

		// With depth 1 and includeVirtualDept true, the project team appears as the description
		// string of a nested entry.
		int objects = um("GetDeptObjects", "<dn>" + HQ + "</dn><depth>1</depth><includeVirtualDept>true</includeVirtualDept>");
		assertEquals("Project team", text(objects, "?<entry><entry><description><string>\"Project team\""));

		int upper = um("GetUpperDept", "<deptDN>" + SALES + "</deptDN>");
		assertEquals("Head office", text(upper, "?<deptName>"));
		// Manager lists come back as DNs each followed by a semicolon, as every ALICE + ";"
		// expectation shows.
		assertEquals(ALICE + ";", text(upper, "?<deptManager>"));
		// IsAncestor is checked both ways: Sales under HQ is true, HQ under Sales is false.
		assertEquals("true", text(um("IsAncestor", "<deptDN>" + SALES + "</deptDN><upperDeptDN>" + HQ + "</upperDeptDN>"), "?<result>"));
		assertEquals("false", text(um("IsAncestor", "<deptDN>" + HQ + "</deptDN><upperDeptDN>" + SALES + "</upperDeptDN>"), "?<result>"));
		assertEquals(ALICE + ";", text(um("GetDeptManagers", "<deptDN>" + SALES + "</deptDN><level>1</level>"), "?<result>"));
		assertEquals("Invalid department DN: bad", fault(um("GetAllDepts", "<dn>bad</dn>")));
	}

	@Test
	void usersTheirUnitsAndDetails() throws Exception {
		int units = um("GetUserUnits", "<dn>" + ALICE + "</dn>");
		// The user's units are expected in the order real, part-time, virtual; the first is read
		// from the first tuple's old Unit, the other two by position among all unitType nodes.
		assertEquals("real,partime,virtual", String.join(",", new String[] { text(units, "?<tuple><old><Unit><unitType>"),
				Node.getData(Find.match(units, "?<unitType>")[1]), Node.getData(Find.match(units, "?<unitType>")[2]) }));

		int details = um("GetUserDetails", "<dn>" + ALICE + "</dn>");
		assertEquals("Alice Smith", text(details, "?<userName>"));
		assertEquals("Head office", text(details, "?<deptName>"));
		assertEquals(HQ, text(details, "?<adminDeptDN>"));
		assertEquals("alice@acme.test", text(details, "?<userEmail>"));
		assertEquals("Sales", text(details, "?<partimeDepts><deptName>"));
		assertEquals("cn=approver,cn=organizational roles," + O, text(details, "?<role>"));
		// Unknown user DNs fault with the DN echoed in the text, for details and for units alike.
		assertEquals("Invalid user DN: nobody", fault(um("GetUserDetails", "<dn>nobody</dn>")));
		assertEquals("Invalid user DN: nodn", fault(um("GetUserUnits", "<dn>nodn</dn>")));

		// Category chooses the filter: manager with a Unit lists that unit's managers; role with a
		// Unit and a Role lists the users holding that role there.
		assertEquals(BOB + ";", text(um("GetUserList", "<Category>manager</Category><Unit>" + SALES + "</Unit>"), "?<result>"));
		assertEquals(ALICE + ";", text(um("GetUserList", "<Category>role</Category><Unit>" + HQ + "</Unit><Role>cn=approver,cn=organizational roles,"
				+ O + "</Role>"), "?<result>"));
		int position = um("GetUsersForPosition", "<positionDN>cn=manager,cn=organizational positions," + O + "</positionDN>");
		assertEquals(ALICE, text(position, "?<userDN>"));
	}

	@Test
	void rolesRoleGroupsPositionsAndVirtualDepartments() throws Exception {
		// The default sort is ascending, so Approver comes first; with descending it must take the
		// last position of a list of the same length.
		int[] ascending = Find.match(um("GetAllRoles", "<dn>" + O + "</dn>"), "?<roleName>");
		assertEquals("Approver", Node.getData(ascending[0]));
		int descending = um("GetAllRoles", "<dn>" + O + "</dn><sort>descending</sort>");
		assertEquals("Approver", Node.getData(Find.match(descending, "?<roleName>")[ascending.length - 1]));
		assertEquals("Managers", text(um("GetAllRoles", "<dn>" + O + "</dn>"), "?<role><roleGroupName>"));
		assertEquals("Managers", text(um("GetAllRoleGroups", "<dn>" + O + "</dn>"), "?<roleGroupName>"));
		assertEquals("Approver", text(um("GetRolesForRoleGroup", "<dn>cn=managers,cn=organizational rolegroups," + O + "</dn>"), "?<roleName>"));
		assertEquals("1", text(um("GetAllPositions", "<dn>" + O + "</dn>"), "?<positionLevel>"));
		assertEquals(PROJECT, text(um("GetAllVirtualDepts", "<dn>" + O + "</dn>"), "?<deptDN>"));
		int users = um("GetVirtualDeptUsers", "<deptDN>" + PROJECT + "</deptDN>");
		// The second member of the virtual department belongs to Sales, so each member's home
		// department is reported.
		assertEquals(SALES, Node.getDataElement(Find.match(users, "?<user>")[1], "userDeptDN", ""));
		// A virtual department without members must still answer with a
		// GetVirtualDeptUsersResponse element holding zero users.
		int none = um("GetVirtualDeptUsers", "<deptDN>cn=pilot," + DEPTS + "</deptDN>");
		assertEquals("GetVirtualDeptUsersResponse", Node.getLocalName(none));
		assertEquals(0, Find.match(none, "?<user>").length);
	}

	@Test
	void roleUsersAndPasswordsChange() throws Exception {
		String auditor = "cn=clerk,cn=organizational roles," + O;
		String approver = "cn=approver,cn=organizational roles," + O;
		String ghost = "cn=ghost,cn=organizational users," + O;
		// One unknown user makes the whole change fault, and the lookup after it shows the
		// approver role still held by ALICE alone, so no part of the change was kept.
		assertNotNull(fault(um("ChangeRoleUsers", "<roleDN>" + approver + "</roleDN><userDN>" + BOB + "</userDN><userDN>" + ghost + "</userDN>")));
		assertEquals(ALICE + ";", text(um("GetUserList", "<Category>role</Category><Role>" + approver + "</Role>"), "?<result>"));
		// A valid change to the clerk role succeeds and is seen by GetUserList at once.
		assertNull(fault(um("ChangeRoleUsers", "<roleDN>" + auditor + "</roleDN><userDN>" + ALICE + "</userDN>")));
		assertEquals(ALICE + ";", text(um("GetUserList", "<Category>role</Category><Role>" + auditor + "</Role>"), "?<result>"));

		assertNull(fault(um("ChangePassword", "<userDN>" + ALICE + "</userDN><oldPassword>secret</oldPassword><userPassword>n3w</userPassword>")));
		// The new password is read from the user's entry under authenticated users, outside the
		// organization, and compared as stored text.
		assertEquals("n3w", ldap.read("cn=alice,cn=authenticated users,cn=cordys,o=example").getAttribute("busauthenticationuserpassword").getStringValue());
		// The old password no longer matches after the change above, so these steps must keep this
		// order.
		assertEquals("The old password is wrong", fault(um("ChangePassword", "<userDN>" + ALICE + "</userDN><oldPassword>secret</oldPassword><userPassword>x</userPassword>")));
		// A user without an entry gives a generic processing error naming the DN; an empty new
		// password is refused even with the right old one.
		assertEquals("Error while processing the request: " + ghost,
				fault(um("ChangePassword", "<userDN>" + ghost + "</userDN><oldPassword>n3w</oldPassword><userPassword>x</userPassword>")));
		assertEquals("The new password is empty", fault(um("ChangePassword", "<userDN>" + ALICE + "</userDN><oldPassword>n3w</oldPassword><userPassword/>")));
	}

	@Test
	void entriesAreDeletedUnlessADepartmentHasUsers() throws Exception {
		// HQ still has users, so deleting it faults; a user, an empty department and a role are
		// deleted without fault.
		assertEquals("The department " + HQ + " still has users", fault(um("DeleteEntry", "<dn>" + HQ + "</dn><type>dept</type>")));
		assertNull(fault(um("DeleteEntry", "<dn>cn=carl,cn=organizational users," + O + "</dn><type>user</type>")));
		assertNull(fault(um("DeleteEntry", "<dn>cn=empty," + DEPTS + "</dn><type>dept</type>")));
		assertNull(fault(um("DeleteEntry", "<dn>cn=temp,cn=organizational roles," + O + "</dn><type>role</type>")));

		// Checks read the directory directly: the empty department is gone and BOB's role
		// attribute must hold exactly one value.
		assertThrows(LDAPException.class, () -> ldap.read("cn=empty," + DEPTS));
		assertEquals(1, ldap.read(BOB).getAttribute("role").getStringValueArray().length);
		// An unknown type faults even for a DN that exists.
		assertEquals("Invalid type: x", fault(um("DeleteEntry", "<dn>" + HQ + "</dn><type>x</type>")));
	}

	@Test
	void executeSOAPAndUnknownMethods() throws Exception {
		// ExecuteSOAP takes a whole envelope inside soap, runs the inner method and returns that
		// method's response nested in its own.
		int response = um("ExecuteSOAP", "<soap><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
				+ "<GetAllPositions xmlns=\"http://schemas.cordys.com/1.0/umservice\"><dn>" + O + "</dn></GetAllPositions></SOAP:Body></SOAP:Envelope></soap>");
		assertEquals("Manager", text(response, "?<GetAllPositionsResponse><position><positionName>"));
		// Without a soap element the call faults with a text starting Invalid SOAP request;
		// unknown methods and a bad role group DN fault too.
		assertTrue(fault(um("ExecuteSOAP", "<senderUserDN>" + ALICE + "</senderUserDN>")).startsWith("Invalid SOAP request"));
		assertEquals("The method Unknown is not implemented", fault(um("Unknown", "")));
		assertTrue(fault(um("GetAllRoleGroups", "<dn>x</dn>")).startsWith("Invalid DN"));
	}
}
