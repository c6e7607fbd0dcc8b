package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.ClassInfo;

/**
 * 提供LogFacadeBase类，
 * 用于提供LogFacade所需的所有细节
 */
public abstract class LogFacadeBase extends CustomBusObject
{
  private static ClassInfo s_classInfo = null;

  /**
   * Retrieves the ClassInfo object describing the given class.
   * 
   * @return The ClassInfo object containing information about this class.
   */
  public static synchronized ClassInfo _getClassInfo()
  {
    // Built once on the first call and then shared. It describes LogFacade and declares no UID
    // elements.
    if (s_classInfo == null)
    {
      s_classInfo = newClassInfo(LogFacade.class);
      s_classInfo.setUIDElements(new String[] {});
    }
    return s_classInfo;
  }

  /**
   * Initializes a custom business object.
   * 
   * @param config
   *          BusObjectConfig object which allows the business object developer
   *          to access the BusObjectManager and the initializing node.
   */
  public LogFacadeBase(BusObjectConfig config)
  {
    super(config);
  }
}
