/*
 * Keeps generated JasperPrint objects in a static concurrent map keyed by report id, so a report
 * filled once can be fetched again later.
 */
package com.britetor.apptoolkit.webreport;

import com.britetor.apptoolkit.logging.AppLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JasperPrint;

public class WRReportManager {
  private static final AppLogger logger = AppLogger.getAppLogger(WRReportManager.class);

  // Cached reports
  // Key: report id
  // Value: JasperPrint
  private static Map cacheReportObject = new ConcurrentHashMap();

  public static void initialize() {
    // Replaces the map, which drops every cached report.
    cacheReportObject = new ConcurrentHashMap();
  }

  public static JasperPrint getReportObject(String reportid) {
    Object obj = cacheReportObject.get(reportid);
    if (!(obj instanceof JasperPrint)) {
      return null;
    }
    return (JasperPrint) obj;
  }

  public static void addReportObject(String reportid, JasperPrint print) throws Exception {
    if (cacheReportObject == null) {
      cacheReportObject = new ConcurrentHashMap();
    }
    // ConcurrentHashMap rejects nulls, so a null id or print throws NullPointerException here.
    cacheReportObject.put(reportid, print);
  }
}
