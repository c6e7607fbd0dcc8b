/*
 * Returns a department tree as a flat, depth-ordered list. prepare checks the dept DN and derives
 * the organization's departments container from it. If the request names the container itself, the
 * first top-level department found is used as the root. The root is written at level 1, and
 * readSubDepts then walks the children depth-first. Each child is found by its owner attribute,
 * and its level is one more than its parent's. The rows wait under a temporary node until commit
 * moves them into the response; abort only frees that node.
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

public class GetAllDeptsMethod extends UMAbstractMethod
{
   private int tupleParent;
   private String dn;
   private String deptRootDN;

   @Override
   public boolean prepare()
      throws UMException
   {
      dn = Node.getDataElementNS(requestInterface, "dn",
         "http://schemas.cordys.com/1.0/umservice",
         "");

      if (!Util.isDeptDN(dn))
      {
         throw new UMException(LogMessages.INVALID_DEPT_DN, dn);
      }

      // Cuts the DN at the container, so "cn=sales,cn=organizational depts,o=acme" gives
      // "cn=organizational depts,o=acme". Every department, at any depth, is searched for one
      // level below this container.
      deptRootDN = dn.substring(dn.indexOf("cn=organizational depts"));

      if (deptRootDN.equals(dn))
      {
         // means dn is "cn=organizational depts,o=..."
         LDAPEntry[] subEntrys = findSubDeptEntrys(deptRootDN, deptRootDN);

         // An empty departments container means no tree has been created yet.
         if (subEntrys.length <= 0)
         {
            throw new UMException(LogMessages.HAVE_NOT_CREATE_TREE);
         }
         dn = subEntrys[0].getDN();
      }

      try
      {
         LDAPEntry entry = directory.read(dn);

         if (entry.getDN() != null)
         {
            tupleParent = document.createElement("dummy");
            // root dept's level is 1
            appendDeptToResult(tupleParent, entry, 1);

            // Children of the root start at level 2.
            readSubDepts(deptRootDN, dn, 2, tupleParent);
         }
         return true;
      }
      catch (Exception e)
      {
         throw new UMException(LogMessages.TRANSACTION_ERROR,
            Node.writeToString(requestInterface, true));
      }
   }

   @Override
   public void commit()
   {
      Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());

      Node.delete(tupleParent);
      tupleParent = 0;
   }

   @Override
   public void abort()
   {
      Node.delete(tupleParent);
      tupleParent = 0;
   }

   private void appendDeptToResult(int tupleParent, LDAPEntry entry, int level)
   {
      int tuple = Node.createElement("dept", tupleParent);

      String deptDN = entry.getDN();
      // A department without a description gets an empty name instead of failing.
      String deptName = (entry.getAttribute("description") != null) ? entry
         .getAttribute("description").getStringValue() : "";

      Node.createTextElement("deptDN", deptDN, tuple);
      Node.createTextElement("deptName", deptName, tuple);
      Node.createTextElement("level", Integer.toString(level), tuple);
   }

   private LDAPEntry[] findSubDeptEntrys(String searchRootDN, String deptDN)
   {
      LDAPEntry[] subEntrys = null;
      try
      {
         // Keeps the entries owned by the given department and leaves out those whose
         // businessCategory is V.
         String filter = "&(owner=" + deptDN + ")(!(businessCategory=V))";

         subEntrys = directory.search(
            searchRootDN, LDAPConnection.SCOPE_ONE, filter, null, false);
      }
      catch (DirectoryException e)
      {
         // no departments container yet means no tree; any other error fails the request
         if (!Util.isMissingEntry(e))
            throw new IllegalStateException(e);
         // Only a missing container reaches this point, and it is treated as having no
         // sub-departments.
         subEntrys = new LDAPEntry[0];
      }
      return subEntrys;
   }

   /**
    * Writes each child, then recurses into it before moving to the next sibling. For root A with
    * children B and C, and D under B, the rows come out as A 1, B 2, D 3, C 2.
    */
   private void readSubDepts(String deptRootDN, String superDeptDN, int level, int tupleParent)
   {
      LDAPEntry[] subEntrys = findSubDeptEntrys(deptRootDN, superDeptDN);

      for (int i = 0; i < subEntrys.length; i++)
      {
         appendDeptToResult(tupleParent, subEntrys[i], level);
         readSubDepts(deptRootDN, subEntrys[i].getDN(), level + 1,
            tupleParent);
      }
   }
}
