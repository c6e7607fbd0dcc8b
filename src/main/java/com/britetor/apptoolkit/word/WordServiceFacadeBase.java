/*
 * Supplies the framework's class metadata for WordServiceFacade and passes the configuration
 * object on to CustomBusObject.
 */
package com.britetor.apptoolkit.word;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

public abstract class WordServiceFacadeBase extends CustomBusObject {

	/*************************************************************************************
	 **  Definition of the classInformation
	 *************************************************************************************/
    
    private static ClassInfo s_classInfo = null;

    /**
     * Builds the ClassInfo on the first call and caches it; the class-level lock stops concurrent
     * first calls from building it twice, and an empty UID element list is set.
     */
    public static synchronized ClassInfo _getClassInfo() {
        if (s_classInfo == null) {
            s_classInfo = newClassInfo(WordServiceFacade.class);
            s_classInfo.setUIDElements(new String[] { });
        }
        return s_classInfo;
    }

    /*************************************************************************************
     **  Constructor methods 
     *************************************************************************************/

    public WordServiceFacadeBase(BusObjectConfig config) {
        super(config);
    }
}
