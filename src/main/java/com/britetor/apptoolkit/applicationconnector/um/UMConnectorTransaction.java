package com.britetor.apptoolkit.applicationconnector.um;

import com.britetor.apptoolkit.applicationconnector.um.exceptions.UMException;
import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.eibus.connector.nom.Connector;
import com.eibus.directory.soap.LDAPDirectory;
import com.eibus.soap.ApplicationTransaction;
import com.eibus.soap.BodyBlock;
import com.eibus.util.logger.CordysLogger;
import com.eibus.xml.nom.Node;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * Keeps every method created for this SOAP transaction, in request order, so commit and abort
 * reach each of them.
 */
final class UMConnectorTransaction implements ApplicationTransaction
{
    private static CordysLogger cordysLogger = CordysLogger
            .getCordysLogger(UMConnectorTransaction.class);

    private static final String SERVICE_TYPE = "UMService";

    /** Holds a vector of transactional objects */
    private Vector<UMAbstractMethod> transactionalObjects;

    /** Holds the service types this transaction can process */
    private HashMap<String, String> hmServiceTypes;

    /** Holds the Application Connector object for UMConnector */
    private UMConnector acAppConnector;

    /** Holds the UMConnectorConfiguration object */
    private UMConnectorConfiguration acConfig;

    /** Holds the Connector object */
    private Connector cConnector;

    /** Holds the working directory of the ldap connection */
    private LDAPDirectory directory;

    /**
     * Constructor for the transaction object.
     * 
     * @param acAppConnector
     * @param acConfig
     * @param cConnector
     */
    protected UMConnectorTransaction(UMConnector acAppConnector,
            UMConnectorConfiguration acConfig, Connector cConnector)
    {
        this.acAppConnector = acAppConnector;
        // The directory is taken from the processor when the transaction is created and reused for
        // every request in it.
        this.directory = acAppConnector.getProcessor().getDirectory();
        this.acConfig = acConfig;
        this.cConnector = cConnector;
        this.hmServiceTypes = new HashMap<String, String>();
        // Only the "UMService" type is accepted; canProcess is a plain key lookup.
        hmServiceTypes.put(SERVICE_TYPE, SERVICE_TYPE);

        if (cordysLogger.isDebugEnabled())
        {
            cordysLogger.debug("Transaction created.");
        }
    }

    /**
     * @see com.eibus.soap.ApplicationTransaction#abort()
     */
    public void abort()
    {
        // Null means no request reached add(), so there is nothing to abort.
        if (transactionalObjects == null)
        {
            return;
        }
        Enumeration<UMAbstractMethod> objects = transactionalObjects
                .elements();
        UMAbstractMethod object;

        while (objects.hasMoreElements())
        {
            object = objects.nextElement();
            object.abort();
        }
    }

    /**
     * @see com.eibus.soap.ApplicationTransaction#canProcess(java.lang.String)
     */
    public boolean canProcess(String sType)
    {
        boolean bReturn = false;
        if (hmServiceTypes.containsKey(sType))
            bReturn = true;

        return bReturn;
    }

    /**
     * @see com.eibus.soap.ApplicationTransaction#commit()
     */
    public void commit()
    {
        // Null means no request reached add(), so there is nothing to commit.
        if (transactionalObjects == null)
        {
            return;
        }
        Enumeration<UMAbstractMethod> objects = transactionalObjects
                .elements();
        UMAbstractMethod object;
        while (objects.hasMoreElements())
        {
            object = objects.nextElement();
            object.commit();
        }
    }

    /**
     * This method is called to process every request targeted for this
     * connector.
     * 
     * @param bbRequest
     *            BodyBlock of the request that is received.
     * @param bbResponse
     *            BodyBlock of the response that should be build up by this
     *            function.
     * @return false if an asynchronous request failed and the transaction was
     *         continued, otherwise the result of the method.
     */
    public boolean process(BodyBlock bbRequest, BodyBlock bbResponse)
    {
        boolean bReturn = true;

        if (cordysLogger.isDebugEnabled())
        {
            cordysLogger.debug("Request received to UM Service is ...\n"
                    + Node.writeToString(bbRequest.getXMLNode(), true));
        }
        try
        {
            UMAbstractMethod method = UMAbstractMethod.createLDAPMethod(this,
                    bbRequest, bbResponse);

            // Added before prepare(), so commit or abort also reaches a method whose prepare()
            // returned false or threw.
            add(method);
            return method.prepare();
        }
        catch (UMException e)
        {
            // The operation's name, not the request: a ChangePassword request holds passwords.
            cordysLogger.error(e, LogMessages.TRANSACTION_ERROR,
                            Node.getLocalName(bbRequest.getXMLNode()));
            // The error becomes a SOAP fault in the response. Only async requests continue the
            // transaction and return false; sync requests return true with the fault.
            e.toSOAPFault(bbResponse);
            if (bbRequest.isAsync())
            {
                bbRequest.continueTransaction();
                bReturn = false;
            }
        }
        finally
        {
            // Runs on success and on failure, so the next request never reads directory entries
            // cached by this one.
            directory.getCache().clear();
        }
        return bReturn;
    }

    /**
     * Gets the ldap search root.
     * 
     * @return the ldap search root.
     */
    protected String getDirectorySearchRoot()
    {
        return directory.getDirectorySearchRoot();
    }

    /**
     * Get the ldap directory from this transaction.
     * 
     * @return Get the open LDAPDirectory object
     */
    protected LDAPDirectory getDirectory()
    {
        return directory;
    }

    /**
     * This method adds an UMAbstractMethod to the vector
     * 
     * @param acAbstractMethod
     */
    private void add(UMAbstractMethod acAbstractMethod)
    {
        if (transactionalObjects == null)
        {
            // Created lazily on the first request.
            transactionalObjects = new Vector<>(10);
        }
        transactionalObjects.addElement(acAbstractMethod);
    }

    /**
     * This method is used to get the application connector
     * 
     * @return UMConnector app Connector
     */
    protected UMConnector getUMConnector()
    {
        return this.acAppConnector;
    }
}
