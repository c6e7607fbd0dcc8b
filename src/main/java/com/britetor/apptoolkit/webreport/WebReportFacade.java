/*
 * Static entry points for a web report service. They look up sample XML data by template name,
 * list design templates and SQL templates, pass report queries to WRReportService, reinitialize
 * the template and report managers, and store uploaded Base64 template and data files under their
 * configured roots. Both file-handling methods first run resolveInside, which canonicalizes a path
 * and rejects it with WebReportException if it falls outside its root. The constructors and the
 * empty onInsert, onUpdate and onDelete hooks exist for the bus object base class.
 */
package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.Base64;

public class WebReportFacade
  extends WebReportFacadeBase
{
	private static final AppLogger logger = AppLogger.getAppLogger(WebReportFacade.class);
	  public WebReportFacade()
	  {
	    this(null);
	    
	  }

	  public WebReportFacade(BusObjectConfig config)
	  {
	    super(config);
	  }
  
  public static int queryReportDefaultData(String templateName) throws WebReportException
  {
    logger.debug("queryReportDefaultData invoked.");
    String dataRoot = WRConfigurator.getSampleXmlDataRoot();
    // For root "/data" and templateName "a" this gives "/data/a.xml". A name such as "../x"
    // resolves outside the root and is rejected below.
    String dataFilePath = dataRoot.concat("/" + templateName + ".xml");
    try
    {
      // Only the check matters here, so the returned File is dropped. An IOException from
      // canonicalizing is wrapped, while the check's own WebReportException propagates unchanged.
      resolveInside(dataRoot, dataFilePath);
    }
    catch (IOException e)
    {
      logger.error("Error occured when resolving report data file", e);
      throw new WebReportException("Invalid report data file");
    }
    
    return ReportDataManager.getFileXMLData(dataFilePath);
  }
  
  /**
   * Both paths are canonicalized first, so ".." segments and links cannot slip past the prefix
   * test. A separator is appended to the root so that root "/data" does not accept "/data2/x". The
   * root itself also fails, because "/data" does not start with "/data/".
   */
  private static File resolveInside(String root, String path)
    throws IOException, WebReportException
  {
    File base = new File(root).getCanonicalFile();
    File target = new File(path).getCanonicalFile();
    String prefix = base.getPath();
    if (!prefix.endsWith(File.separator)) {
      prefix = prefix + File.separator;
    }
    if (!target.getPath().startsWith(prefix)) {
      throw new WebReportException("Invalid file name");
    }
    return target;
  }
  
  public static int queryReportTemplates()
  {
    logger.debug("queryReportTemplates invoked.");
    return WRTemplateManager.queryDesignTemplates();
  }
  
  public static BusObjectIterator getSQLTemplateLists()
  {
    logger.debug("getSQLTemplateLists invoked.");
    return SQLTemplateManager.getSQLTemplateLists();
  }
  
  public static int queryReport(int request)
    throws WebReportException
  {
    // request is a node handle, serialized here only for the log.
    logger.debug("QueryReport invoked, request is: " + Node.writeToString(request, true));
    return new WRReportService().queryReport(request);
  }
  
  public static void resetEngine()
    throws WebReportException
  {
    logger.debug("resetEngine invoked");
    WRTemplateManager.initialize();
    WRReportManager.initialize();
  }
  
  public static void uploadReport(String templateFileName, String templateFileContent, String dataFileName, String dataFileContent)
    throws WebReportException
  {
    try
    {
      // The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
      // Malformed input raises IllegalArgumentException, which the IOException handler below does
      // not catch.
      Base64.Decoder dec = Base64.getMimeDecoder();
      byte[] fileInfoTemplate = dec.decode(templateFileContent);
      String templateRoot = WRConfigurator.getReportTemplateRoot();
      String pathTemplate = templateRoot + "/" + templateFileName;
      
      // Both contents are decoded and both names are checked for root and extension before any
      // file is deleted or written.
      File templateFile = resolveInside(templateRoot, pathTemplate);
      if(!templateFileName.endsWith(".jrxml")){
    	  throw new WebReportException("Invalid template file");
      }
      
      byte[] fileInfoData = dec.decode(dataFileContent);
      String dataRoot = WRConfigurator.getSampleXmlDataRoot();
      String pathData = dataRoot + "/" + dataFileName;
      
      File dataFile = resolveInside(dataRoot, pathData);
      if(!dataFileName.endsWith(".xml")){
    	  throw new WebReportException("Invalid report data file");
      }
      // both names are valid, so the existing files can be replaced
      if (templateFile.exists()) {
        templateFile.delete();
      }
      if (dataFile.exists()) {
        dataFile.delete();
      }
      // The template is written before the data file. If the data write fails, the new template
      // remains in place.
      try (FileOutputStream foutTemplate = new FileOutputStream(templateFile)) {
        foutTemplate.write(fileInfoTemplate);
      }
      
      try (FileOutputStream foutData = new FileOutputStream(dataFile)) {
        foutData.write(fileInfoData);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      logger.error("Error occured when upload file", e);
      throw new WebReportException("Error occured when upload report file");
    }
  }
  
  public void onInsert() {}
  
  public void onUpdate() {}
  
  public void onDelete() {}
}
