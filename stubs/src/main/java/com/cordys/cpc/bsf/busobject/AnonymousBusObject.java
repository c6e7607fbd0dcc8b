/* Stand-in for the WS-AppServer: a query result row of no declared class, named by its table. */
package com.cordys.cpc.bsf.busobject;

public class AnonymousBusObject extends BusObject {
    public AnonymousBusObject(BusObjectConfig config) {
        super(config);
    }
}
