/*
 * Lists the virtual departments of one organization. prepare checks the organization DN and
 * searches one level under its department container for entries with businessCategory V. For each
 * match it builds a virtualdept element holding deptDN and deptName under a detached dummy
 * element. commit then moves those elements into the response and deletes the dummy, while abort
 * only deletes it, so prepare must run first.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

public class GetAllVirtualDeptsMethod extends UMAbstractMethod

{
	
	private int                               tupleParent;
	private String                            dn;
	private int                               scope        = LDAPConnection.SCOPE_ONE;
	private String                            filter       = "";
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
		if ( !Util.isOrgDN(dn)) { throw new UMException(LogMessages.INVALID_ORGANIZATION_DN, dn); }
		// The search starts at the department container, e.g. organization DN "o=org" gives
		// "cn=organizational depts,o=org".
		dn = "cn=organizational depts,".concat(dn);
		
		try
		{
			this.tupleParent = document.createElement("dummy");
			this.filter = "&(businessCategory=V)";
			LDAPEntry results[] = directory.search(dn, scope, filter, attributeNames, excludeValues);
			
			for (int i = 0; i < results.length; i++)
			{
				int tuple = Node.createElement("virtualdept", tupleParent);
				String deptDN = results[i].getDN();
				// An entry without a description attribute throws here, and the catch below turns
				// that into a TRANSACTION_ERROR for the whole request.
				String deptName = results[i].getAttribute("description").getStringValue();
				Node.createTextElement("deptDN", deptDN, tuple);
				Node.createTextElement("deptName", deptName, tuple);
			}
			
		} catch (Exception e)
		{
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node
					.writeToString(requestInterface, true));
		}
		return true;
	}
}
