/* Stand-in for the WS-AppServer: walks a list of business objects. */
package com.cordys.cpc.bsf.busobject;

import java.util.Iterator;
import java.util.List;

public class BusObjectIterator {
    private final Iterator<?> it;

    BusObjectIterator(List<?> objects) {
        it = objects.iterator();
    }

    public boolean hasMoreElements() {
        return it.hasNext();
    }

    public BusObject nextElement() {
        return (BusObject) it.next();
    }
}
