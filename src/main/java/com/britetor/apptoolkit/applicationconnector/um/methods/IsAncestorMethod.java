/*
 * Answers whether one department lies above another by walking the owner chain. isAncestor starts
 * at deptDN and follows each owner attribute, returning true as soon as an owner equals
 * upperDeptDN exactly. The walk stops when an entry has no owner or its owner is not a DN. prepare
 * stores the answer as a "true" or "false" result element under a detached holder that commit
 * moves into the response and abort deletes.
 */
package com.britetor.apptoolkit.applicationconnector.um.methods;

import com.britetor.apptoolkit.applicationconnector.um.UMAbstractMethod;
import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.britetor.apptoolkit.applicationconnector.um.util.Util;
import com.eibus.directory.soap.DN;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPEntry;

/**
 * Check if department upperDeptDN is an ancestor of department deptDN
 * 
 */
public class IsAncestorMethod extends UMAbstractMethod
{
    private int tupleParent;
    private String deptDN;
    private String upperDeptDN;

    @Override
    public void abort()
    {
        Node.delete(tupleParent);
        tupleParent = 0;
    }

    @Override
    public void commit()
    {
        // Attaches the result element under the holder, starting from its first child, to the
        // response node, then frees the holder.
        Node.appendToChildren(Node.getFirstChild(tupleParent), 0, response.getXMLNode());
        Node.delete(tupleParent);
        tupleParent = 0;

    }

    @Override
    public boolean prepare() throws UMException
    {
        deptDN = Node.getDataElementNS(this.requestInterface, "deptDN", "http://schemas.cordys.com/1.0/umservice", "");
        upperDeptDN = Node.getDataElementNS(this.requestInterface, "upperDeptDN", "http://schemas.cordys.com/1.0/umservice", "");

        // Both DNs must be department DNs; the exception reports deptDN.
        if (!Util.isDeptDN(deptDN) || !Util.isDeptDN(upperDeptDN))
            throw new UMException(LogMessages.INVALID_DEPT_DN, deptDN);

        try
        {

            // A department is not its own ancestor: the start entry itself is never compared, only
            // its owners.
            if (this.isAncestor(deptDN, upperDeptDN))
            {
                this.tupleParent = document.createElement("dummy");
                Node.createTextElement("result", "true", tupleParent);
            }
            else
            { 
                this.tupleParent = document.createElement("dummy");
                Node.createTextElement("result", "false", tupleParent);
            }
            return true;
        }
        catch (Exception ex)
        {
            throw new UMException(LogMessages.TRANSACTION_ERROR, Node.writeToString(requestInterface, true));
        }

    }

    private boolean isAncestor(String deptDN, String upperDeptDN) throws DirectoryException
    {
        LDAPEntry entry = directory.read(deptDN);

        String currentUpperDeptDN;

        // walk up the owner chain until the requested department is found
        while (entry != null && entry.getAttribute("owner") != null
                && DN.isDN(entry.getAttribute("owner").getStringValue()))
        {
            currentUpperDeptDN = entry.getAttribute("owner").getStringValue();
            // Plain string equality, so DNs that differ only in case or spacing do not match.
            if (currentUpperDeptDN.equals(upperDeptDN))
                return true;
            // Reading the next department up; a read failure propagates and becomes a transaction
            // error in prepare.
            entry = directory.read(currentUpperDeptDN);
        }

        return false;
    }
}
