package com.britetor.apptoolkit.upload;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

/**     
 * 
 * <p>
 * UploadFacade的基类，提供类信息。
 * </p>
 * 
 */
public abstract class UploadFacadeBase extends CustomBusObject {
	/** The s_class info. */
	private static ClassInfo s_classInfo = null;

	/**
	 * _get class info.
	 * 
	 * @return the class info
	 */
	public static synchronized ClassInfo _getClassInfo() {
		// Built on the first call and cached afterwards. It describes UploadFacade rather than
		// this base class and declares no UID elements.
		if (s_classInfo == null) {
			s_classInfo = newClassInfo(UploadFacade.class);
			s_classInfo.setUIDElements(new String[] {});
		}

		return s_classInfo;
	}

	/**
	 * Instantiates a new upload facade base.
	 * 
	 * @param config
	 *            the config
	 */
	public UploadFacadeBase(BusObjectConfig config) {
		super(config);
	}


}
