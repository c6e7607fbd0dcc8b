package com.britetor.apptoolkit.webreport;

import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporter;
import net.sf.jasperreports.engine.export.JRGraphics2DExporterParameter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;

import org.w3c.dom.Document;

public class WRReportService {

	private static final AppLogger logger = AppLogger.getAppLogger(WRReportService.class);

	private int request;

	/**
	 * Print Object ID.
	 */
	private String	reportId;

	/**
	 * TemplateName.
	 */
	private String	templateName	= null;

	/**
	 * Report format type: HTML, PDF, RTF, XLS, CSV, JPG.
	 */
	private String	reportType;

	/**
	 * JasperReport object.
	 */
	private JasperReport	jasperReport;

	/**
	 * XML datasource.
	 */
	private Document	xmlData			= null;

	/**
	 * JasperPrint object, contains fully formatted report and ready to print,can be serialized.
	 */
	private JasperPrint	jasperPrint;

	/**
	 * if true,export all report pages.
	 */
	private boolean	isAllPage		= true;

	// the page number went to be exported; without one, the start and end pages are.
	private Integer	pageIndex		= new Integer(-1);
	private Integer	startPage		= new Integer(0);
	private Integer	endPage			= new Integer(0);

	/**
	 * Request parameters, name to value, passed to the template and to the exporters.
	 */
	private Map		parameters		= new HashMap();

	/**
	 * The main print name for export.
	 */
	private String	outPrintName;
	private String	outFileName;

	private int	totalPage;
	/**
	 * Desired export file URL.
	 */
	private String	exportFileURL	= null;
	private ReportDataManager rdm = null;

	public WRReportService() {
	}

	public int queryReport(int request) throws WebReportException {
		logger.debug("Request is :\n" + Node.writeToString(request, true));
		this.request = request;
		try {
			parseRequest(request);
			if (templateName != null) {
				outPrintName = templateName.concat(WRUtility.currentTimeMillis());
			}

			if (WRUtility.isNotEmpty(reportId)) { //a printed report
				jasperPrint = WRReportManager.getReportObject(reportId);
				outPrintName = reportId;
			} else {
				jasperReport = WRTemplateManager.getTemplateObject(templateName);
				if (jasperReport == null) {
					throw new WebReportException("Report template object not available.");
				}
				jasperPrint = fillReport();
				if (jasperPrint == null) {
					throw new WebReportException("Report print object not available.");
				}
				WRReportManager.addReportObject(outPrintName, jasperPrint);
			}

			totalPage = jasperPrint.getPages().size();
			if (totalPage <= 0) {
				throw new WebReportException("No page in print object.");
			}

			outFileName = outPrintName;
			if (!isAllPage) {
				outFileName = outPrintName.concat("p");
				if (pageIndex.intValue() >= 0) {
					if (pageIndex.intValue()+1 > totalPage) {
						throw new WebReportException("The target page index:" + (pageIndex.intValue()+1)
								+ "must be smaller than " + totalPage);
					}
					outFileName = outFileName + (pageIndex.intValue() + 1);
				} else {
					if (startPage.intValue() + 1 > totalPage) {
						throw new WebReportException("The start page index:" + (startPage.intValue()+1)
								+ "must be smaller than " + totalPage);
					}
					if ((endPage.intValue()+1) > totalPage) {
						endPage = new Integer(totalPage-1);
					}
					outFileName = outFileName + (startPage.intValue() + 1) + "-" + (endPage.intValue() + 1);
				}
			}

			if (reportType.equalsIgnoreCase("html")) {
				exportFileURL = exportHtml();
			} else if (reportType.equalsIgnoreCase("pdf")) {
				exportFileURL = exportPdf();
			} else if (reportType.equalsIgnoreCase("rtf")) {
				exportFileURL = exportRtf();
			} else if (reportType.equalsIgnoreCase("xls")) {
				exportFileURL = exportXls();
			} else if (reportType.equalsIgnoreCase("csv")) {
				exportFileURL = exportCsv();
			} else if (reportType.equalsIgnoreCase("jpg")) {
				exportFileURL = exportJpg();
			} else {
				exportFileURL = exportHtml();
			}
		} catch (WebReportException fault) {
			logger.error(fault.getMessage(), fault);
			throw fault;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new WebReportException(e.getMessage());
		}
		return getResponse();
	}

