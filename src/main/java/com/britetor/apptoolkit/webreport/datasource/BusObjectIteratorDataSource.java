/*
 * Contract for report data sources that return several rows as a BusObjectIterator built from a
 * parameter map.
 */
package com.britetor.apptoolkit.webreport.datasource;

import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.britetor.apptoolkit.exceptions.WebReportException;

import java.util.Map;

public interface BusObjectIteratorDataSource
{
  BusObjectIterator getBusObject(Map parameters)
    throws WebReportException;
}
