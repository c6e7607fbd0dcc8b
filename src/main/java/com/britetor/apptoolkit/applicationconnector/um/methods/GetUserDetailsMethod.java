/*
 * Collects one user's details into a single userDetails element. prepare reads the user's
 * organization entry and the matching authenticated-users entry. When the organization entry names
 * a department DN, prepare also reads that department, its owner department, both manager lists
 * and the user's administrating department. Part-time departments and roles are added as repeated
 * child elements. Values pass through instance fields that start as empty strings, so anything not
 * found is written as empty text. commit moves the built elements into the response and deletes
 * the dummy, while abort only deletes it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

public class GetUserDetailsMethod extends UMAbstractMethod

{
    private int tupleParent;
	private String orgUserDN;
	private String authUserDN;
	private String userName = "";
	private String position = ""; 
	private String deptDN = "";
	private String deptName = ""; 
	private String deptManagers = "";
	private String upperDeptDN = ""; 
	private String upperDeptName = ""; 
	private String upperDeptManagers = "";
	private String adminDeptDN = "";
	private String adminDeptName = "";
	private String userID = ""; 
	private String userEmail = ""; 
	private String userPartimeDepts = ""; 
	private String[] partimeDeptArray;
	private String userPhoneNumber = "";
	private String userAddress = "";
	private String userState = "";
    private String[] roles;
    private String[] attributeNames = null;
    private boolean excludeValues = false;

	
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
		orgUserDN = Node.getDataElementNS(requestInterface, "dn", "http://schemas.cordys.com/1.0/umservice", "");
		if (!Util.isUserDN(orgUserDN)) { throw new UMException(LogMessages.INVALID_USER_DN, orgUserDN); }
		// 求得用户所在的authenticated usres列表中的dn
		String orgPath = orgUserDN.split("organizational users,o=")[1];
		// The organization RDN after "organizational users,o=" is dropped, e.g.
		// "cn=u1,cn=organizational users,o=org1,cn=c,o=x" gives orgPath "org1,cn=c,o=x" and
		// "cn=u1,cn=authenticated users,cn=c,o=x".
		authUserDN = orgUserDN.split(",")[0] + ",cn=authenticated users" + orgPath.substring(orgPath.split(",")[0].length()) ;

		try
		{
			this.tupleParent = document.createElement("dummy");
			LDAPEntry orgUserEntry = directory.read(orgUserDN);
			LDAPEntry authUserEntry = directory.read(authUserDN);
			// prepare returns false, without building a userDetails element, when either read
			// gives null.
			if(orgUserEntry == null || authUserEntry == null) return false;
			
			userName = (orgUserEntry.getAttribute("description") != null) ? orgUserEntry.getAttribute("description").getStringValue() : "";
			// busextension holds the user's department DN, which drives all the department lookups
			// below.
			deptDN = (orgUserEntry.getAttribute("busextension") != null) ? orgUserEntry.getAttribute("busextension").getStringValue() : "";
			position = (authUserEntry.getAttribute("name") != null) ? authUserEntry.getAttribute("name").getStringValue() : "";
			userID = (authUserEntry.getAttribute("facsimileTelephoneNumber") != null) ? authUserEntry.getAttribute("facsimileTelephoneNumber").getStringValue() : "";
			userEmail = (authUserEntry.getAttribute("mail") != null) ? authUserEntry.getAttribute("mail").getStringValue() : "";
			userAddress = (authUserEntry.getAttribute("registeredAddress") != null) ? authUserEntry.getAttribute("registeredAddress").getStringValue() : "";
			userPhoneNumber = (authUserEntry.getAttribute("telephoneNumber") != null) ? authUserEntry.getAttribute("telephoneNumber").getStringValue() : "";
			userPartimeDepts = (authUserEntry.getAttribute("labeleduri") != null) ? authUserEntry.getAttribute("labeleduri").getStringValue() : "";
			userState = (authUserEntry.getAttribute("c") != null) ? authUserEntry.getAttribute("c").getStringValue() : "";			
			// An empty labeleduri gives a one-element array holding "", which the loop below
			// skips, as it skips empty parts such as the middle of "a;;b".
			partimeDeptArray = userPartimeDepts.split(";");
			// A user entry without a role attribute throws here, and the request fails with
			// TRANSACTION_ERROR.
			roles = orgUserEntry.getAttribute("role").getStringValueArray();
			
			// The department, parent and administrating department are looked up only when
			// busextension is a DN; otherwise those fields keep their current values, which start
			// empty.
			if (DN.isDN(deptDN))
			{
				LDAPEntry deptEntry = directory.read(deptDN);
				deptName = (deptEntry.getAttribute("description") != null) ? deptEntry.getAttribute("description").getStringValue() : "";
				// 得到部门负责人列表
				deptManagers = getDeptManagers(deptDN);
				upperDeptDN = (deptEntry.getAttribute("owner") != null) ? deptEntry.getAttribute("owner").getStringValue() : "";
				if (DN.isDN(upperDeptDN))
				{					
					LDAPEntry upperDeptEntry = directory.read(upperDeptDN);
					upperDeptName = (upperDeptEntry.getAttribute("description") != null) ? upperDeptEntry.getAttribute("description").getStringValue() : "";
					// 得到部门负责人列表
					upperDeptManagers = getDeptManagers(upperDeptDN);	
				} 
				// 得到管理单位dn.				
				adminDeptDN = getAdminDeptDNEntry(orgUserDN);
				// The administrating department comes from the user DN, not from the department,
				// yet it is sought only inside this branch. An empty result skips the read.
				if(!adminDeptDN.equals("")){				
					LDAPEntry adminDeptEntry = directory.read(adminDeptDN);
					adminDeptName = (adminDeptEntry.getAttribute("description") != null) ? adminDeptEntry.getAttribute("description").getStringValue() : "";
				}								
			} 

			int tuple = Node.createElement("userDetails", tupleParent);
			Node.createTextElement("userName", userName, tuple);
			Node.createTextElement("position", position, tuple);
			Node.createTextElement("deptDN", deptDN, tuple);
			Node.createTextElement("deptName", deptName, tuple);
			Node.createTextElement("deptManagers", deptManagers, tuple);
			Node.createTextElement("upperDeptDN", upperDeptDN, tuple);
			Node.createTextElement("upperDeptName", upperDeptName, tuple);
			Node.createTextElement("upperDeptManagers", upperDeptManagers, tuple);
			Node.createTextElement("adminDeptDN", adminDeptDN, tuple);
			Node.createTextElement("adminDeptName", adminDeptName, tuple);
			Node.createTextElement("userID", userID, tuple);
			Node.createTextElement("userEmail", userEmail, tuple);
			Node.createTextElement("userPhoneNumber", userPhoneNumber, tuple);
			Node.createTextElement("userAddress", userAddress, tuple);
			// 用户状态
			Node.createTextElement("userState", userState, tuple);
			
			
			// 兼职部门
			for(int i=0;i<partimeDeptArray.length;i++){
				// Each non-empty part that is a DN gets a partimeDepts element with its DN and
				// that department's description, or "" when the read returns null.
				if(!partimeDeptArray[i].equals("") && DN.isDN(partimeDeptArray[i])){
					int partimeDeptsNode = Node.createElement("partimeDepts", tuple);
					Node.createTextElement("deptDN", partimeDeptArray[i], partimeDeptsNode);
					// 找到兼职部门名称
					LDAPEntry deptEntry = directory.read(partimeDeptArray[i]);
					String partimeDeptName = "";
					if(deptEntry != null)partimeDeptName = (deptEntry.getAttribute("description") != null) ? deptEntry.getAttribute("description").getStringValue() : "";					
					Node.createTextElement("deptName", partimeDeptName, partimeDeptsNode);
				}
			}
			
			// 角色
			for(int i=0;i<roles.length;i++){
				Node.createTextElement("role", roles[i], tuple);
			}
			
			return true;
		} catch (Exception e)
		{
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node
					.writeToString(requestInterface, true));
		}
	}
	
	// 1. 管理单位判断方法：
    // (1) 根据userDN，找到“dept administrators"节点下，业务扩展部分包含该userDN的数据记录;
    // (2) 取得所有记录的所有者部门(owner值)，在上述部门列表中逐个比较上下级关系，取其中的上级部门，
    //     即为该员工的管理单位。
	private String getAdminDeptDNEntry(String userDN) {		
		// The search base replaces the user's RDN and the users container with the administrators
		// container, e.g. "cn=u1,cn=organizational users,o=org1" gives "cn=dept
		// administrators,o=org1". The search covers the whole subtree.
		String dn = "cn=dept administrators," + userDN.split("cn=organizational users,")[1];
		// Wildcards on both sides make businessCategory match when it contains the user DN
		// anywhere. Escaping keeps any '*' or parenthesis in the DN literal.
		String filter = "&(businessCategory=*" + escapeFilterValue(userDN) + "*)";
		try {
			LDAPEntry results[] = directory.search(dn, LDAPConnection.SCOPE_SUB, filter, this.attributeNames, this.excludeValues);
			if (results.length == 0)
            {
                return ""; 
            }
			if (results.length == 1)
			{				
				// A single match returns its owner with no ancestor check. A match without owner
				// throws a NullPointerException, which this method doesn't catch, so prepare
				// reports TRANSACTION_ERROR.
				return results[0].getAttribute("owner").getStringValue();				
			}
			String deptDN = results[0].getAttribute("owner").getStringValue();
			for (int i = 1; i < results.length; i++) {
				String tmpDeptDN = results[i].getAttribute("owner").getStringValue();
				// The candidate is replaced when the next owner lies above it in the owner chain.
				// For example, owners "cn=a,…" (whose owner is "cn=b,…") and then "cn=b,…" end
				// with "cn=b,…". With unrelated owners, the first one found is kept.
				if (isAncestor(deptDN, tmpDeptDN)) deptDN = tmpDeptDN;
			}
			
			return deptDN;
		} catch (DirectoryException e) {
		} 
		return "";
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
			// Errors that Util.isMissingEntry accepts mean there is no manager entry, giving "";
			// other errors are rethrown.
			if (!Util.isMissingEntry(e)) throw e;
		}		
		if (deptManagerEntry != null) {
			dnList = (deptManagerEntry.getAttribute("businessCategory") != null) ? deptManagerEntry.getAttribute("businessCategory").getStringValue() : "";
		}
		return dnList;
	}
	
	/**
	 * Returns true when upperDeptDN appears anywhere in deptDN's chain of owner links, reading one
	 * entry per step. The walk stops with false at an entry without an owner DN, and deptDN itself
	 * is never compared.
	 */
	private boolean isAncestor(String deptDN, String upperDeptDN) throws DirectoryException {
		LDAPEntry entry = directory.read(deptDN);
		String currentUpperDeptDN;
		while (entry != null && entry.getAttribute("owner") != null && DN.isDN(entry.getAttribute("owner").getStringValue())) {
			currentUpperDeptDN = entry.getAttribute("owner").getStringValue();
			if (currentUpperDeptDN.equals(upperDeptDN)) return true;
			entry = directory.read(currentUpperDeptDN);
		}
		return false;
	}
	
	// Escapes characters that have a special meaning in LDAP search filters
	private static String escapeFilterValue(String value)
	{
		// Backslash, '*', '(', ')' and NUL each become a backslash plus two hex digits, e.g. "a*b"
		// gives "a\2ab".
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
