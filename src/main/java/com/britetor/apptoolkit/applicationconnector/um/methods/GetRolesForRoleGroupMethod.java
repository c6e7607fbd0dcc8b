/*
 * Lists the roles tied to one role group. prepare maps the group DN to the matching roles
 * container and searches one level there for entries whose busextension equals the group DN. It
 * can sort the results, then adds a role element with roleDN and roleName for each under a
 * detached dummy element. commit moves those elements into the response and deletes the dummy,
 * while abort only deletes it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPCompareAttrNames;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

import java.util.Arrays;

public class GetRolesForRoleGroupMethod extends UMAbstractMethod
{
	
	private int                               tupleParent;
	private String                            dn;
	private int                               scope        = LDAPConnection.SCOPE_ONE;
	private String                            sort;
	private String                            filter;
	private String[]                          attributeNames = null;
	private boolean                           excludeValues = false;
	
	@Override
	public void abort()
	{
		Node.delete(tupleParent);
		tupleParent = 0;
	}
	
	@Override
	public void commit()
	{
		Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
		Node.delete(tupleParent);
		tupleParent = 0;
	}
	
	@Override
	public boolean prepare() throws UMException
	{
		dn = Node.getDataElementNS(requestInterface, "dn", "http://schemas.cordys.com/1.0/umservice", "");
		if (dn.equals("") || dn.indexOf("cn=organizational rolegroups") < 0)
		{ throw new UMException(LogMessages.INVALID_DN, dn); }
		
		// Everything after "cn=organizational rolegroups" is kept, e.g. "cn=g1,cn=organizational
		// rolegroups,o=org" gives "cn=organizational roles,o=org".
		String rootDN = "cn=organizational roles"
				+ dn.split("cn=organizational rolegroups")[1];
		this.filter = "&(busextension=" + escapeFilterValue(dn) + ")";
		// The sort order is ascending when the request has no sort element.
		this.sort = Node.getDataElementNS(requestInterface, "sort", "http://schemas.cordys.com/1.0/umservice",
				"ascending");
		
		try
		{
			this.tupleParent = document.createElement("dummy");
			LDAPEntry results[] = directory.search(rootDN, scope, filter, attributeNames, excludeValues);
			

			// Entries are compared by cn, then o, then ou. A sort value other than ascending or
			// descending, in any letter case, keeps the order the search returned.
			if (sort.equalsIgnoreCase("ascending"))
			{
				Arrays.sort(results, new LDAPCompareAttrNames(new String[] { "cn", "o", "ou" },
						new boolean[] { true, true, true }));
			} else if (sort.equalsIgnoreCase("descending"))
			{
				Arrays.sort(results, new LDAPCompareAttrNames(new String[] { "cn", "o", "ou" },
						new boolean[] { false, false, false }));
			}
			
			for (int i = 0; i < results.length; i++)
			{
				int tuple = Node.createElement("role", tupleParent);
				String roleDN = results[i].getDN();
				// A role without a description attribute throws here, and the request ends with
				// TRANSACTION_ERROR.
				String roleName = results[i].getAttribute("description").getStringValue();
				Node.createTextElement("roleDN", roleDN, tuple);
				Node.createTextElement("roleName", roleName, tuple);
			}
			
			return true;
		} catch (Exception e)
		{
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node
					.writeToString(requestInterface, true));
		}
	}
	
	// Escapes characters that have a special meaning in LDAP search filters
	private static String escapeFilterValue(String value)
	{
		// For example, "*" becomes "\2a", so a group DN containing it matches literally instead of
		// acting as a wildcard.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '\\':
					sb.append("\\5c");
					break;
				case '*':
					sb.append("\\2a");
					break;
				case '(':
					sb.append("\\28");
					break;
				case ')':
					sb.append("\\29");
					break;
				case '\0':
					sb.append("\\00");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
