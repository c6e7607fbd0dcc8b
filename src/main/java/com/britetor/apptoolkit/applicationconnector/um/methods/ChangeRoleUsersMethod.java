package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;

public class ChangeRoleUsersMethod extends UMAbstractMethod
{
   private String roleDN;
   private int[] userDNs;
   // what prepare changed, so that abort can undo it
   private LDAPEntry[] results = new LDAPEntry[0];
   private int removed;
   private int added;

   @Override
   public boolean prepare()
      throws UMException
   {
      roleDN = Node.getDataElementNS(requestInterface, "roleDN",
         "http://schemas.cordys.com/1.0/umservice", "");
      userDNs = Find.match(requestInterface, "?<userDN>");

      if (!Util.isRoleDN(roleDN))
      {
         throw new UMException(LogMessages.INVALID_ROLE_DN, roleDN);
      }

      try
      {
         //Remove the role from all users that currently have it
         String organizationalUsersDN = "cn=organizational users,"
            + roleDN.split("cn=organizational roles,")[1];

         results = directory.search(organizationalUsersDN,
            LDAPConnection.SCOPE_ONE, "(role="+roleDN+")", null, false);

         for (int i = 0; i < results.length; i++)
         {
            //remove the current role
            directory.getConnection().modify(results[i].getDN(),
               new LDAPModification(LDAPModification.DELETE,
                  new LDAPAttribute("role", roleDN)));
            removed = i + 1;
         }

         for (int i = 0; i < userDNs.length; i++)
         {
            String userDN = Node.getData(userDNs[i]);

            //Add the current role
            directory.getConnection().modify(userDN,
               new LDAPModification(LDAPModification.ADD,
                  new LDAPAttribute("role", roleDN)));
            added = i + 1;
         }

         return true;
      }
      catch (Exception e)
      {
         throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
      }
   }

   @Override
   public void commit()
   {
   }

   @Override
   public void abort()
   {
      // The role leaves the users it was added to and goes back to those it was removed from.
      for (int i = 0; i < added; i++)
      {
         modifyRole(Node.getData(userDNs[i]), LDAPModification.DELETE);
      }
      for (int i = 0; i < removed; i++)
      {
         modifyRole(results[i].getDN(), LDAPModification.ADD);
      }
   }

   private void modifyRole(String userDN, int operation)
   {
      try
      {
         directory.getConnection().modify(userDN,
            new LDAPModification(operation, new LDAPAttribute("role", roleDN)));
      }
      catch (LDAPException e)
      {
         // one user that cannot be restored does not keep the others from being restored
      }
   }
}
