package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPEntry;

public class GetDeptManagersMethod extends UMAbstractMethod
{
	private int           tupleParent;
	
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
		// A non-numeric level throws NumberFormatException here, before the try, so it is not
		// wrapped in a UMException.
		int level = Integer.parseInt(Node.getDataElementNS(requestInterface, "level",
				"http://schemas.cordys.com/1.0/umservice", "0"));
		// An empty deptDN skips this check and has no managers; any other value must be a DN under
		// the organizational depts container.
		if ( !deptDN.equals("") && ( !DN.isDN(deptDN) || deptDN.indexOf(",cn=organizational depts") < 0))
		{ throw new UMException(LogMessages.INVALID_DEPT_DN, deptDN); }
		
		try
		{
			// 1. 找到第level级的上级部门
			String dnList = deptDN.equals("") ? "" : getDeptManagers(deptDN, level);
			// 2. 构建响应
			tupleParent = document.createElement("dummy");						
			Node.createTextElement("result", dnList, tupleParent);
		} catch (Exception e)
		{
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node
					.writeToString(requestInterface, true));
		}
		return true;
	}

	
	/**
	 * Climbs the "owner" links at most level times and stops early at a missing entry or an
	 * empty owner; any other directory error is thrown. Level 0 or less uses deptDN itself. The
	 * manager entry DN is then the department's first RDN plus "cn=dept managers" plus the text
	 * after "organizational depts", e.g. "cn=sales,cn=organizational depts,o=org" gives
	 * "cn=sales,cn=dept managers,o=org".
	 */
	private String getDeptManagers(String deptDN, int level) throws DirectoryException{
		String dnList = "";
		LDAPEntry deptEntry;
		
		for(;level > 0; level--){
			deptEntry = null;
			
			try
			{
				deptEntry = directory.read(deptDN);
			} catch (Exception e)
			{
				if (!Util.isMissingEntry(e)) throw e;
			}
			if (deptEntry == null){
				break;
			}else{
				   String upperDeptDN = (deptEntry.getAttribute("owner") != null) ? deptEntry.getAttribute("owner").getStringValue() : "";				
				   if(upperDeptDN.equals("")){
					   break;
				   }else{
					   deptDN = upperDeptDN;
				   }//else_end
			}//else_end
		}//for_end
		
		// 去得到deptManager
		// 1. 构建部门负责人DN
		String deptManagersEntryDN = deptDN.split(",")[0] + ",cn=dept managers" + deptDN.split("organizational depts")[1];
		LDAPEntry deptManagerEntry = null;
		// 2. 由部门负责人DN找到部门负责人
		try {
			deptManagerEntry = directory.read(deptManagersEntryDN);
		} catch (Exception e) {
			if (!Util.isMissingEntry(e)) throw e;
		}		
		if (deptManagerEntry != null) {
			// The raw businessCategory string is returned unchanged; it is empty when the manager
			// entry or the attribute is missing.
			dnList = (deptManagerEntry.getAttribute("businessCategory") != null) ? deptManagerEntry.getAttribute("businessCategory").getStringValue() : "";
		}
		return dnList;
		
	}
}
