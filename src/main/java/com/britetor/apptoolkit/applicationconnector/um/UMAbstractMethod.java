package com.britetor.apptoolkit.applicationconnector.um;

import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.eibus.directory.soap.LDAPDirectory;
import com.eibus.soap.BodyBlock;
import com.eibus.soap.Processor;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;

/**
 * This is the base class for all UM methods. All the methods should inherit
 * from this class.
 * 
 */
public abstract class UMAbstractMethod
{
    // the current SOAP:processor
    protected Processor processor;

    // the SOAP document used for creating nodes for the response
    protected Document document;

    // the request and response Body block
    protected BodyBlock request;

    protected BodyBlock response;

    // the current transaction the method is executing in
    protected UMConnectorTransaction transaction;

    // the parent node of the method operation
    protected int requestImplementation;

    // the parent node of the method request
    protected int requestInterface;

    // the LDAP directory of the transaction
    protected LDAPDirectory directory;

    // the ldap search root
    protected String ldapSearchRoot;

    protected UMAbstractMethod()
    {

    }

    /**
     * Checks whether the method can execute. This logic for this function
     * should check all the pre-conditions for the data.
     * 
     * @return true if the method can execute.
     * @exception UMException
     *                Any fault can be thrown
     */
    public abstract boolean prepare() throws UMException;

    /**
     * Commits the method.
     * 
     */
    public abstract void commit();

    /**
     * Abort the method.
     * 
     */
    public abstract void abort();

    /**
     * create a LDAP method. The method is defined by the operation name, it
     * should be the same as the method class name.
     * 
     * @param transaction
     *            The UM connector transaction which contains all other meta
     *            data information.
     * @param request
     *            the request message as a body block
     * @param response
     *            the response message as a body block.
     * @return the complete initialized method.
     * @exception UMException
     *                an UMException is thrown when the method cannot be
     *                initialized.
     */
    static UMAbstractMethod createLDAPMethod(
            UMConnectorTransaction transaction, BodyBlock request,
            BodyBlock response) throws UMException
    {
        int operationNode = request.getXMLNode();
        String methodName = Node.getLocalName(operationNode);
        UMAbstractMethod umMethod = null;
        // The class name comes from the local name of the request's operation element plus
        // "Method", inside the methods package. A request element "ChangePassword" loads
        // ...um.methods.ChangePasswordMethod. Renaming a method class therefore changes the SOAP
        // operation it serves.
        final String className = "com.britetor.apptoolkit.applicationconnector.um.methods."
                + methodName + "Method";
        try
        {
            umMethod = (UMAbstractMethod) Class.forName(className)
                    .newInstance();
        }
        catch (Exception e)
        {
            // A missing class, a class without an accessible no-argument constructor, or one that
            // is not a UMAbstractMethod all end here. They are reported as METHOD_NOT_IMPLEMENT
            // with only the operation name; the cause is not attached.
            throw new UMException(LogMessages.METHOD_NOT_IMPLEMENT, methodName);
        }

        // Response nodes must be created in the response's own document, so this is taken from the
        // response body block and not from the request.
        umMethod.document = Node.getDocument(response.getXMLNode());
        umMethod.request = request;
        umMethod.requestImplementation = Node
                .getFirstElement(request.getMethodDefinition()
                        .getImplementation());
        umMethod.requestInterface = request.getXMLNode();
        umMethod.response = response;
        // initialise transaction fields
        umMethod.transaction = transaction;
        // These fields are set after construction, so a subclass constructor sees them all unset.
        // They are first usable in prepare().
        umMethod.ldapSearchRoot = transaction.getDirectorySearchRoot();
        umMethod.directory = transaction.getDirectory();
        umMethod.processor = transaction.getUMConnector().getProcessor();
        return umMethod;
    }

}
