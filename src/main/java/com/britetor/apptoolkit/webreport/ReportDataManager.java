/*
 * Gathers report data as a NOM <data> element and turns it into a DOM document for JasperReports.
 * The constructor only reads <param><reportdatatype>, falling back to default. parseReportData
 * calls getReportData, which chooses a source by that type and stores the resulting node handle in
 * dataNode. The sources are inline data, a Java class that returns bus objects, named SQL
 * templates run as queries, SOAP envelopes sent out, or a template's default data. parseReportData
 * then checks the root name, reparses the serialized XML as a DOM, and deletes the NOM node in
 * every outcome.
 */
package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.AnonymousBusObject;
import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObject;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.QueryObject;
import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.SOAPSender;
import com.britetor.apptoolkit.webreport.datasource.BusObjectDataSource;
import com.britetor.apptoolkit.webreport.datasource.BusObjectIteratorDataSource;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.util.JRXmlUtils;

import org.w3c.dom.Document;

public class ReportDataManager {

    private static final AppLogger logger = AppLogger.getAppLogger(ReportDataManager.class);
    /**
     * Type values are compared with equals, so they are case-sensitive; the private soap value is
     * still accepted by getReportData.
     */
    public static final String REPORT_DATA_TYPE_DEFAULT = "default";
    public static final String REPORT_DATA_TYPE_SQL = "sql";
    public static final String REPORT_DATA_TYPE_JAVA = "java";
    public static final String REPORT_DATA_TYPE_DATA = "data";
    private static final String REPORT_DATA_TYPE_SOAP = "soap";
    
    private String reportDataType = null;
    private String javaClassName = null;
    /**
     * Raw map of trimmed element name to trimmed text, passed to the Java data source class.
     */
    private Map javaParameters = new HashMap();
    private String sqlName = null;
    /**
     * Raw map whose values are either String or BigDecimal; queryBusObjects picks the parameter
     * type code from that runtime class.
     */
    private Map sqlParameters = new HashMap();
    
    private int request = 0;
    /**
     * Handle of the collected <data> node, 0 until getReportData sets it. For the data type it is
     * the element inside the request itself, so the finally block in parseReportData removes it
     * from the request.
     */
    private int dataNode = 0;
    
    /**
     * Nothing besides the type is read or checked here; all validation waits for getReportData.
     */
    public ReportDataManager(int request) {
        this.request = request;
        if (Find.firstMatch(request,"<param><reportdatatype>") > 0){
            this.reportDataType = Node.getData(Find.firstMatch(request,"<param><reportdatatype>")).trim();
        }else{
            this.reportDataType = REPORT_DATA_TYPE_DEFAULT;
        }
    }
    
    /**
     * get Report data according to the report data type of the request
     * @throws WebReportException
     * @throws SOAPFault 
     */
    public void getReportData() throws WebReportException, SOAPFault{
        logger.debug("report data type:"+this.reportDataType);
        if(this.reportDataType.equals(REPORT_DATA_TYPE_DATA)){
            // Inline data is used as given; parseReportData later requires that the element is
            // named data.
            this.dataNode = Find.firstMatch(request, "<param><data>");
            if(this.dataNode <= 0){
                throw new WebReportException("Invalid request, the request should contain <data/> tag");
            }
        }else if(this.reportDataType.equals(REPORT_DATA_TYPE_JAVA)){
            // The class name is required for the java type; its parameters are optional.
            if(Find.firstMatch(request, "<param><java><javaclassname>") <= 0){
                throw new WebReportException("No Java Class name");
            }else{
               this.javaClassName = Node.getData(Find.firstMatch(request, "<param><java><javaclassname>")).trim(); 
            }
            int iParamReportCase = Find.firstMatch(request, "<param><java><javaparameters>");
            if(iParamReportCase > 0){
                int param = Node.getFirstElement(iParamReportCase);
                 while(param > 0){
                     this.javaParameters.put(Node.getName(param).trim(),Node.getData(param).trim());
                     param = Node.getNextSibling(param);
                 }
            }
            // The other branches fill dataNode directly, while this one builds it from bus objects
            // returned by the named class.
            this.dataNode = getReportCaseXMLData(this.javaClassName,this.javaParameters);
        }else if(this.reportDataType.equals(REPORT_DATA_TYPE_SQL)){
            if(Find.firstMatch(request, "<param><sql><sqlname>") <= 0){
                throw new WebReportException("sql template name can not be null");
            }else{
               this.sqlName = Node.getData(Find.firstMatch(request, "<param><sql><sqlname>")).trim(); 
            }
            int iSqlParameters = Find.firstMatch(request, "<param><sql><sqlparameters>");
            if(iSqlParameters > 0){
                int param = Node.getFirstElement(iSqlParameters);
                while(param > 0){
                    // each value is bound to its :name in the sql text: as text, or as a number
                    if(Node.getAttribute(param, "string")!=null && Node.getAttribute(param, "string").equals("true")){
                        this.sqlParameters.put(Node.getName(param).trim(),Node.getData(param).trim());
                    }else{
                     this.sqlParameters.put(Node.getName(param).trim(),new BigDecimal(Node.getData(param).trim()));
                    }
                    param = Node.getNextSibling(param);
                 }
            }
            this.dataNode = getSQLXMLData(this.sqlName,this.sqlParameters);
        }else if(this.reportDataType.equals(REPORT_DATA_TYPE_SOAP)){
            // The whole <soap> element is passed on, and getSOAPData finds the envelopes inside
            // it.
            int iSoapRequests = Find.firstMatch(request,"<param><soap>");
            if (iSoapRequests > 0){
                this.dataNode = getSOAPData(iSoapRequests);
            }else{
                throw new WebReportException(
                    "Soap Request can not be null");
            }
        }else if(this.reportDataType.equals(REPORT_DATA_TYPE_DEFAULT)){
            /* get the default template name */
            String templateName = Node.getData(Find.firstMatch(request,"<param><templatename>")).trim();
            // the same file, checked to lie in the data folder, as QueryReportDefaultData answers
            this.dataNode = WebReportFacade.queryReportDefaultData(templateName);
        }else{
            // Any type outside the five known values ends up here.
            throw new WebReportException("Invalid input report data type");
        }
    }
    
