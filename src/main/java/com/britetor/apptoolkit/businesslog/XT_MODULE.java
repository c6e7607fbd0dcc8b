package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;

/** 
 * Business object class 'XT_MODULE'.
 */ 
public class XT_MODULE
    extends XT_MODULEBase
{
   /** 
    * Constructor for a new object.
    */ 
   public XT_MODULE()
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
   public XT_MODULE(BusObjectConfig config)
   {
      super(config);
   }
}
