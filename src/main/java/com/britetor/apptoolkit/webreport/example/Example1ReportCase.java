/*
 * Sample single-row data source. It reads the "EmployeeID" entry from the parameters and returns
 * the matching Employees row as an AnonymousBusObject.
 */
package com.britetor.apptoolkit.webreport.example;

import com.cordys.cpc.bsf.busobject.AnonymousBusObject;
import com.cordys.cpc.bsf.busobject.BusObject;
import com.cordys.cpc.bsf.busobject.QueryObject;
import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.webreport.datasource.BusObjectDataSource;

import java.util.Map;

public class Example1ReportCase
  implements BusObjectDataSource
{
  public Example1ReportCase() {}
  
  public BusObject getBusObject(Map parameters)
    throws WebReportException
  {
    String strEmployeeID = (String)parameters.get("EmployeeID");
    if (strEmployeeID == null) {
      throw new WebReportException("Example1ReportCase need a parameter names:EmployeeID");
    }
    // Parsing to int means the SQL text only ever receives a number; non-numeric input throws
    // NumberFormatException. For example, "7" yields ... "EmployeeID" = 7.
    int iEmployeeID = Integer.parseInt(strEmployeeID);
    String queryText = "select * from \"Employees\" where \"EmployeeID\" = " + iEmployeeID;
    QueryObject query = new QueryObject(queryText);
    query.setResultClass(AnonymousBusObject.class);
    return query.getObject();
  }
}
