/*
 * Finds the users assigned to a position and returns each as a "user" element with DN and
 * description. Users are matched by a one-level search of the authenticated users container for
 * entries whose name attribute equals the position DN. Each hit's first RDN is then rebuilt into a
 * DN under the position organization's organizational users container. prepare builds the elements
 * under a detached holder that commit moves into the response and abort deletes.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;

/**
 * Method to get users for position.
 *
 */
public class GetUsersForPositionMethod extends UMAbstractMethod
{
    private int    tupleParent;
    private String positionDN;
    private int    scope     = LDAPConnection.SCOPE_ONE;
    private String filter;

    private String attributeNames[] = null;

    private boolean excludeValues    = false;

    @Override
    public void abort()
    {
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public void commit()
    {
        Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
        Node.delete(tupleParent);
        tupleParent = 0;

    }

    @Override
    public boolean prepare() throws UMException
    {
        positionDN = Node.getDataElementNS(requestInterface, "positionDN", "http://schemas.cordys.com/1.0/umservice", "");

        // Only the presence of the positions container in the DN is checked; the DN syntax is not
        // validated.
        if ((positionDN.equals("")) || (positionDN.indexOf("cn=organizational positions") < 0))
            throw new UMException(LogMessages.INVALID_DN, positionDN);

        String orgPath = positionDN.split("organizational positions,o=")[1];
        // Example: "cn=p1,cn=organizational positions,o=org1,cn=sys,o=top" gives orgPath
        // "org1,cn=sys,o=top" and rootDN "cn=authenticated users,cn=sys,o=top".
        String rootDN = "cn=authenticated users" + orgPath.substring(orgPath.split(",")[0].length());

        filter = "&(name=" + escapeFilterValue(positionDN) + ")";

        try
        {
            // Created before the search, so a position with no users still yields an empty holder
            // for commit.
            tupleParent = document.createElement("dummy");

            LDAPEntry results[] = directory.search(rootDN, scope, filter, attributeNames, excludeValues);
            for (int i = 0; i < results.length; i++)
            {

                int tuple = Node.createElement("user", tupleParent);

                // "cn=u1,cn=authenticated users,cn=sys,o=top" becomes "cn=u1" +
                // ",cn=organizational users" + ",o=org1,cn=sys,o=top".
                String userDN = results[i].getDN().split(",")[0]+",cn=organizational users"+positionDN.split("organizational positions")[1];
                // The description comes from the authenticated-user entry, not the organizational
                // one; it is "" when absent.
                String userName = (results[i].getAttribute("description") != null) ? results[i]
                        .getAttribute("description").getStringValue() : "";

                Node.createTextElement("userDN", userDN, tuple);
                Node.createTextElement("userName", userName, tuple);

            }
            return true;
        }
        catch (Exception ex)
        {
            throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }

    }

    /**
     * Escapes backslash, "*", "(", ")" and NUL as hex pairs (RFC 4515), so the position DN matches
     * only itself.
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
