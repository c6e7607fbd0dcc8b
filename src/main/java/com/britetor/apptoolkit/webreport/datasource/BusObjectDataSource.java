package com.britetor.apptoolkit.webreport.datasource;

import com.cordys.cpc.bsf.busobject.BusObject;
import com.britetor.apptoolkit.exceptions.WebReportException;

import java.util.Map;

public abstract interface BusObjectDataSource
{
  public abstract BusObject getBusObject(Map paramMap)
    throws WebReportException;
}
