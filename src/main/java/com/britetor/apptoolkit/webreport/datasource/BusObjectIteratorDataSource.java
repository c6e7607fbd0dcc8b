package com.britetor.apptoolkit.webreport.datasource;

import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.britetor.apptoolkit.exceptions.WebReportException;

import java.util.Map;

public abstract interface BusObjectIteratorDataSource
{
  public abstract BusObjectIterator getBusObject(Map paramMap)
    throws WebReportException;
}
