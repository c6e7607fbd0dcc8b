/*
 * Returns the parent of one department. prepare reads the department's owner attribute. When that
 * attribute holds a DN, prepare reads the parent's description and manager list and writes one
 * dept element with deptDN, deptName and deptManager under a detached dummy element. Without a
 * valid owner, nothing is added. commit moves the built elements into the response and deletes the
 * dummy, while abort only deletes it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPEntry;

public class GetUpperDeptMethod extends UMAbstractMethod
{
	
	private int tupleParent;
	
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
		String deptDN = Node.getDataElementNS(requestInterface, "deptDN", "http://schemas.cordys.com/1.0/umservice", "");
		// Requiring ",cn=organizational depts" with a leading comma rules out the container DN
		// itself, which starts with "cn=organizational depts".
		if (!DN.isDN(deptDN) || deptDN.indexOf(",cn=organizational depts") < 0) { throw new UMException(
				LogMessages.INVALID_DEPT_DN, deptDN); }
		try
		{
			tupleParent = document.createElement("dummy");
			LDAPEntry deptEntry = directory.read(deptDN);
			String upperDeptDN = (deptEntry.getAttribute("owner") != null) ? deptEntry
					.getAttribute("owner").getStringValue()
					: "";
					if (DN.isDN(upperDeptDN)) {
						LDAPEntry upperDeptEntry = directory.read(upperDeptDN);
						String upperDeptName = (upperDeptEntry.getAttribute("description") != null) ? upperDeptEntry
								.getAttribute("description").getStringValue()
								: "";
								String upperDeptManagers = getDeptManagers(upperDeptDN);
								int tuple = Node.createElement("dept", tupleParent);
								Node.createTextElement("deptDN", upperDeptDN, tuple);
								Node.createTextElement("deptName", upperDeptName, tuple);
								Node.createTextElement("deptManager", upperDeptManagers, tuple);
					}
					return true;
		}catch (Exception e)
		{
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node
					.writeToString(requestInterface, true));
		}
	}
	
	/**
	 * Derives the manager entry DN, e.g. "cn=sales,cn=organizational depts,o=org" gives
	 * "cn=sales,cn=dept managers,o=org". A missing entry or attribute gives "".
	 */
	private String getDeptManagers(String deptDN) throws DirectoryException{
		String dnList = "";

		// 去得到deptManager
		// 1. 构建部门负责人DN
		String deptManagersEntryDN = deptDN.split(",")[0] + ",cn=dept managers" + deptDN.split("organizational depts")[1];
		LDAPEntry deptManagerEntry = null;
		// 2. 由部门负责人DN找到部门负责人
		try {
			deptManagerEntry = directory.read(deptManagersEntryDN);
		} catch (Exception e) {
			// Errors that Util.isMissingEntry accepts leave the entry null and give ""; all other
			// errors are rethrown to the caller.
			if (!Util.isMissingEntry(e)) throw e;
		}		
		if (deptManagerEntry != null) {
			dnList = (deptManagerEntry.getAttribute("businessCategory") != null) ? deptManagerEntry.getAttribute("businessCategory").getStringValue() : "";
		}
		return dnList;
	}
}