    /**
     * Sends each envelope matched under the element through SOAPSender and appends each response
     * under one new <data> element in match order. A SOAPFault from any call stops the loop and
     * propagates. With no envelopes the result is an empty <data/>.
     */
    private int getSOAPData(int soapRequest) throws SOAPFault{
        logger.debug("Input SOAP Requests:\n"+Node.writeToString(soapRequest, true));
        int iReportData = Node.getDocument(soapRequest).createElement("data");
        int[] iEnvelops = Find.match(soapRequest,"?<SOAP:Envelope>");
        for(int i = 0; i<iEnvelops.length;i++){
            int iResponse = SOAPSender.getSOAPResult(iEnvelops[i],null);
            Node.appendToChildren(iResponse, iReportData);
        }
        logger.debug("SOAP Response data:\n"+Node.writeToString(iReportData, true));
        return iReportData;
    }

    /**
     * getReportData must run first because it sets dataNode; this method is the public entry that
     * drives it.
     */
    public Document parseReportData() throws WebReportException {
        try {
            getReportData();
            // A handle of 0 means no branch produced data.
            if (this.dataNode <= 0) {
                throw new WebReportException("No Report Data");
            }
            // The root must be named exactly data, including for the default type, where it is the
            // root of the loaded file.
            if (!Node.getName(this.dataNode).trim().equals("data")) {
                throw new WebReportException(
                        "Invalid Report Data: The first element of the XML must be 'data'");
            }
            // The XML is serialized and reparsed from UTF-8 bytes, so the returned DOM does not
            // depend on the NOM node deleted in finally.
            String xmlstring = Node.writeToString(this.dataNode, true);
            return JRXmlUtils.parse(new DataInputStream(new ByteArrayInputStream(xmlstring.getBytes("UTF-8"))));
        } catch (WebReportException e) {
            logger.error(e.getMessage(),e);
            throw e;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new WebReportException(e.getMessage());
        } finally {
            // Frees the NOM node on success and on failure; an error while deleting is only logged
            // so it cannot replace the result or the exception already thrown.
            try {
                if (this.dataNode > 0) {
                    Node.delete(this.dataNode);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }
    
    /**
     * instantiate the javaClassName to generate data from java class, this java class
     * need implement either of the two interface in 
     * com.britetor.apptoolkit.webreport.datasource.*, this method will return 
     * the <data> element holding the objects
     * @param javaClassName
     * @param javaParameters
     * @return the <data> element
     */
    private int getReportCaseXMLData(String javaClassName, Map javaParameters) throws WebReportException{
        // Needs a public no-argument constructor. The data element comes from the framework's XML
        // document, and each returned bus object's XML is appended under it.
        logger.debug("javaClassName："+javaClassName+",javaParameters:\n"+javaParameters);
        try {
            Class cl = Class.forName(javaClassName);
            Object ob = cl.newInstance();
            int iReportDataNode = BSF._getXMLDocument().createElement("data");
            // The iterator interface is tested first, so a class implementing both interfaces is
            // read as a multi-object source; an empty iterator yields an empty <data/>.
            if (ob instanceof BusObjectIteratorDataSource) {
                // multiple objects
                BusObjectIteratorDataSource bid =
                    (BusObjectIteratorDataSource) ob;
                BusObjectIterator boi = bid.getBusObject(javaParameters);
                while (boi.hasMoreElements()) {
                    BusObject bo = boi.nextElement();
                    Node.appendToChildren(bo._getObjectData(),
                                          iReportDataNode);
                }
            } else if (ob instanceof  BusObjectDataSource) {
                // single object
                BusObjectDataSource bd =
                    (BusObjectDataSource) ob;
                BusObject bo = bd.getBusObject(javaParameters);
                Node.appendToChildren(bo._getObjectData(), iReportDataNode);
            }else {
              throw new WebReportException("Class:" +javaClassName+"has not implement the interface: BusObjectIteratorDataSource or BusObjectDataSource");
            }
            logger.debug("ReportData is :\n"+Node.writeToString(iReportDataNode, true));
            return iReportDataNode;
        } catch (ClassNotFoundException e) {
            logger.error(e.getMessage(),e);
             throw new WebReportException(
                     "Can not find the class" + javaClassName +
                     ", check if it is on the classpath");
        } catch (Exception e) {
             logger.error(e.getMessage(),e);
             throw new WebReportException("Unknow Exception:"+e.getMessage());
        }
    }
    
    /**
     * A template can hold several SQL texts; each runs with the same parameter map and all rows
     * are appended in order to one <data> element.
     */
    private int getSQLXMLData(String sqlName, Map sqlParameters) throws WebReportException{
        logger.debug("SQL text："+sqlName);
        String[] sqlTexts = SQLTemplateManager.getSqlTexts(sqlName);
        int iReportDataNode = BSF._getXMLDocument().createElement("data");
        for (int i = 0; i < sqlTexts.length; i++) {
            BusObjectIterator boi = queryBusObjects(sqlTexts[i], sqlParameters);
            while (boi.hasMoreElements()) {
                BusObject bo = boi.nextElement();
                Node.appendToChildren(bo._getObjectData(),
                                      iReportDataNode);
            }
        }
        logger.debug("ReportData is :\n"+Node.writeToString(iReportDataNode, true));
        return iReportDataNode;
    }


    /**
     * get report data from the default data file, used when the
     * reportDataType is "default"
     * @param dataFilePath
     * @return the root node of the loaded file
     */
    public static int getFileXMLData(String dataFilePath) throws WebReportException{
        // Static, so it can be called without an instance. The caller owns the returned root node
        // of a new NOM document. Existence is checked first, so a missing file and an unreadable
        // file give different messages.
        logger.debug("Data File Path："+dataFilePath);
        File dataFile = new File(dataFilePath);
        if (dataFile.exists()){
            try {
                com.eibus.xml.nom.Document document =
                    new com.eibus.xml.nom.Document();
                int iRoot =
                    document.load(dataFilePath);
                logger.debug("ReportData is :\n"+Node.writeToString(iRoot, true));
                return iRoot;
            }catch(Exception e){
                logger.error(e.getMessage(),e);
                throw new WebReportException("Failed to load in the default report data file");
            }
        }else{
             throw new WebReportException("Can not find the default report data file");
        }
    }
    
    /**
     * Binds every map entry by its key, with type code 1 for String values and 2 for any other
     * value. Rows come back as AnonymousBusObject, so no mapped class is needed, and any failure
     * reports the SQL text that was run.
     */
    private BusObjectIterator queryBusObjects(String sqlText, Map sqlParameters) throws WebReportException{
        try{
            QueryObject query = new QueryObject(sqlText);
            Iterator it = sqlParameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String paraName = (String) entry.getKey();
                query.addParameter(paraName, paraName, entry.getValue() instanceof String ? 1 : 2, entry.getValue());
            }
            query.setResultClass(AnonymousBusObject.class);
            return query.getObjects();
        }catch(Exception e){
            logger.error(e.getMessage(), e);
            throw new WebReportException("Can not execute sql text: "+sqlText);
        }
    }
    
    
}