	private void parseRequest(int request) throws Exception {
		if (Find.firstMatch(request, "<param><templatename>") > 0) {
			this.templateName = Node.getData(Find.firstMatch(request, "<param><templatename>")).trim();
		}
		if (Find.firstMatch(request, "<param><reportid>") > 0) {
			this.reportId = Node.getData(Find.firstMatch(request, "<param><reportid>")).trim();
		}
		if (!WRUtility.isNotEmpty(reportId) && !WRUtility.isNotEmpty(templateName)) {
			throw new WebReportException("Invalid Request: you should specify template name or report id");
		}

		if (Find.firstMatch(request, "<param><reporttype>") > 0) {
			this.reportType = Node.getData(Find.firstMatch(request, "<param><reporttype>")).trim().toLowerCase();
		}
		if (!WRUtility.isNotEmpty(this.reportType)) {
			this.reportType = "html";
		}
		

		rdm = new ReportDataManager(request);
		xmlData = rdm.parseReportData();
		
		String strPage = null;
		if (Find.firstMatch(request, "<param><page>") > 0) {
			strPage = Node.getData(Find.firstMatch(request, "<param><page>")).trim();
			if (!(strPage.equalsIgnoreCase("all") || strPage.equalsIgnoreCase("selected"))) {
				strPage = "all";
			}
		} else {
			strPage = "all";
		}
		this.isAllPage = "all".equalsIgnoreCase(strPage);
		if(!this.isAllPage) {
			if (Find.firstMatch(request, "<param><pageindex>") > 0) {
				strPage = Node.getData(Find.firstMatch(request, "<param><pageindex>")).trim();
				this.pageIndex = new Integer(WRUtility.getInt(strPage) - 1);
			}
			if (pageIndex.intValue() < 0) {  // check startPage and endPage
				if (Find.firstMatch(request, "<param><startpage>") > 0) {
					strPage = Node.getData(Find.firstMatch(request, "<param><startpage>")).trim();
					this.startPage = new Integer(WRUtility.getInt(strPage) - 1);
				} else {
					this.startPage = new Integer(0);
				}
				if (Find.firstMatch(request, "<param><endpage>") > 0) {
					strPage = Node.getData(Find.firstMatch(request, "<param><endpage>")).trim();
					this.endPage = new Integer(WRUtility.getInt(strPage)-1);
				} else {
					this.endPage = new Integer(0);
				}
				if (endPage.intValue()<startPage.intValue()) {
					endPage = new Integer(startPage.intValue());
				}
			}
		}
		int iParam = Find.firstMatch(request, "<param><parameters>");
		if (iParam > 0) {
			for (int param = Node.getFirstElement(iParam); param > 0; param = Node.getNextSibling(param)) {
				parameters.put(Node.getName(param).trim(), Node.getData(param).trim());
			}
		}
	}

	/**
	 * Get response for the every report.
	 * 
	 * @return the "report" response node
	 */
	private int getResponse() throws WebReportException {
		int root = Node.getDocument(request).createElement("report");
		Node.createTextElement("reportid", outPrintName, root);

		if (exportFileURL != null) {
			Node.createTextElement("url", exportFileURL, root);
			Node.createTextElement("totalpage", String.valueOf(jasperPrint.getPages().size()), root);
			logger.debug("Response is: " + Node.writeToString(root, true));
			return root;
		} else
			throw new WebReportException("export to file error");
	}

	/**
	 * Fill the jasperReport object with the request parameters and the input xml datasource.
	 */
	private JasperPrint fillReport() throws WebReportException {
		JasperPrint print = null;
		Map params = new HashMap();
		try {
			JRParameter[] jrParameters = jasperReport.getParameters();
			for (int i = 0; i < jrParameters.length; i++) {
				String paramName = jrParameters[i].getName();
				Class paramClazz = jrParameters[i].getValueClass();
				if (parameters.containsKey(paramName)) {
					String paramValue = (String)parameters.get(paramName);
					params.put(paramName, WRUtility.convertStringToObject(paramClazz, paramValue));
				}
			}
			params.put("XML_DATA_DOCUMENT", xmlData);
			print = JasperFillManager.fillReport(jasperReport, params);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new WebReportException("Report print object not available: " + ex.getMessage());
		}
		return print;
	}

	/**
	 * Return the index of the desired page.This ensures that the desired page index is in the range.
	 * 
	 * @param pageIndex
	 * @param print
	 * @return Integer
	 */
	private Integer getProperPage(int pageIndex, JasperPrint print) {
		int lastPageIndex = 0;
		if (print.getPages().size() > 0) {
			lastPageIndex = print.getPages().size() - 1;
		}
		if (pageIndex < 0) {
			pageIndex = 0;
		}
		if (pageIndex > lastPageIndex) {
			pageIndex = lastPageIndex;
		}
		return new Integer(pageIndex);
	}

