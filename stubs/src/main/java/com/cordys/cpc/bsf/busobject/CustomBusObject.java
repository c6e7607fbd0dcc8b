/* Stand-in for the WS-AppServer: a business object whose persistence its own code handles. */
package com.cordys.cpc.bsf.busobject;

public abstract class CustomBusObject extends BusObject {
    public CustomBusObject(BusObjectConfig config) {
        super(config);
    }
}
