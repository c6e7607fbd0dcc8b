/*
 * Lists the members of a virtual department as "user" elements with DN, description and real
 * department. It maps the department DN onto the mirrored "virtualdept users" entry and reads its
 * businessCategory as a semicolon list of user DNs. Each listed user is then read individually.
 * prepare builds the output under a detached holder that commit moves into the response and abort
 * deletes.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPEntry;

/**
 * get virtual dept users.
 *
 */
public class GetVirtualDeptUsersMethod extends UMAbstractMethod
{
    private int    tupleParent;

    @Override
    public void abort()
    {
        // The holder may be 0 if validation failed before it was created.
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public void commit()
    {
        // Attaches the user elements built under the holder, starting from its first child, to the
        // response node, then frees the holder.
        Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
        Node.delete(tupleParent);
        tupleParent = 0;

    }

    @Override
    public boolean prepare() throws UMException
    {
        String deptDN = Node.getDataElementNS(requestInterface, "deptDN", "http://schemas.cordys.com/1.0/umservice", "");

        // Unlike GetUserListMethod, the department is mandatory: an empty value fails DN.isDN and
        // is rejected.
        if (!DN.isDN(deptDN) || (deptDN.indexOf(",cn=organizational depts") < 0))
            throw new UMException(LogMessages.INVALID_DEPT_DN, deptDN);

        try
        {
            // Created first, so a department without a members entry still returns an empty result
            // instead of failing.
            tupleParent = document.createElement("dummy");

            // Example: "cn=d1,cn=organizational depts,o=org1" becomes "cn=d1,cn=virtualdept
            // users,o=org1".
            String virtualDeptUsersDN = deptDN.replace("cn=organizational depts", "cn=virtualdept users");
            LDAPEntry deptUsersEntry = null;
            try
            {
                deptUsersEntry = directory.read(virtualDeptUsersDN);
            }
            catch (Exception ex)
            {
                // Only a missing entry is tolerated and means no members; other failures reach the
                // outer catch.
                if (!Util.isMissingEntry(ex))
                    throw ex;
            }
            if (deptUsersEntry != null)
            {
                String deptUserList = (deptUsersEntry.getAttribute("businessCategory") != null) ? deptUsersEntry
                        .getAttribute("businessCategory").getStringValue() : "";

                // Members are a semicolon list of user DNs, each read for its name and real
                // department; an entry without members has none.
                String[] userArray = deptUserList.equals("") ? new String[0] : deptUserList.split(";");

                for (int i = 0; i < userArray.length; i++)
                {
                    // A listed user whose entry cannot be read makes the whole request fail as a
                    // transaction error.
                    LDAPEntry orgUserEntry = directory.read(userArray[i]);
                    String userName = (orgUserEntry.getAttribute("description") != null) ? orgUserEntry
                            .getAttribute("description").getStringValue() : "";
                    String userDeptDN = (orgUserEntry.getAttribute("busextension") != null) ? orgUserEntry
                            .getAttribute("busextension").getStringValue() : "";
                    int tuple = Node.createElement("user", tupleParent);
                    Node.createTextElement("userDN", userArray[i], tuple);
                    Node.createTextElement("userName", userName, tuple);
                    Node.createTextElement("userDeptDN", userDeptDN, tuple);

                }

            }
            return true;
        }
        catch (Exception ex)
        {
            throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }

    }

}
