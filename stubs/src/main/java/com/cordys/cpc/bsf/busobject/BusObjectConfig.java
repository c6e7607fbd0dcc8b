/* Stand-in for the WS-AppServer: how a business object is created (its manager). */
package com.cordys.cpc.bsf.busobject;

public class BusObjectConfig {
    final BusObjectManager manager;

    public BusObjectConfig(BusObjectManager manager, int objectType, int state) {
        this.manager = manager;
    }
}
