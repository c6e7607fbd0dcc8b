package com.britetor.apptoolkit.webreport;

import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperReport;

public class WRTemplateManager {

	private static final AppLogger logger = AppLogger.getAppLogger(WRTemplateManager.class);

	private static Map cacheTemplateXMLs   = new ConcurrentHashMap();

	private static Map cacheTemplateObjects = new ConcurrentHashMap();

	/**
	 * Cached names of the templates found in the template root directory.
	 */
	private static List cacheTemplateFiles = null;

	public static void initialize() {
		cacheTemplateFiles = null;
		cacheTemplateXMLs   = new ConcurrentHashMap();
		cacheTemplateObjects = new ConcurrentHashMap();
	}

	/**
	 * Get all design template names.
	 * 
	 * @return the "templates" node with one "template" child per name
	 */
	public static  int queryDesignTemplates() {
		logger.debug("QueryDesignTemplates invoked.");
		Document doc = new Document();
		int root = doc.createElement("templates");
		
		List list = listTemplatesFromStore(true);
		int size = list.size();
		for(int i=0; i< size; i++) {
			String templ = (String) list.get(i);
			Node.createTextElement("template", templ, root);
		}
		logger.debug("QueryDesignTemplates sent out response, it's: " + Node.writeToString(root, true));
		return root;
	}
	
	/**
	 * Get template XML and return it.
	 * 
	 * @param templateName
	 * @return String
	 * @throws Exception
	 */
	public static String getTemplateXML(String templateName) throws Exception {
		String template = (String) cacheTemplateXMLs.get(templateName);
		if(template==null || template.length()==0) {
			template = readTemplateFromStore(templateName);
			cacheTemplateXMLs.put(templateName, template);
		}
		return template;
	}

	/**
	 * Get template XML for fill report as InputStream object
	 * 
	 * @param templateName
	 * @return InputStream
	 * @throws Exception
	 */
	public static InputStream getTemplateXMLAsInputStream(String templateName) throws Exception {
		byte[] bytes = null;

		try {
			bytes = getTemplateXML(templateName).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}

		return new DataInputStream(new ByteArrayInputStream(bytes));
	}

	/**
	 * Get design template from file storage.
	 * 
	 * @param templateName :
	 *            such as book, magazine...
	 * @return the template content, its lines joined without line breaks.
	 */
	private static String readTemplateFromStore(String templateName) throws Exception {

		StringBuffer buffer = new StringBuffer("");
		try {
			File file = new File(getTemplatePath(templateName));
			try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
				String s;
				while ((s = reader.readLine()) != null) {
					buffer.append(s);
				}
			}
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
		return buffer.toString();
	}

	/**
	 * Return jasperReport object.
	 * 
	 * @param templateName
	 * @return JasperReport object.
	 */
	public static JasperReport getTemplateObject(String templateName) throws Exception {
		JasperReport templateObject = (JasperReport)cacheTemplateObjects.get(templateName);
		if (templateObject == null) {
			String fileName = getTemplatePath(templateName);
			templateObject = JasperCompileManager.compileReport(fileName);
			if (templateObject != null) {
				cacheTemplateObjects.put(templateName, templateObject);
			}
		}

		return templateObject;
	}

	/**
	 * Return the path of the template file, which must lie inside the template root directory.
	 */
	private static String getTemplatePath(String templateName) throws IOException {
		String root = WRConfigurator.getReportTemplateRoot();
		String path = root.concat("/" + templateName + ".jrxml");
		String base = new File(root + "/").getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!new File(path).getCanonicalPath().startsWith(base)) {
			throw new FileNotFoundException("Invalid template name: " + templateName);
		}
		return path;
	}

	/**
	 * Retrieve template names from template store path. Here, template must have in ".jrxml".
	 */
	private static List listTemplatesFromStore(boolean refresh) {
		if(refresh) {
			cacheTemplateFiles = null;
		}
		if (cacheTemplateFiles != null) {
			return cacheTemplateFiles;
		} 
		cacheTemplateFiles = new ArrayList();
		File templDir = new File(WRConfigurator.getReportTemplateRoot());
		if (templDir.exists() && templDir.isDirectory()) {
			String[] fileNames = templDir.list();
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].endsWith(".jrxml")) {
					String name = fileNames[i];
					cacheTemplateFiles.add(name.substring(0, name.length() - 6));
				}
			}
			return cacheTemplateFiles;
		} else {
			logger.error("Invalid design template directory!");
			return cacheTemplateFiles;
		}
	}
}
