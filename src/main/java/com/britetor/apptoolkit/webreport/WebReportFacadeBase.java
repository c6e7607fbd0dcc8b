/*
 * Bus object base for WebReportFacade. It lazily builds a single shared ClassInfo describing that
 * class, with no UID elements.
 */
package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

public abstract class WebReportFacadeBase
  extends CustomBusObject
{
  private static ClassInfo s_classInfo = null;
  
  /**
   * Synchronized so that concurrent first calls create only one ClassInfo.
   */
  public static synchronized ClassInfo _getClassInfo()
  {
    if (s_classInfo == null)
    {
      s_classInfo = newClassInfo(WebReportFacade.class);
      s_classInfo.setUIDElements(new String[0]);
    }
    return s_classInfo;
  }
  
  public WebReportFacadeBase(BusObjectConfig config)
  {
    super(config);
  }
}
