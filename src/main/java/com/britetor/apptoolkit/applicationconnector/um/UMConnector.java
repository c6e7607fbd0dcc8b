/*
 * Starts the user-management connector: open reads the LDAP host, port, user and password from the
 * platform properties, then opens the named Connector and, only if it was not already open,
 * switches the processor's directory to a direct LDAP connection. open also builds the
 * configuration object and fetches the Connector, and createTransaction passes both to every new
 * transaction, so open must run before any transaction is created. close and reset only log, and
 * the last methods name and describe the connector for management.
 */
package com.britetor.apptoolkit.applicationconnector.um;

import com.britetor.apptoolkit.applicationconnector.um.messages.LogMessages;
import com.eibus.connector.nom.Connector;
import com.eibus.directory.soap.LDAPWrapper;
import com.eibus.localization.ILocalizableString;
import com.eibus.management.IManagedComponent;
import com.eibus.soap.ApplicationConnector;
import com.eibus.soap.ApplicationTransaction;
import com.eibus.soap.Processor;
import com.eibus.soap.SOAPTransaction;
import com.eibus.util.Base64;
import com.eibus.util.logger.CordysLogger;
import com.eibus.util.system.EIBProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class UMConnector extends ApplicationConnector
{
    private static CordysLogger cordysLogger = CordysLogger
            .getCordysLogger(UMConnector.class);

    /**
     * Name under which the Connector instance is fetched in open.
     */
    private static final String CONNECTOR_NAME = "UMConnector Connector";

    /** Holds the connector configuration */
    private UMConnectorConfiguration acConfiguration;

    /** Holds connector object */
    private Connector cConnector;

    /**
     * @see com.eibus.soap.ApplicationConnector#createTransaction(com.eibus.soap.SOAPTransaction)
     */
    public ApplicationTransaction createTransaction(SOAPTransaction stTransaction)
    {
        // Each transaction gets the configuration and Connector stored by open; before open both
        // are still null.
        return new UMConnectorTransaction(this, acConfiguration, cConnector);
    }

    /**
     * @see com.eibus.soap.ApplicationConnector#open(com.eibus.soap.Processor)
     */
    public void open(Processor pProcessor)
    {
        try
        {
            if (cordysLogger.isInfoEnabled())
            {
                cordysLogger.info(LogMessages.CONNECTOR_STARTING);
            }

            String server = EIBProperties.getProperty(
                    "bus.ldap.processor.host", "");

            try
            {
                InetAddress localHost = InetAddress.getLocalHost();
                // An empty host, which is the property's default, resolves to a loopback address
                // in the JDK.
                InetAddress ldapHost = InetAddress.getByName(server);

                // Both conditions must hold to use loopback: for example, when the host property
                // names this machine and bus.socket.localloop is true, server becomes 127.0.0.1.
                if (localHost.equals(ldapHost)
                        && EIBProperties.getBoolean("bus.socket.localloop"))
                {
                    server = "127.0.0.1";
                }
            }
            catch (UnknownHostException uhe)
            {
                // The outer catch below catches this exception, logs it and rethrows it wrapped in
                // a new IllegalStateException.
                throw new IllegalStateException(
                        "Cannot connect to LDAP server: '" + server + "'");
            }

            String port = EIBProperties.getProperty("bus.ldap.processor.port",
                    "389");

            String user = EIBProperties.getProperty(
                    "bus.ldap.processor.user", "");

            String pwd = EIBProperties.getProperty(
                    "bus.ldap.processor.password", "");
            // A non-numeric port throws NumberFormatException here, which the outer catch turns
            // into a failed start.
            int portNumber = Integer.parseInt(port);
            // The property holds the password Base64-encoded; an empty value is left empty rather
            // than decoded.
            if (pwd.length() > 0)
                pwd = Base64.decode(pwd);

            this.acConfiguration = new UMConnectorConfiguration(getConfiguration());

            cConnector = Connector.getInstance(CONNECTOR_NAME);

            // The direct LDAP switch happens only on the call that opens the Connector; if the
            // Connector is already open, the processor's directory is left as it is.
            if (!cConnector.isOpen())
            {
                cConnector.open();

                // Switch to a direct LDAP connection.
                LDAPWrapper ldapWrapper = new LDAPWrapper(server, portNumber,
                        user, pwd);

                processor.getDirectory()
                        .switchToDirectConnection(ldapWrapper);
            }

            if (cordysLogger.isInfoEnabled())
            {
                cordysLogger.info(LogMessages.CONNECTOR_STARTED);
            }
        }
        catch (Exception e)
        {
            cordysLogger.fatal(e, LogMessages.CONNECTOR_START_EXCEPTION);
            // Only the cause's toString reaches the new exception; the full cause is kept in the
            // fatal log entry.
            throw new IllegalStateException(e.toString());
        }
    }

    /**
     * @see com.eibus.soap.ApplicationConnector#close(com.eibus.soap.Processor)
     */
    public void close(Processor processor)
    {
        // Only logs; the Connector opened in open is not closed here.
        if (cordysLogger.isInfoEnabled())
        {
            cordysLogger.info(LogMessages.CONNECTOR_STOPPED);
        }
    }

    /**
     * @see com.eibus.soap.ApplicationConnector#reset(com.eibus.soap.Processor)
     */
    @Override
    public void reset(Processor processor)
    {
        if (cordysLogger.isInfoEnabled())
        {
            cordysLogger.info(LogMessages.CONNECTOR_RESET);
        }
    }

    /**
     * @return instance of this application connector configuration
     */
    public UMConnectorConfiguration getConfigurationObject()
    {
        return acConfiguration;
    }

    @Override
    protected IManagedComponent createManagedComponent()
    {
        return super.createManagedComponent();
    }

    protected String getManagementName()
    {
        return "UMConnector";
    }

    protected String getManagedComponentType()
    {
        return "AppConnector";
    }

    protected ILocalizableString getManagementDescription()
    {
        return LogMessages.CONNECTOR_MANAGEMENT_DESCRIPTION;
    }
}