	/**
	 * Generate the report export file in HTML format and return it's relative URL, or null if the export fails. An
	 * existing file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportHtml() {
		try {
			String htmlPath = WRConfigurator.getHtmlRoot() + "/" + outFileName.concat(".html");
			
			// an existing file is not exported again; its URL is returned
			if (new File(htmlPath).exists()) {
				return WRConfigurator.getHtmlUrlRoot() + "/" + outFileName + ".html";
			}
			JRHtmlExporter exporter = new JRHtmlExporter();
			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRExporterParameter.OUTPUT_FILE_NAME, htmlPath);
			exporter.setParameters(params);
			setPageRange(exporter);
			exporter.exportReport();
			return WRConfigurator.getHtmlUrlRoot() + "/" + outFileName + ".html";
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}
	
	/**
	 * Generate the report export file in PDF and return it's relative URL, or null if the export fails. An existing
	 * file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportPdf() {
		try {
			String pdfPath = WRConfigurator.getPdfRoot() + "/" + outFileName.concat(".pdf");
			
			if (new File(pdfPath).exists()) {
				return WRConfigurator.getPdfUrlRoot() + "/" + outFileName + "." + reportType;
			}
			JRPdfExporter exporter = new JRPdfExporter();
			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRExporterParameter.OUTPUT_FILE_NAME, pdfPath);
			exporter.setParameters(params);
			setPageRange(exporter);
			exporter.exportReport();
			return WRConfigurator.getPdfUrlRoot() + "/" + outFileName + "." + reportType;
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Generate the report export file in RTF and return it's relative URL, or null if the export fails. An existing
	 * file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportRtf() {
		try {
			String rtfPath = WRConfigurator.getRtfRoot() + "/" + outFileName.concat(".rtf");
			if (new File(rtfPath).exists()) {
				return WRConfigurator.getRtfUrlRoot() + "/" + outFileName + "." + reportType;
			}

			JRRtfExporter exporter = new JRRtfExporter();
			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRExporterParameter.OUTPUT_FILE_NAME, rtfPath);
			exporter.setParameters(params);
			setPageRange(exporter);
			exporter.exportReport();
			return WRConfigurator.getRtfUrlRoot() + "/" + outFileName + "." + reportType;
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Generate the report export file in XLS and return it's relative URL, or null if the export fails. An existing
	 * file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportXls() {
		try {
			String xlsPath = WRConfigurator.getXlsRoot() + "/" + outFileName.concat(".xls");
			if (new File(xlsPath).exists()) {
				return WRConfigurator.getXlsUrlRoot() + "/" + outFileName + "." + reportType;
			}

			JRXlsExporter exporter = new JRXlsExporter();

			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRExporterParameter.OUTPUT_FILE_NAME, xlsPath);

			if(params.get(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND) == null) {
				params.put(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
			}
			// delete the white lines between the rows.
			if(params.get(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS) == null) {
				params.put(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, Boolean.TRUE);
			}
			
			if(params.get(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET) == null) {
				params.put(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.FALSE);
			}
			
			exporter.setParameters(params);

			setPageRange(exporter);

			
			exporter.exportReport();
			return WRConfigurator.getXlsUrlRoot() + "/" + outFileName + "." + reportType;
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Generate the report export file in CSV and return it's relative URL, or null if the export fails. An existing
	 * file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportCsv() {
		try {
			String csvPath = WRConfigurator.getCsvRoot() + "/" + outFileName.concat(".csv");
			if (new File(csvPath).exists()) {
				return WRConfigurator.getCsvUrlRoot() + "/" + outFileName + "." + reportType;
			}

			JRCsvExporter exporter = new JRCsvExporter();
			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRExporterParameter.OUTPUT_FILE_NAME, csvPath);
			exporter.setParameters(params);
			setPageRange(exporter);
			exporter.exportReport();
			return WRConfigurator.getCsvUrlRoot() + "/" + outFileName + "." + reportType;
		} catch (JRException e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Generate the report export file in JPG and return it's relative URL, or null if the export fails. An existing
	 * file is not exported again.
	 * 
	 * @return the relative URL
	 */
	private String exportJpg() {
		try {
			String jpgPath = WRConfigurator.getJpgRoot() + "/" + outFileName.concat(".jpg");
			if (new File(jpgPath).exists()) {
				return WRConfigurator.getJpgUrlRoot() + "/" + outFileName + "." + reportType;
			}

			int w = jasperPrint.getPageWidth();
			int h = jasperPrint.getPageHeight();

			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2D = image.createGraphics();

			JRGraphics2DExporter exporter = new JRGraphics2DExporter();
			Map params = WRExternalParameter.convertParameters(parameters);
			params.put(JRExporterParameter.JASPER_PRINT, jasperPrint);
			params.put(JRGraphics2DExporterParameter.GRAPHICS_2D, g2D);

			exporter.setParameters(params);
			setPageRange(exporter);
			exporter.exportReport();

			ImageIO.write(image, "JPEG", new File(jpgPath));
			return WRConfigurator.getJpgUrlRoot() + "/" + outFileName + "." + reportType;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Set the desired page range to export.
	 * 
	 * @param exporter
	 */
	private void setPageRange(JRExporter exporter) {
		if (!isAllPage) {
			int page = pageIndex.intValue();
			if (page >= 0) {
				exporter.setParameter(JRExporterParameter.PAGE_INDEX, getProperPage(page, jasperPrint));
			}else {
				exporter.setParameter(JRExporterParameter.START_PAGE_INDEX, startPage);
				exporter.setParameter(JRExporterParameter.END_PAGE_INDEX, endPage);
			}
		}
	}
}
