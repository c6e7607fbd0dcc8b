package com.britetor.apptoolkit.webreport;

import com.britetor.apptoolkit.util.AppToolKitProperties;

/**
 * Configuration Helper for reports generated from JasperReports
 */
public class WRConfigurator {

  private WRConfigurator() {}

  /**
   * Gets the report root.
   * 
   * @return the report root
   */
  public static String getReportRoot() {
    return AppToolKitProperties.AppToolKitDefaultPath + "webreport";
  }

  /**
   * Gets the report template root.
   * 
   * @return the report template root
   */
  public static String getReportTemplateRoot() {
    return getReportRoot().concat("/template");
  }

  /**
   * Gets the sample xml data root.
   * 
   * @return the sample xml data root
   */
  public static String getSampleXmlDataRoot() {
    return getReportRoot().concat("/data");
  }

  /**
   * Gets the output root.
   * 
   * @return the output root
   */
  public static String getOutputRoot() {
    return AppToolKitProperties.AppToolKitWebPath + "webreport/output";
  }

  /**
   * Gets the output url root.
   * 
   * @return the output url root
   */
  public static String getOutputUrlRoot() {
    return "/cordys/apptoolkit/webreport/output";
  }

  /**
   * Gets the html root.
   * 
   * @return the html root
   */
  public static String getHtmlRoot() {
    return getOutputRoot().concat("/html");
  }

  /**
   * Gets the html url root.
   * 
   * @return the html url root
   */
  public static String getHtmlUrlRoot() {
    return getOutputUrlRoot().concat("/html");
  }

  /**
   * Gets the pdf root.
   * 
   * @return the pdf root
   */
  public static String getPdfRoot() {
    return getOutputRoot().concat("/pdf");
  }

  /**
   * Gets the pdf url root.
   * 
   * @return the pdf url root
   */
  public static String getPdfUrlRoot() {
    return getOutputUrlRoot().concat("/pdf");
  }

  /**
   * Gets the rtf root.
   * 
   * @return the rtf root
   */
  public static String getRtfRoot() {
    return getOutputRoot().concat("/rtf");
  }

  /**
   * Gets the rtf url root.
   * 
   * @return the rtf url root
   */
  public static String getRtfUrlRoot() {
    return getOutputUrlRoot().concat("/rtf");
  }

  /**
   * Gets the xls root.
   * 
   * @return the xls root
   */
  public static String getXlsRoot() {
    return getOutputRoot().concat("/xls");
  }

  /**
   * Gets the xls url root.
   * 
   * @return the xls url root
   */
  public static String getXlsUrlRoot() {
    return getOutputUrlRoot().concat("/xls");
  }

  public static String getCsvRoot() {
    return getOutputRoot().concat("/csv");
  }

  public static String getCsvUrlRoot() {
    return getOutputUrlRoot().concat("/csv");
  }

  public static String getSvgRoot() {
    return getOutputRoot().concat("/svg");
  }

  public static String getSvgUrlRoot() {
    return getOutputUrlRoot().concat("/svg");
  }

  public static String getJpgRoot() {
    return getOutputRoot().concat("/jpg");
  }

  public static String getJpgUrlRoot() {
    return getOutputUrlRoot().concat("/jpg");
  }
}
