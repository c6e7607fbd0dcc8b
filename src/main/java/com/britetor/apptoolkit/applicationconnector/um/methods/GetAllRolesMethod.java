/*
 * Lists the roles of an organization, optionally sorted. prepare searches one level under
 * "cn=organizational roles" and leaves out roles whose cn starts with everyoneIn. It sorts by cn,
 * then o, then ou, when asked. For each role it adds the DN and the description. When the role's
 * busextension names a role group, it also reads that group and adds its DN and name. The rows are
 * kept under a temporary node until commit moves them into the response; abort only frees it.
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

public class GetAllRolesMethod extends UMAbstractMethod
{
   private int tupleParent;
   private String dn;
   private int scope = LDAPConnection.SCOPE_ONE;
   private String sort;
   private String filter;
   private String[] attributeNames = null;
   private boolean excludeValues = false;

   @Override
   public boolean prepare()
         throws UMException
   {
      dn = Node.getDataElementNS(requestInterface, "dn",
            "http://schemas.cordys.com/1.0/umservice",
            "");

      // Only an "o=" prefix is checked, so "o=acme" passes and "cn=x,o=acme" is rejected.
      if (dn.equals("") || !dn.startsWith("o="))
      {
         throw new UMException(LogMessages.INVALID_ORGANIZATION_DN, dn);
      }

      dn = "cn=organizational roles," + dn;
      filter = "&(!(cn=everyoneIn*))";
      // Defaults to "ascending". Any value other than ascending or descending, in any letter case,
      // leaves the search order unchanged.
      sort = Node.getDataElementNS(requestInterface, "sort",
            "http://schemas.cordys.com/1.0/umservice",
            "ascending");

      try
      {
         tupleParent = document.createElement("dummy");

         LDAPEntry[] results = directory.search(dn, scope, filter, attributeNames, excludeValues);

         if (sort.equalsIgnoreCase("ascending"))
         {
            // The three flags give the direction for each key in turn; true sorts all of cn, o and
            // ou ascending.
            Arrays.sort(results, new LDAPCompareAttrNames(new String[] {
               "cn", "o", "ou" }, new boolean[] { true, true, true }));
         }
         else if (sort.equalsIgnoreCase("descending"))
         {
            Arrays.sort(results, new LDAPCompareAttrNames(new String[] {
               "cn", "o", "ou" }, new boolean[] { false, false, false }));
         }

         for (int i = 0; i < results.length; i++)
         {
            int tuple = Node.createElement("role", tupleParent);

            String roleDN = results[i].getDN();
            // A role without a description throws here, which fails the whole request as
            // TRANSACTION_ERROR.
            String roleName = results[i].getAttribute("description").getStringValue();

            Node.createTextElement("roleDN", roleDN, tuple);
            Node.createTextElement("roleName", roleName, tuple);

            String roleGroupDN = results[i].getAttribute("busextension") == null ? "" :
               results[i].getAttribute("busextension").getStringValue();

            // The test is "greater than 0", not "at least 0". A group DN such as
            // "cn=g1,cn=organizational rolegroups,o=acme" passes, but a value that starts with the
            // container name, or an empty busextension, adds no group.
            if (roleGroupDN.indexOf("cn=organizational rolegroups") > 0)
            {
               LDAPEntry roleGroupEntry = directory.read(roleGroupDN);

               if (roleGroupEntry != null)
               {
                  // A group without a description throws, which also fails the whole request.
                  String roleGroupName = roleGroupEntry.getAttribute("description").getStringValue();

                  Node.createTextElement("roleGroupDN", roleGroupDN, tuple);
                  Node.createTextElement("roleGroupName", roleGroupName, tuple);
               }
            }
         }

         return true;
      }
      catch (Exception e)
      {
         throw new UMException(LogMessages.TRANSACTION_ERROR, Node
               .writeToString(requestInterface, true));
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
}
