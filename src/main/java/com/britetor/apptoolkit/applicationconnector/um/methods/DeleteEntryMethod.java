/*
 * Deletes a department, role or user entry and first clears the references to it that the other
 * containers of the same organization hold. prepare checks the DN and the type, then takes one of
 * three branches. A department is refused while users still carry it in busextension; otherwise it
 * is stripped from role busextension lists and its dept administrator and virtualdept user entries
 * are removed. A role is removed from every user holding it. For a user, the helpers clean up the
 * dept administrator and dept manager lists before the entry goes. The directory cache is cleared
 * after any successful delete.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;

public class DeleteEntryMethod extends UMAbstractMethod
{
   /**
    * The entry to delete; it is checked for emptiness and DN syntax before any directory call.
    */
   private String dn;
   /**
    * Must be "dept", "role" or "user"; it selects the branch in prepare.
    */
   private String type;
   /**
    * Passed unchanged to the searches in the two helper methods.
    */
   private String[] attributeNames = null;
   private boolean excludeValues = false;

   @Override
   public boolean prepare()
      throws UMException
   {
      dn = Node.getDataElementNS(requestInterface, "dn",
         "http://schemas.cordys.com/1.0/umservice", "");
      type = Node.getDataElementNS(requestInterface, "type",
         "http://schemas.cordys.com/1.0/umservice", "");

      if (dn.equals("") || !DN.isDN(dn))
      {
         throw new UMException(LogMessages.INVALID_DN, dn);
      }

      // The check is case-sensitive, so "Dept" is rejected with INVALID_TYPE_VALUE.
      if (!type.equals("dept") && !type.equals("role") && !type.equals("user"))
      {
         throw new UMException(LogMessages.INVALID_TYPE_VALUE, type);
      }

      try
      {
         // The organization suffix is taken as the text after "cn=organizational depts,", so
         // "cn=sales,cn=organizational depts,o=acme" gives "o=acme". A DN without that marker
         // makes split(...)[1] throw, and the request ends as TRANSACTION_ERROR.
         if (type.equals("dept"))
         {
            //If there is a "organizational users" containing the dept, the dept will be failed to delete
            String organizationalUsersDN = "cn=organizational users," +
               dn.split("cn=organizational depts,")[1];

            LDAPEntry[] results = directory.search(organizationalUsersDN,
               LDAPConnection.SCOPE_ONE, "&(busextension="+dn+")", null, false);

            // Nothing has been changed yet at this point, so refusing here leaves the directory as
            // it was.
            if (results.length > 0)
            {
               throw new UMException(LogMessages.DEPT_HAS_USERS, dn);
            }

            //Delete the busextension of "organizational roles"
            String organizationalRolesDN = "cn=organizational roles," +
               dn.split("cn=organizational depts,")[1];
            results = directory.search(organizationalRolesDN, LDAPConnection.SCOPE_ONE,
               "(busextension=*"+dn+"*)", null, false);

            for (int i = 0; i < results.length; i++)
            {
               String oldValue = results[i].getAttribute("busextension").getStringValue();
               // Only the occurrence followed by ";" is removed. For example,
               // "cn=sales,...;cn=hr,...;" becomes "cn=hr,...;".
               String newValue = oldValue.replace(dn+";", "");

               //remove the dept from the role's busextension
               directory.getConnection().modify(results[i].getDN(),
                  new LDAPModification(LDAPModification.REPLACE,
                     new LDAPAttribute("busextension", newValue)));
            }

            //dept administrator
            String deptAdminDN = dn.split(",")[0] + ",cn=dept administrators,"
               + dn.split("cn=organizational depts,")[1];

            // The companion entry is built from the department's first RDN, for example
            // "cn=sales,cn=dept administrators,o=acme". Any failure is ignored, so a department
            // without such an entry can still be deleted.
            try
            {
               directory.getConnection().delete(deptAdminDN);
            }
            catch (Exception e)
            {
               //No problem
            }

            //virtual dept user
            String virtualDeptUserDN = dn.split(",")[0] + ",cn=virtualdept users,"
               + dn.split("cn=organizational depts,")[1];

            try
            {
               directory.getConnection().delete(virtualDeptUserDN);
            }
            catch (Exception e)
            {
               //No problem
            }

            // The department entry itself is deleted last, after the references to it have been
            // cleaned up.
            directory.getConnection().delete(dn);
         }
         else if (type.equals("role"))
         {
            //Remove the role from all users that have it
            String organizationalUsersDN = "cn=organizational users," +
               dn.split("cn=organizational roles,")[1];

            LDAPEntry[] results = directory.search(organizationalUsersDN,
               LDAPConnection.SCOPE_ONE, "(role="+dn+")", null, false);

            for (int i = 0; i < results.length; i++)
            {
               //remove the current role
               directory.getConnection().modify(results[i].getDN(),
                  new LDAPModification(LDAPModification.DELETE,
                     new LDAPAttribute("role", dn)));
            }

            directory.getConnection().delete(dn);
         }
         else if (type.equals("user"))
         {
            // The admin and manager lists are cleaned before the user is deleted. An error in
            // either helper stops the deletion and leaves the user entry in place.
            modifyDeptAdmin(dn);
            modifyDeptManager(dn);

            directory.getConnection().delete(dn);
         }

         // Cached entries are dropped so that later reads through the directory do not serve
         // entries that were just changed or deleted.
         directory.getCache().clear();
         return true;
      }
      catch (UMException ume)
      {
         // Rethrown unchanged so DEPT_HAS_USERS reaches the caller instead of being wrapped as
         // TRANSACTION_ERROR.
         throw ume;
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

   /**
    * Empty: the writes made in prepare are already in the directory and are not reversed here.
    */
   @Override
   public void abort()
   {
   }

   /**
    * Searches the whole "cn=dept administrators" subtree of the user's organization for entries
    * whose businessCategory mentions the user. An entry whose list is exactly this user is
    * deleted. In any other entry only "userDN;" is removed, so "u1;u2;" with u1 leaves "u2;".
    */
   private void modifyDeptAdmin(String userDN) throws DirectoryException, LDAPException
   {
      String dn = "cn=dept administrators,"+
         userDN.split("cn=organizational users,")[1];
      String filter = "&(businessCategory=*"+userDN+"*)";

      try
      {
         LDAPEntry[] results = directory.search(dn, LDAPConnection.SCOPE_SUB,
            filter, attributeNames, excludeValues);

         for (int i = 0; i < results.length; i++)
         {
            String userList = results[i].getAttribute("businessCategory").getStringValue();

            if (userList.equals(userDN))
            {
               directory.getConnection().delete(results[i].getDN());
            }
            else
            {
               userList = userList.replace(userDN+";", "");
               directory.getConnection().modify(results[i].getDN(),
                  new LDAPModification(LDAPModification.REPLACE,
                     new LDAPAttribute("businessCategory", userList)));
            }
         }
      }
      catch (Exception e) {
          // without the container nothing refers to the user; any other error keeps the user
          if (!Util.isMissingEntry(e)) throw e;
      }
   }

   /**
    * Does the same cleanup as modifyDeptAdmin, but under the "cn=dept managers" container of the
    * user's organization.
    */
   private void modifyDeptManager(String userDN) throws DirectoryException, LDAPException
   {
      String dn = "cn=dept managers,"+
         userDN.split("cn=organizational users,")[1];
      String filter = "&(businessCategory=*"+userDN+"*)";

      try
      {
         LDAPEntry[] results = directory.search(dn, LDAPConnection.SCOPE_SUB,
            filter, attributeNames, excludeValues);

         for (int i = 0; i < results.length; i++)
         {
            String userList = results[i].getAttribute("businessCategory").getStringValue();

            if (userList.equals(userDN))
            {
               directory.getConnection().delete(results[i].getDN());
            }
            else
            {
               userList = userList.replace(userDN+";", "");
               directory.getConnection().modify(results[i].getDN(),
                  new LDAPModification(LDAPModification.REPLACE,
                     new LDAPAttribute("businessCategory", userList)));
            }
         }
      }
      catch (Exception e) {
          // without the container nothing refers to the user; any other error keeps the user
          if (!Util.isMissingEntry(e)) throw e;
      }
   }
}
