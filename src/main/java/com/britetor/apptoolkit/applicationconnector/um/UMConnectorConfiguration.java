/*
 * Configuration object that UMConnector.open builds from the connector's configuration node and
 * passes to every transaction; its constructor reads nothing from that node.
 */
package com.britetor.apptoolkit.applicationconnector.um;

import com.eibus.util.logger.CordysLogger;

class UMConnectorConfiguration
{

    private static CordysLogger cordysLogger = CordysLogger
            .getCordysLogger(UMConnectorConfiguration.class);

    /**
     * Standard constructor for the UMConnectorConfiguration
     * 
     * @param iConfigNode
     */
    public UMConnectorConfiguration(int iConfigNode)
    {
    }


}
