package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;

/** 
 * Business object class 'XT_LOG'.
 */ 
public class XT_LOG
    extends XT_LOGBase
{
   /** 
    * Constructor for a new object.
    */ 
   public XT_LOG()
   {
      // The cast selects the BusObjectConfig constructor. Passing null gives the new-object form
      // named in the comment above.
      this((BusObjectConfig)null);
   }

   /** 
    * Constructor for an existing/new object.
    *
    * @param config A config object containing instructions to
    *               instantiate and initialize this business object.
    */ 
   public XT_LOG(BusObjectConfig config)
   {
      super(config);
   }
}
