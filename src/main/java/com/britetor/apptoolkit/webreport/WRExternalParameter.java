/*
 * Turns a map of string report options, keyed by plain names, into a map keyed by JasperReports
 * exporter parameter constants, with each value converted to the type that parameter expects. A
 * single static lookup table, filled once under the class lock, links each upper-case name to its
 * exporter constant and target class. convertParameters fills the table if it is still empty, then
 * looks up each input key, converts the value with WRUtility.convertStringToObject and puts it
 * under the constant. Names the table does not know are dropped without error.
 */
package com.britetor.apptoolkit.webreport;

import java.awt.Graphics2D;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;

import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRCsvExporterParameter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporterParameter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;
import net.sf.jasperreports.engine.export.JRTextExporterParameter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

public class WRExternalParameter {
  /**
   * Shared by all threads and filled only by initialize; it stays null until the first non-null
   * call to convertParameters.
   */
  private static Map parametersModel = null;

  public static Map convertParameters(Map input) {
    Map output = new HashMap();
    // A null input returns an empty map and leaves the table unfilled.
    if (input == null) {
      return output;
    }
    // initialize is an instance method and builds inner NameClassPair objects, which need an
    // enclosing instance, so a throwaway instance is created for it.
    WRExternalParameter pm = new WRExternalParameter();
    // one thread fills the shared model; the others wait until it is full
    synchronized (WRExternalParameter.class) {
      // The lock makes a second thread wait until the first has filled the whole table, because
      // initialize checks for null only once and fills the table afterwards.
      pm.initialize();
    }

    Iterator iter = input.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String) iter.next();
      String inputValue = (String) input.get(key);
      // Keys are matched without regard to case: "zoom_ratio" becomes "ZOOM_RATIO". Input keys and
      // values must be Strings, or the casts above throw ClassCastException.
      key = key.toUpperCase();
      // The output key is the exporter constant, not the input string, so several exporters can
      // read the same result map.
      NameClassPair ncp = (NameClassPair) parametersModel.get(key);
      if (ncp != null) {
        Object outputValue = WRUtility.convertStringToObject((Class) ncp.clazz, inputValue);
        output.put(ncp.name, outputValue);
      }
      // a name the xls exporter uses too has its own key for the html exporter
      ncp = (NameClassPair) parametersModel.get("HTML:" + key);
      if (ncp != null) {
        output.put(ncp.name, WRUtility.convertStringToObject((Class) ncp.clazz, inputValue));
      }
    }
    return output;
  }


  /**
   * Does nothing once the table exists, so each later call costs only the null check. Callers must
   * hold the class lock, as convertParameters does.
   */
  public void initialize() {
    if (parametersModel == null) {
      parametersModel = new HashMap();
      parametersModel.put("FIELD_DELIMITER", new NameClassPair(JRCsvExporterParameter.FIELD_DELIMITER, String.class));
      parametersModel.put("RECORD_DELIMITER", new NameClassPair(JRCsvExporterParameter.RECORD_DELIMITER, String.class));

      parametersModel.put("GRAPHICS_2D",
          new NameClassPair(JRGraphics2DExporterParameter.GRAPHICS_2D, Graphics2D.class));
      parametersModel.put("ZOOM_RATIO", new NameClassPair(JRGraphics2DExporterParameter.ZOOM_RATIO, Float.class));

      parametersModel.put("IMAGES_MAP", new NameClassPair(JRHtmlExporterParameter.IMAGES_MAP, Map.class));
      parametersModel.put("IMAGES_DIR", new NameClassPair(JRHtmlExporterParameter.IMAGES_DIR, File.class));
      parametersModel.put("IMAGES_DIR_NAME", new NameClassPair(JRHtmlExporterParameter.IMAGES_DIR_NAME, String.class));
      parametersModel.put("IS_OUTPUT_IMAGES_TO_DIR",
          new NameClassPair(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.class));
      parametersModel.put("IMAGES_URI", new NameClassPair(JRHtmlExporterParameter.IMAGES_URI, String.class));
      parametersModel.put("HTML_HEADER", new NameClassPair(JRHtmlExporterParameter.HTML_HEADER, String.class));
      parametersModel.put("BETWEEN_PAGES_HTML",
          new NameClassPair(JRHtmlExporterParameter.BETWEEN_PAGES_HTML, String.class));
      parametersModel.put("HTML_FOOTER", new NameClassPair(JRHtmlExporterParameter.HTML_FOOTER, String.class));
      // The "HTML:" prefix keeps these two html entries apart from the xls entries of the same
      // name further down, which would otherwise replace them in the map.
      parametersModel.put("HTML:IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS",
          new NameClassPair(JRHtmlExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.class));
      parametersModel.put("HTML:IS_WHITE_PAGE_BACKGROUND",
          new NameClassPair(JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.class));
      parametersModel.put("IS_USING_IMAGES_TO_ALIGN",
          new NameClassPair(JRHtmlExporterParameter.IS_USING_IMAGES_TO_ALIGN, Boolean.class));
      parametersModel.put("IS_WRAP_BREAK_WORD",
          new NameClassPair(JRHtmlExporterParameter.IS_WRAP_BREAK_WORD, Boolean.class));
      parametersModel.put("SIZE_UNIT", new NameClassPair(JRHtmlExporterParameter.SIZE_UNIT, String.class));

      parametersModel.put("IS_CREATING_BATCH_MODE_BOOKMARKS",
          new NameClassPair(JRPdfExporterParameter.IS_CREATING_BATCH_MODE_BOOKMARKS, Boolean.class));
      parametersModel.put("IS_COMPRESSED", new NameClassPair(JRPdfExporterParameter.IS_COMPRESSED, Boolean.class));
      parametersModel.put("IS_ENCRYPTED", new NameClassPair(JRPdfExporterParameter.IS_ENCRYPTED, Boolean.class));
      parametersModel.put("IS_128_BIT_KEY", new NameClassPair(JRPdfExporterParameter.IS_128_BIT_KEY, Boolean.class));
      parametersModel.put("USER_PASSWORD", new NameClassPair(JRPdfExporterParameter.USER_PASSWORD, String.class));
      parametersModel.put("OWNER_PASSWORD", new NameClassPair(JRPdfExporterParameter.OWNER_PASSWORD, String.class));
      parametersModel.put("PERMISSIONS", new NameClassPair(JRPdfExporterParameter.PERMISSIONS, Integer.class));
      parametersModel.put("PDF_VERSION", new NameClassPair(JRPdfExporterParameter.PDF_VERSION, Character.class));
      parametersModel.put("METADATA_TITLE", new NameClassPair(JRPdfExporterParameter.METADATA_TITLE, String.class));
      parametersModel.put("METADATA_AUTHOR", new NameClassPair(JRPdfExporterParameter.METADATA_AUTHOR, String.class));
      parametersModel.put("METADATA_SUBJECT", new NameClassPair(JRPdfExporterParameter.METADATA_SUBJECT, String.class));
      parametersModel
          .put("METADATA_KEYWORDS", new NameClassPair(JRPdfExporterParameter.METADATA_KEYWORDS, String.class));
      parametersModel.put("METADATA_CREATOR", new NameClassPair(JRPdfExporterParameter.METADATA_CREATOR, String.class));

      parametersModel.put("PRINT_REQUEST_ATTRIBUTE_SET", new NameClassPair(
          JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, PrintRequestAttributeSet.class));
      parametersModel.put("PRINT_SERVICE_ATTRIBUTE_SET", new NameClassPair(
          JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, PrintServiceAttributeSet.class));
      parametersModel.put("DISPLAY_PAGE_DIALOG",
          new NameClassPair(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.class));
      parametersModel.put("DISPLAY_PRINT_DIALOG",
          new NameClassPair(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.class));
      parametersModel.put("PRINT_SERVICE", new NameClassPair(JRPrintServiceExporterParameter.PRINT_SERVICE,
          PrintService.class));

      parametersModel.put("CHARACTER_WIDTH", new NameClassPair(JRTextExporterParameter.CHARACTER_WIDTH, Integer.class));
      parametersModel
          .put("CHARACTER_HEIGHT", new NameClassPair(JRTextExporterParameter.CHARACTER_HEIGHT, Integer.class));
      parametersModel.put("PAGE_WIDTH", new NameClassPair(JRTextExporterParameter.PAGE_WIDTH, Integer.class));
      parametersModel.put("PAGE_HEIGHT", new NameClassPair(JRTextExporterParameter.PAGE_HEIGHT, Integer.class));
      parametersModel.put("BETWEEN_PAGES_TEXT",
          new NameClassPair(JRTextExporterParameter.BETWEEN_PAGES_TEXT, String.class));
      parametersModel.put("LINE_SEPARATOR", new NameClassPair(JRTextExporterParameter.LINE_SEPARATOR, String.class));

      parametersModel.put("IS_ONE_PAGE_PER_SHEET",
          new NameClassPair(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.class));
      // These two xls entries use the plain names; convertParameters reaches their html
      // counterparts through the "HTML:" prefix.
      parametersModel.put("IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS",
          new NameClassPair(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.class));
      parametersModel.put("IS_WHITE_PAGE_BACKGROUND",
          new NameClassPair(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.class));
      parametersModel
          .put("IS_AUTO_DETECT_CELL_TYPE", new NameClassPair(JRXlsExporterParameter.IS_AUTO_DETECT_CELL_TYPE,
              Boolean.class));
      // The value string must be something convertStringToObject can turn into a String array.
      parametersModel.put("SHEET_NAMES", new NameClassPair(JRXlsExporterParameter.SHEET_NAMES, String[].class));

      parametersModel.put("JASPER_PRINT", new NameClassPair(JRExporterParameter.JASPER_PRINT, JasperPrint.class));
    }
  }

  /**
   * An inner, non-static class, so each instance is tied to an enclosing WRExternalParameter; both
   * fields are typed Object and are cast back by convertParameters.
   */
  class NameClassPair {
    Object name = null;
    Object clazz = null;

    public NameClassPair(Object n, Object c) {
      name = n;
      clazz = c;
    }
  }
}
