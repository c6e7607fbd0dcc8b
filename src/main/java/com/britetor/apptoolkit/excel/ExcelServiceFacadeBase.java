/*
 * Lazily builds and caches one ClassInfo describing ExcelServiceFacade with no UID elements, and
 * passes the bus object configuration up to CustomBusObject.
 */
package com.britetor.apptoolkit.excel;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

public abstract class ExcelServiceFacadeBase extends CustomBusObject
{

	private static ClassInfo s_classInfo = null;

	/**
	 * Synchronized so that concurrent first calls still create and configure only one shared
	 * ClassInfo.
	 */
	public static synchronized ClassInfo _getClassInfo() {
		if (s_classInfo == null) {
			s_classInfo = newClassInfo(ExcelServiceFacade.class);
			s_classInfo.setUIDElements(new String[] {/* no uid element */});
		}
		return s_classInfo;
	}

	public ExcelServiceFacadeBase(BusObjectConfig config) {
		super(config);
	}
}
