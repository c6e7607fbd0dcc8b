/*
 * Returns one department and its sub-departments, down to a requested depth, as a single tuple/old
 * element. prepare resolves the start DN, using the first top-level department when the container
 * itself is given, and reads that entry. readSubDepts then recurses through findSubDeptEntrys,
 * which finds children by matching their owner attribute to the parent DN. Every search runs one
 * level under the same container, so the tree comes only from owner links. commit appends the
 * tuple to the response and abort deletes it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

public class GetDeptObjectsMethod extends UMAbstractMethod
{
	private int tuple;
	
	// 取消
	@Override
	public void abort()
	{
		Node.delete(tuple);
		tuple = 0;
	}
	
	// 提交
	@Override
	public void commit()
	{
		Node.appendToChildren(tuple, response.getXMLNode());
		tuple = 0;		
	}
	
	@Override
	public boolean prepare() throws UMException
	{
		LDAPEntry entry = null;
		int depth = -1;
		String dn = Node.getDataElementNS(requestInterface, "dn", "http://schemas.cordys.com/1.0/umservice", "");
		String strDepth = Node.getDataElementNS(requestInterface, "depth", "http://schemas.cordys.com/1.0/umservice", "");
		boolean includeVirtualDept = Boolean.valueOf(Node.getDataElementNS(requestInterface, "includeVirtualDept", "http://schemas.cordys.com/1.0/umservice", "true"));

		try {
			depth = Integer.parseInt(strDepth);
		} catch(NumberFormatException e) {
			// A missing or non-numeric depth becomes 0, which returns only the start department
			// without children.
			depth = 0;
		}
		// 检查部门dn
		if (!Util.isDeptDN(dn))  throw new UMException(LogMessages.INVALID_DEPT_DN, dn);
		// 构建查询开始dn
		String deptRootDN = dn.substring(dn.indexOf("cn=organizational depts"));
		// The container DN is the text from "cn=organizational depts" on, e.g.
		// "cn=sales,cn=organizational depts,o=org" gives "cn=organizational depts,o=org". When dn
		// is the container itself, the first department owned by the container is used, virtual
		// ones included.
		if (deptRootDN.equals(dn)) {
			// 如果dn是root(root的上级节点是root),则查找第一个部门
			LDAPEntry[] subEntrys = findSubDeptEntrys(deptRootDN, deptRootDN, true);
			if (subEntrys.length > 0)
				dn = subEntrys[0].getDN();
			else
				throw new UMException(LogMessages.HAVE_NOT_CREATE_TREE);
		}
		// 读取dn指定的部门
		try {
			entry = directory.read(dn);
			if (entry.getDN() != null) {
				tuple = document.createElement("tuple");
				int old = Node.createElement("old", tuple);
				int iEntry = Util.appendToChildren(entry, old);
				readSubDepts(deptRootDN, dn, iEntry, depth, includeVirtualDept);
			}
		} catch(Exception e) {
			throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
		}
		return true;
	}
	
	private void readSubDepts(String deptRootDN, String superDeptDN, int iEntry,int depth, boolean includeVirtualDept)
	{
		// Each level down uses one unit of depth: depth 2 adds children and grandchildren, and
		// calls reaching depth 0 return at once.
		if (depth > 0){
			depth--;
		}else {
			return;
		}
		LDAPEntry[] subEntrys = findSubDeptEntrys(deptRootDN, superDeptDN, includeVirtualDept);
		for (int i = 0;i< subEntrys.length; i++)		
		{
			int tmpEntry = Util.appendToChildren(subEntrys[i], iEntry);
			readSubDepts(deptRootDN, subEntrys[i].getDN(), tmpEntry, depth, includeVirtualDept);
		}
	}
	
	private LDAPEntry[] findSubDeptEntrys(String searchRootDN, String deptDN, boolean includeVirtualDept)
	{
		try {
			String filter = "&(owner=".concat(escapeFilterValue(deptDN)).concat(")");
			if (!includeVirtualDept) {
				filter = filter.concat("(!(businessCategory=V))");
			}
			
			// A DirectoryException gives an empty array, so a failed search looks like a
			// department without children.
			return directory.search(searchRootDN, LDAPConnection.SCOPE_ONE, filter, null, false);
		} catch(DirectoryException e) {
		}
		return new LDAPEntry[] {};
	}
	
	// Escapes characters that have a special meaning in LDAP search filters
	private static String escapeFilterValue(String value)
	{
		// Backslash, '*', '(', ')' and NUL each become a backslash plus two hex digits, e.g.
		// "cn=a(1)" gives "cn=a\281\29". Other characters pass unchanged.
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
