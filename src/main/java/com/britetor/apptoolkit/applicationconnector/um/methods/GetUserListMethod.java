/*
 * Resolves a semicolon-separated list of user DNs from the directory and hands it back as a single
 * "result" element. With Category "manager" it climbs UnitLevel steps up the department owner
 * chain and reads that department's dept-managers entry. Otherwise it collects the given role plus
 * every role one level down that nests it. For each of those roles it gathers the role's users,
 * optionally narrowed to the Unit department. prepare builds the result under a detached holder
 * node, then commit moves it into the response or abort discards it.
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

import java.util.ArrayList;
import java.util.List;

/**
 * get user list.
 */
public class GetUserListMethod extends UMAbstractMethod
{
    /**
     * Detached holder node built by prepare and consumed by commit or abort; 0 means nothing is
     * held.
     */
    private int                 tupleParent;

    /**
     * One-level scope, so the role search looks only at the direct children of the organizational
     * users container.
     */
    private int                 scope                   = LDAPConnection.SCOPE_ONE;

    /**
     * Null attribute list together with excludeValues false is passed to the role search in
     * getUserListByDeptAndRole.
     */
    private String              attributeNames[]        = null;

    private boolean             excludeValues           = false;

    @Override
    public void abort()
    {
        // Runs after prepare, so the holder may still be 0 when prepare threw before creating it.
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public void commit()
    {
        // Attaches the nodes built under the holder, starting from its first child, to the
        // response node, then frees the holder.
        Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
        Node.delete(tupleParent);
        tupleParent = 0;

    }

    @Override
    public boolean prepare() throws UMException
    {
        String category = Node.getDataElementNS(requestInterface, "Category", "http://schemas.cordys.com/1.0/umservice", "");
        String deptDN = Node.getDataElementNS(requestInterface, "Unit", "http://schemas.cordys.com/1.0/umservice", "");
        String roleDN = Node.getDataElementNS(requestInterface, "Role", "http://schemas.cordys.com/1.0/umservice", "");
        // A non-numeric UnitLevel throws here, before the try block, so it is not wrapped as a
        // transaction error.
        int level = Integer.parseInt(Node.getDataElementNS(requestInterface, "UnitLevel", "http://schemas.cordys.com/1.0/umservice", "0"));
        String dnList = "";

        // An empty Unit is allowed and means no department filter; a non-empty one must be a DN
        // under the organizational depts container.
        if (!deptDN.equals("") && (!DN.isDN(deptDN) || (deptDN.indexOf(",cn=organizational depts") < 0)))
            throw new UMException(LogMessages.INVALID_DEPT_DN, deptDN);

        try
        {
            if (category.equals("manager"))
                dnList = getDeptManagers(deptDN, level);
            else
            {
                // Inside the try, so this invalid-role exception is also rewrapped by the catch
                // below as TRANSACTION_ERROR.
                if (!DN.isDN(roleDN) || (roleDN.indexOf(",cn=organizational roles") < 0))
                    throw new UMException(LogMessages.INVALID_ROLE_DN, roleDN);

                dnList = getUserListByDeptAndNestRole(deptDN, roleDN);
            }
            // The nested-role path can list the same user once for each matching role, so the
            // combined list goes through Util.removeRepeatedUser before it is stored.
            dnList = Util.removeRepeatedUser(dnList);

            tupleParent = document.createElement("dummy");

            Node.createTextElement("result", dnList, tupleParent);

            return true;
        }
        catch (Exception ex)
        {
            throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }
    }

    /**
     *
     * @param deptDN
     *            department dn
     * @param roleDN
     *            role dn
     * @return String a list of semicolon separated user dn
     * @throws DirectoryException
     *             directory operate exception
     */
    private String getUserListByDeptAndRole(String deptDN, String roleDN) throws DirectoryException
    {
        String result = "";

        // The users container sits beside the roles container, e.g. "cn=r1,cn=organizational
        // roles,o=org1,cn=sys,o=top" gives "cn=organizational users,o=org1,cn=sys,o=top".
        String dn = "cn=organizational users," + roleDN.split("cn=organizational roles,")[1];
        String filter = "&(role=" + escapeFilterValue(roleDN) + ")";
        LDAPEntry results[] = directory.search(dn, scope, filter, attributeNames, excludeValues);

        LDAPEntry[] searchResults;
        List<LDAPEntry> list = new ArrayList<LDAPEntry>();

        // With no department every user holding the role is kept; otherwise the department entry
        // decides how membership is tested.
        if (deptDN.equals(""))
        {
            searchResults = results;
        }
        else
        {
            LDAPEntry entry;

            LDAPEntry deptEntry = directory.read(deptDN);
            String deptAttribute = (deptEntry.getAttribute("businessCategory") != null) ? deptEntry
                    .getAttribute("businessCategory").getStringValue() : "";

            // A businessCategory of "V" marks a virtual department, whose members are listed on a
            // mirrored "virtualdept users" entry rather than on the users themselves.
            if (deptAttribute.equals("V"))
            {
                LDAPEntry deptUsersEntry = null;
                String virtualDeptUsersDN = deptDN.replace("cn=organizational depts", "cn=virtualdept users");
                try
                {
                    deptUsersEntry = directory.read(virtualDeptUsersDN);
                }
                catch (Exception ex)
                {
                    // A missing members entry leaves deptUsersEntry null and yields no users; any
                    // other directory failure propagates.
                    if (!Util.isMissingEntry(ex))
                        throw ex;
                }
                if (deptUsersEntry != null)
                {
                    String deptUserList = (deptUsersEntry.getAttribute("businessCategory") != null) ? deptUsersEntry
                            .getAttribute("businessCategory").getStringValue() : "";

                    for (int i = 0; i < results.length; i++)
                    {
                        entry = results[i];
                        // Membership is a substring test of the user DN against the whole member
                        // string.
                        if (deptUserList.indexOf(entry.getDN()) >= 0)
                            list.add(entry);
                    }
                }
            }
            else
            {
                for (int i = 0; i < results.length; i++)
                {
                    entry = results[i];
                    if (entry.getAttribute("busextension") != null)
                    {
                        String tmpDeptDN = entry.getAttribute("busextension").getStringValue();
                        // For a real department a user matches only when its busextension equals
                        // deptDN exactly, character for character.
                        if (tmpDeptDN.equals(deptDN))
                        {
                            list.add(entry);
                        }
                    }
                }
            }

            searchResults = list.toArray(new LDAPEntry[list.size()]);
        }

        for (int i = 0; i < searchResults.length; i++)
        {
            // Each DN is followed by ";", so the list always ends with a separator, or is "" when
            // nothing matched.
            result = result + searchResults[i].getDN() + ";";
        }

        return result;
    }

    /**
     * if you search a virtual role directly,the system will search no user or role because virtual role is ldap role. first get the nested roles
     * list to this virtual role in the special department.
     *
     * @param deptDN
     *            department dn
     * @param virtualRoleDN
     *            role dn
     * @return String a list of semicolon separated user dn
     * @throws DirectoryException
     *             directory operate exception
     */
    private String getUserListByDeptAndNestRole(String deptDN, String virtualRoleDN) throws DirectoryException
    {
        // first we get the nested roles list to this virtual role
        // in the special department; then we get the user list to every
        // nested role;
        // so the result will be returned.
        String result = "";

        // The returned list starts with the given role itself, so its own users are always
        // included.
        String roleList = retrieveAllRolesNestingTheRole(virtualRoleDN);
        // split drops the trailing empty piece, so "r1;r2;" yields two roles.
        String[] roleArray = roleList.split(";");
        for (int i = 0; i < roleArray.length; i++)
        {
            result = result + getUserListByDeptAndRole(deptDN, roleArray[i]);
        }

        return result;
    }

    /**
     * retrieve all roles which have the special nested role.
     *
     * @param nestRoleDN
     * @return String
     * @throws DirectoryException
     */
    private String retrieveAllRolesNestingTheRole(String nestRoleDN) throws DirectoryException
    {
        // Seeds the list with the queried role, so the result is never empty.
        String result = nestRoleDN + ";";

        String organizationalRolesDN = "cn=organizational roles," + nestRoleDN.split("cn=organizational roles,")[1];
        // Finds roles one level below the roles container whose role attribute equals this DN;
        // roles nesting those roles are not followed.
        LDAPEntry[] results = directory.search(organizationalRolesDN, LDAPConnection.SCOPE_ONE, "(role=" + escapeFilterValue(nestRoleDN) + ")", null, false);

        for (int i = 0; i < results.length; i++)
        {
            result = result + results[i].getDN() + ";";
        }

        return result;
    }

    /**
     * get department managers by level,
     *
     * @param deptDN
     *            Dn of dept
     * @param level
     *            level from deptDN
     * @return The dept manager list
     */
    private String getDeptManagers(String deptDN, int level) throws DirectoryException
    {
        String dnList = "";
        // Each pass replaces deptDN with its owner and uses up one level. A missing department or
        // an empty owner stops early, leaving the highest department reached. A level of 0 or less
        // keeps the given department.
        while (level > 0)
        {
            LDAPEntry deptEntry = null;
            try
            {
                deptEntry = directory.read(deptDN);
            }
            catch (Exception ex)
            {
                // Input Entry's DN does not exist in the
                // directory
                if (!Util.isMissingEntry(ex))
                    throw ex;
            }

            if (deptEntry == null)
                break;

            String upperDeptDN = (deptEntry.getAttribute("owner") != null) ? deptEntry
                    .getAttribute("owner").getStringValue() : "";
            if (upperDeptDN.equals(""))
                break;

            deptDN = upperDeptDN;
            --level;

        }

        // Example: "cn=d1,cn=organizational depts,o=org1,cn=sys,o=top" gives "cn=d1,cn=dept
        // managers,o=org1,cn=sys,o=top".
        String deptManagersEntryDN = deptDN.split(",")[0] + ",cn=dept managers" + deptDN.split("organizational depts")[1];

        LDAPEntry deptManagerEntry = null;
        try
        {
            deptManagerEntry = directory.read(deptManagersEntryDN);
        }
        catch (Exception ex)
        {
            // Input Entry's DN does not exist in the directory
            if (!Util.isMissingEntry(ex))
                throw ex;
        }

        if (deptManagerEntry != null)
        {
            // The manager list is read verbatim from businessCategory; a missing managers entry or
            // attribute gives "".
            dnList = (deptManagerEntry.getAttribute("businessCategory") != null) ? deptManagerEntry.getAttribute(
                    "businessCategory").getStringValue() : "";
        }

        return dnList;
    }

    /**
     * Escapes the filter metacharacters backslash, "*", "(", ")" and NUL as backslash plus two hex
     * digits, as in RFC 4515. A DN is then matched literally: "a*b" becomes "a\2ab".
     */
    private static String escapeFilterValue(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray())
        {
            switch (c)
            {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
