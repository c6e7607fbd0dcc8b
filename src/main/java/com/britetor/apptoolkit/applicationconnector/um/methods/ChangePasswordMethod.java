/*
 * Changes a user's password. prepare reads the user DN, the old password and the new password from
 * the request, and rejects an invalid DN or an empty new password. It then follows the user's
 * authenticationuser attribute to the entry that holds the credentials and compares the old
 * password with its busauthenticationuserpassword value. If they match, it replaces that attribute
 * and userPassword on the same entry. All of this happens in prepare; commit and abort are empty.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPModification;

public class ChangePasswordMethod extends UMAbstractMethod
{
   private String userDN;
   private String oldPassword;
   private String userPassword;

   @Override
   public boolean prepare()
      throws UMException
   {
      userDN = Node.getDataElementNS(requestInterface, "userDN",
         "http://schemas.cordys.com/1.0/umservice", "");
      oldPassword = Node.getDataElementNS(requestInterface, "oldPassword",
         "http://schemas.cordys.com/1.0/umservice", "");
      userPassword = Node.getDataElementNS(requestInterface, "userPassword",
         "http://schemas.cordys.com/1.0/umservice", "");

      if (!Util.isUserDN(userDN))
      {
         throw new UMException(LogMessages.INVALID_USER_DN, userDN);
      }

      // A missing userPassword element reads as the empty default, so a missing new password and
      // an empty one are both refused here.
      if (userPassword.equals(""))
      {
         throw new UMException(LogMessages.NEW_PASSWORD_NULL);
      }
      try
      {
         // The credentials sit on the entry named by the user's authenticationuser attribute, not
         // on the user entry. A user without that attribute fails with a NullPointerException,
         // which the last handler reports as TRANSACTION_ERROR.
         LDAPEntry entry = directory.read(userDN);
         String authenticatedUserDN = entry.getAttribute("authenticationuser").getStringValue();
         entry = directory.read(authenticatedUserDN);

         // the old password is checked against busauthenticationuserpassword
         String realOldPassword = entry.getAttribute(
            "busauthenticationuserpassword").getStringValue();

         if (!realOldPassword.equals(oldPassword))
         {
            throw new UMException(LogMessages.OLD_PASSWORD_WRONG);
         }
         // These are two separate modify calls. If the second one fails, the first stays applied.
         directory.getConnection().modify(authenticatedUserDN,
            new LDAPModification(LDAPModification.REPLACE,
               new LDAPAttribute("busauthenticationuserpassword", userPassword)));

         directory.getConnection().modify(authenticatedUserDN,
            new LDAPModification(LDAPModification.REPLACE,
               new LDAPAttribute("userPassword", "{MD5}" + userPassword)));
         return true;
      }
      catch (UMException ume)
      {
         // Rethrown as it is, so OLD_PASSWORD_WRONG is not turned into TRANSACTION_ERROR by the
         // handler below.
         throw ume;
      }
      catch (Exception e)
      {
         // the request holds both passwords, so the fault names the user alone
         throw new UMException(e, LogMessages.TRANSACTION_ERROR, userDN);
      }
   }

   @Override
   public void commit()
   {
   }

   @Override
   public void abort()
   {
   }
}
