/* Stand-in for the WS-AppServer: a list of business objects. */
package com.cordys.cpc.bsf.busobject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BusObjectArray {
    final List<Object> objects;

    public BusObjectArray(Collection<?> objects) {
        this.objects = new ArrayList<Object>(objects);
    }

    public BusObjectIterator elements() {
        return new BusObjectIterator(objects);
    }

    public BusObject addObject(BusObject object) {
        objects.add(object);
        return object;
    }

    public void removeObject(BusObject object) {
        objects.remove(object);
    }
}
