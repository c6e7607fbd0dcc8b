package com.britetor.apptoolkit.webchart;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

/**
 * Facade class for busprops WebChartFacade.
 */
public abstract class WebChartFacadeBase extends CustomBusObject {

    private static ClassInfo s_classInfo = null;

    /**
     * This method is used by the framework only.
     *
     * @return the mapping descriptor for this object.
     */
    public static synchronized ClassInfo _getClassInfo() {
        if (s_classInfo == null) {
            s_classInfo = newClassInfo(WebChartFacade.class);
            s_classInfo.setUIDElements(new String[] {  });
        }

        return s_classInfo;
    }

    /**
     * This constructor is used by the framework only.
     *
     * @param config Configuration describing this object.
     */
    public WebChartFacadeBase(BusObjectConfig config) {
        super(config);
    }

}
