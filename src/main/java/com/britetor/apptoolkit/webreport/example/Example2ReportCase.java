/*
 * Sample multi-row data source that returns every Employees row as AnonymousBusObjects.
 */
package com.britetor.apptoolkit.webreport.example;

import com.cordys.cpc.bsf.busobject.AnonymousBusObject;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.QueryObject;
import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.webreport.datasource.BusObjectIteratorDataSource;

import java.util.Map;

public class Example2ReportCase
  implements BusObjectIteratorDataSource
{
  public Example2ReportCase() {}
  
  public BusObjectIterator getBusObject(Map reportCaseParameters)
    throws WebReportException
  {
    // The parameter map is not read, so every call runs the same query.
    String queryText = "select * from Employees ";
    QueryObject query = new QueryObject(queryText);
    query.setResultClass(AnonymousBusObject.class);
    return query.getObjects();
  }
}
