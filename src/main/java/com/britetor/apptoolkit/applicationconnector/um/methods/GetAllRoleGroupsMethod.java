/*
 * Lists the role groups of an organization. prepare searches one level under the organization's
 * "cn=organizational rolegroups" container. It adds a roleGroup element with the DN and the
 * description for each entry. The rows wait under a temporary node until commit moves them into
 * the response; abort only frees it.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

public class GetAllRoleGroupsMethod extends UMAbstractMethod
{
   private int tupleParent;
   private String dn;
   private int scope = LDAPConnection.SCOPE_ONE;
   private String filter = "";
   private String[] attributeNames = null;
   private boolean excludeValues = false;

   @Override
   public boolean prepare()
         throws UMException
   {
      dn = Node.getDataElementNS(requestInterface, "dn",
            "http://schemas.cordys.com/1.0/umservice",
            "");

      if (!Util.isOrgDN(dn))
      {
         throw new UMException(LogMessages.INVALID_DN, dn);
      }

      // For example, "o=acme" becomes "cn=organizational rolegroups,o=acme".
      dn = "cn=organizational rolegroups," + dn;

      try
      {
         tupleParent = document.createElement("dummy");

         LDAPEntry[] results = directory.search(dn, scope, filter, attributeNames, excludeValues);

         for (int i = 0; i < results.length; i++)
         {
            int tuple = Node.createElement("roleGroup", tupleParent);

            String roleGroupDN = results[i].getDN();
            // There is no null check on the description here. One group without a description
            // throws, and the whole request fails as TRANSACTION_ERROR.
            String roleGroupName = results[i].getAttribute("description").getStringValue();

            Node.createTextElement("roleGroupDN", roleGroupDN, tuple);
            Node.createTextElement("roleGroupName", roleGroupName, tuple);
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
      // Moves the rows from the first child of the dummy node onward into the response node, then
      // frees the dummy.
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
