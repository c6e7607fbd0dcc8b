/*
 * Lists every unit a user belongs to, as one tuple each holding the unit DN, its description and a
 * type. The real unit comes from the organizational user's busextension. Part-time units come from
 * the semicolon list in the matching authenticated user's labeleduri. Virtual units are the owners
 * of virtualdept-users entries whose businessCategory contains the user DN. prepare builds the
 * tuples under a detached holder that commit moves into the response and abort deletes.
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

/**
 * get user units,include virtual dept, partime dept, real dept.
 *
 */
public class GetUserUnitsMethod extends UMAbstractMethod
{
    private int       tupleParent;
    private String    userDN;
    private String    authUserDN;

    /**
     * Filled by prepare from labeleduri; may contain empty strings, which the tuple loop skips.
     */
    private String[]  partimeDeptArray;
    /**
     * Filled by getVirtualDepts before the tuples are built; never null after that call returns.
     */
    private String[]  virtualDeptArray;

    private String    attributeNames[] = null;
    private boolean   excludeValues    = false;

    @Override
    public void abort()
    {
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public void commit()
    {
        // Attaches the tuples built under the holder, starting from its first child, to the
        // response node, then frees the holder.
        Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public boolean prepare() throws UMException
    {
        userDN = Node.getDataElementNS(requestInterface, "dn", "http://schemas.cordys.com/1.0/umservice", "");

        if (!Util.isUserDN(userDN))
            throw new UMException(LogMessages.INVALID_USER_DN, userDN);

        String orgPath = userDN.split("organizational users,o=")[1];
        // For "cn=u1,cn=organizational users,o=org1,cn=sys,o=top", orgPath is "org1,cn=sys,o=top"
        // and the result is "cn=u1,cn=authenticated users,cn=sys,o=top".
        authUserDN = userDN.split(",")[0] + ",cn=authenticated users" + orgPath.substring(orgPath.split(",")[0].length());

        try
        {
            LDAPEntry orgUserEntry = directory.read(userDN);
            LDAPEntry authUserEntry = directory.read(authUserDN);

            String deptDN = (orgUserEntry.getAttribute("busextension") != null) ? orgUserEntry
                    .getAttribute("busextension").getStringValue() : "";
            LDAPEntry deptEntry = directory.read(deptDN);
            String deptName = (deptEntry.getAttribute("description") != null) ? deptEntry
                    .getAttribute("description").getStringValue() : "";

            String userPartimeDepts = (authUserEntry.getAttribute("labeleduri") != null) ? authUserEntry
                    .getAttribute("labeleduri").getStringValue() : "";
            // An empty labeleduri splits into one empty string, which the check in the loop below
            // skips.
            partimeDeptArray = userPartimeDepts.split(";");
            getVirtualDepts(userDN);

            tupleParent = document.createElement("dummy");

            // The real-unit tuple is written only when the user has a busextension; it always
            // comes first, before part-time and virtual units.
            if (!deptDN.equals(""))
            {
                int tuple = Node.createElement("tuple", tupleParent);
                int old = Node.createElement("old", tuple);
                int unit = Node.createElement("Unit", old);
                Node.createTextElement("unitDN", deptDN, unit);
                Node.createTextElement("unitName", deptName, unit);
                Node.createTextElement("unitType", "real", unit);

            }

            for (int i = 0; i < partimeDeptArray.length; i++)
            {
                if (!partimeDeptArray[i].equals(""))
                {
                    int tuple = Node.createElement("tuple", tupleParent);
                    int old = Node.createElement("old", tuple);
                    int unit = Node.createElement("Unit", old);
                    Node.createTextElement("unitDN", partimeDeptArray[i], unit);
                    Node.createTextElement("unitName", getDeptName(partimeDeptArray[i]), unit);
                    Node.createTextElement("unitType", "partime", unit);
                }
            }

            // No empty check is needed here, since each entry comes from an owner attribute of a
            // found entry.
            for (int i = 0; i < virtualDeptArray.length; i++)
            {
                int tuple = Node.createElement("tuple", tupleParent);
                int old = Node.createElement("old", tuple);
                int unit = Node.createElement("Unit", old);
                Node.createTextElement("unitDN", virtualDeptArray[i], unit);
                Node.createTextElement("unitName", getDeptName(virtualDeptArray[i]), unit);
                Node.createTextElement("unitType", "virtual", unit);
            }

            return true;
        }
        catch (Exception ex)
        {
            // Keeps the original cause along with the request XML.
            throw new UMException(ex, LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }
    }

    /**
     * get virtual depts.
     *
     * @param userDN
     */
    private void getVirtualDepts(String userDN) throws DirectoryException
    {
        String dn = "cn=virtualdept users," + userDN.split("cn=organizational users,")[1];
        // The user DN is escaped and then wrapped in unescaped wildcards, so businessCategory is
        // searched for it as a literal substring anywhere in the member list.
        String filter = "&(businessCategory=*" + escapeFilterValue(userDN) + "*)";

        try
        {
            // Subtree scope covers virtualdept-users entries at any depth under the container.
            LDAPEntry results[] = directory.search(dn, LDAPConnection.SCOPE_SUB, filter, attributeNames, excludeValues);

            virtualDeptArray = new String[results.length];

            for (int i = 0; i < results.length; i++)
            {
                // Each matching entry's owner attribute names the virtual department itself.
                virtualDeptArray[i] = results[i].getAttribute("owner").getStringValue();
            }

        }
        catch (DirectoryException ex)
        {
            // without a virtualdept users container the user is in no virtual dept
            if (!Util.isMissingEntry(ex))
                throw ex;
            virtualDeptArray = new String[0];
        }

    }

    /**
     * get department name.
     *
     * @param deptDN
     *            Dn of dept
     * @return Dept description
     * @throws DirectoryException
     *             directory operate exception
     */
    private String getDeptName(String deptDN) throws DirectoryException
    {
        String deptName = "";
        // A directory failure here propagates and makes prepare report a transaction error.
        LDAPEntry deptEntry = directory.read(deptDN);
        if (deptEntry != null)
        {
            deptName = (deptEntry.getAttribute("description") != null) ? deptEntry
                    .getAttribute("description").getStringValue() : "";

        }
        return deptName;
    }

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
