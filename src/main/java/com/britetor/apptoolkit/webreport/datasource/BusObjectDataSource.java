/*
 * Contract for report data sources that build one BusObject from a parameter map.
 */
package com.britetor.apptoolkit.webreport.datasource;

import com.cordys.cpc.bsf.busobject.BusObject;
import com.britetor.apptoolkit.exceptions.WebReportException;

import java.util.Map;

public interface BusObjectDataSource
{
  BusObject getBusObject(Map parameters)
    throws WebReportException;
}
