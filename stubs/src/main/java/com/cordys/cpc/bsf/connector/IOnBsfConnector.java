/* Stand-in for the WS-AppServer: told when its BSF connector opens and closes. */
package com.cordys.cpc.bsf.connector;

public interface IOnBsfConnector {
    void onOpenConnector(BsfConnector connector);

    void onCloseConnector(BsfConnector connector);
}
