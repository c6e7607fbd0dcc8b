/* Stand-in for the WS-AppServer's rule client: a business object handed to the rule engine. */
package com.cordys.cpc.bsf.breclient;

import com.cordys.bre.engine.XObject;
import com.cordys.cpc.bsf.busobject.BusObject;

public class XObjectImpl implements XObject {
    private final BusObject busObject;

    public XObjectImpl(BusObject busObject, String uriBinding) {
        this.busObject = busObject;
    }

    public Object getObject() {
        return busObject;
    }
}
