/* Stand-in for the WS-AppServer: a business object kept in a database table of its class's name. */
package com.cordys.cpc.bsf.busobject;

public abstract class StateBusObject extends BusObject {
    public StateBusObject(BusObjectConfig config) {
        super(config);
    }
}
