/*
 * Static helpers for directory data. Three checks sort a distinguished name by the container text
 * it contains, and one checks for an "o=" prefix. A semicolon-separated DN list is deduplicated,
 * an LDAP entry is copied into an XML node tree using the current schema definition, and a caught
 * exception is tested for a no-such-object LDAP result.
 */
package com.britetor.apptoolkit.applicationconnector.um.util;

import com.eibus.directory.schema.SchemaDefinition;
import com.eibus.directory.soap.DN;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;

import java.util.Enumeration;
import java.util.Iterator;

public class Util
{
  private Util()
  {
  }

  public static boolean isDeptDN(String deptDN)
  {
    // All three tests must pass, in this order. The container text may appear anywhere in the DN
    // and is matched case-sensitively. A null argument throws NullPointerException at equals.
    if ((!deptDN.equals("")) && (DN.isDN(deptDN)) && (deptDN.indexOf("cn=organizational depts") >= 0))
    {
      return true;
    }
    return false;
  }

  public static boolean isUserDN(String userDN)
  {
    if ((!userDN.equals("")) && (DN.isDN(userDN)) && (userDN.indexOf("cn=organizational users") >= 0))
    {
      return true;
    }
    return false;
  }

  public static boolean isRoleDN(String roleDN)
  {
    if ((!roleDN.equals("")) && (DN.isDN(roleDN)) && (roleDN.indexOf("cn=organizational roles") >= 0))
    {
      return true;
    }
    return false;
  }

  public static String removeRepeatedUser(String userDNList)
  {
    String result = "";
    // Trace for "a;b;a": result goes from "" to "a;" to "a;b;", and the second "a" is already
    // found, so "a;b;" is returned. An empty input yields an empty result.
    String[] userArray = userDNList.split(";");

    for (int i = 0; i < userArray.length; i++)
    {
      if (result.indexOf(userArray[i]) < 0)
      {
        result = result + userArray[i] + ";";
      }
    }

    return result;
  }

  /**
   * Returns the new entry node under parentNode, or 0 when the LDAP entry has no DN, in which case
   * nothing is appended.
   */
  public static int appendToChildren(LDAPEntry ldapEntry, int parentNode)
  {
    int entry;
    if (ldapEntry.getDN() != null)
    {
      SchemaDefinition sd = SchemaDefinition.getCurrent();
      entry = Node.createElement("entry", parentNode);
      Node.setAttribute(entry, "dn", ldapEntry.getDN());

      Iterator attributes = ldapEntry.getAttributeSet().iterator();
      while (attributes.hasNext())
      {
        LDAPAttribute attribute = (LDAPAttribute)attributes.next();
        String attrName = attribute.getName();
        if (sd.mustIgnoreAttr(attrName))
          continue;
        SchemaDefinition.AttributeDefinition attrDef = sd.getAttrByLDAPDisplayName(attrName);

        // objectClass values are translated to their internal class names
        boolean isClass = attrDef == sd.attrStdObjectClass;
        // The element is named by the schema's internal name and is created even when the
        // attribute has no values; each value then becomes a string child.
        int xmlAttribute = Node.createElement(attrDef.getInternalName(), entry);
        Enumeration strings = attribute.getStringValues();
        while (strings.hasMoreElements())
        {
          String value = strings.nextElement().toString();
          if (isClass)
          {
            value = sd.getClassByLDAPDisplayName(value).getInternalName();
          }
          Node.createTextElement("string", value, xmlAttribute);
        }
      }
    }
    else
    {
      entry = 0;
    }

    return entry;
  }

  public static boolean isOrgDN(String dn)
  {
    if ((!dn.equals("")) && (DN.isDN(dn)) && (dn.startsWith("o=")))
    {
      return true;
    }
    return false;
  }

  /**
   * True when a directory call failed because the entry is not there. A lost connection, a
   * refused access or any other directory error gives false.
   */
  public static boolean isMissingEntry(Exception e)
  {
    // Only the exception itself or its direct cause is inspected, so a deeper cause or a null
    // cause gives false.
    Throwable cause = (e instanceof LDAPException) ? e : e.getCause();
    return (cause instanceof LDAPException) && (((LDAPException)cause).getResultCode() == LDAPException.NO_SUCH_OBJECT);
  }
}
