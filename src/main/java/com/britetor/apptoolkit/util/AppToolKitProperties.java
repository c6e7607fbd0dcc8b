/*
 * Holds the toolkit's fixed directory layout under the platform install directory and gives typed
 * access to apptoolkit.properties. A static initializer loads that file once, when the class is
 * first used, and then creates every output, workspace, temp and log directory that does not yet
 * exist. Every getter reads the one shared Properties object filled by that load, so values
 * reflect the file as it was at class load time. The private constructor leaves static members as
 * the only way in.
 */
package com.britetor.apptoolkit.util;

import com.eibus.util.system.EIBProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppToolKitProperties {

	/**
	 * Paths are joined with forward slashes, which Windows accepts too. Each directory
	 * constant ends with a separator so a file name can be appended directly.
	 */
	public static final String AppToolKitDefaultPath = EIBProperties.getInstallDir() + "/components/apptoolkit/";
	/**
	 * Folders under this web root are kept apart from those under AppToolKitDefaultPath, which
	 * holds templates, workspaces, temp files, logs and the properties file.
	 */
	public static final String AppToolKitWebPath = EIBProperties.getInstallDir() + "/web/apptoolkit/";
	public static final String PropertiesFilePath = AppToolKitDefaultPath + "apptoolkit.properties";
	public static final String LogDataFilePath = AppToolKitDefaultPath + "log/";
	public static final String LogConfigFilePath = AppToolKitDefaultPath + "logconfig.xml";
	public static final String WorkFlowFilePath = AppToolKitWebPath + "workflow/processes/";
	public static final String WorkFlowComponentFilePath = AppToolKitWebPath + "workflow/components/";
	public static final String JFreeChartOutputFile = AppToolKitWebPath + "webchart/output/";
	public static final String wordTemplateFilePath = AppToolKitDefaultPath + "word/template/";
	public static final String wordDataFilePath = AppToolKitDefaultPath + "word/workspace/";
	public static final String wordOutputFilePath = AppToolKitWebPath + "word/output/";
	public static final String excelTemplateFilePath = AppToolKitDefaultPath + "excel/template/";
	public static final String excelDataFilePath = AppToolKitDefaultPath + "excel/workspace/";
	public static final String excelOutputFilePath = AppToolKitWebPath + "excel/output/";
	public static final String TempDownloadFilePath = AppToolKitWebPath + "download/";
	public static final String TempFilePath = AppToolKitDefaultPath + "temp/";
	/**
	 * Filled once by the static initializer and only read afterwards; if loading fails it stays
	 * empty, so every getter below sees only its fallback or null.
	 */
	private static Properties prop = new Properties();

	static{
		try {
			File file = new File(PropertiesFilePath);
			// Only a message is printed here; for a missing file the FileInputStream constructor
			// then throws, so the directory creation below is skipped and prop stays empty.
			if(!file.exists()){
				System.out.println("Can not find apptoolkit.properties");
			}
			InputStream in = new FileInputStream(file);
			prop.load(in);
			in.close();
			// Each entry is made with mkdirs, so missing parent folders such as webreport and
			// webreport/output are created along with the leaf.
			String[] filePaths = {	AppToolKitWebPath + "webreport/output",
									AppToolKitWebPath + "webreport/output/csv",
									AppToolKitWebPath + "webreport/output/html",
									AppToolKitWebPath + "webreport/output/xls",
									AppToolKitWebPath + "webreport/output/jpg",
									AppToolKitWebPath + "webreport/output/rtf",
									AppToolKitWebPath + "webreport/output/svg",
									AppToolKitWebPath + "webreport/output/pdf",
									AppToolKitWebPath + "webchart/output", 
									wordTemplateFilePath, 
									wordDataFilePath,
									wordOutputFilePath,
									excelTemplateFilePath,
									excelDataFilePath,
									excelOutputFilePath,
									TempFilePath,
									LogDataFilePath};
			for(int i= 0; i < filePaths.length; i++){
				File dir = new File(filePaths[i]);
				if(!dir.exists()){
					dir.mkdirs();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
	
	private AppToolKitProperties(){
		
	}

	public static boolean needToPowerOnWord() {		
		// Boolean.parseBoolean yields true only for "true" in any letter case; an absent key gives
		// null and therefore false.
		return Boolean.parseBoolean(prop.getProperty("Word.PowerOnWhenStart"));
	}

	public static boolean needToPowerOnExcel() {
		return Boolean.parseBoolean(prop.getProperty("Excel.PowerOnWhenStart"));
	}

	public static String getWorkFlowPersistentType() {
		return prop.getProperty("WorkFlow.PersistentType");
	}

	public static int getWebReportKeepTime() {
		// Unlike the boolean readers, an absent or non-numeric value makes Integer.parseInt throw
		// NumberFormatException instead of returning a default.
		return Integer.parseInt(prop.getProperty("WebReport.OutputFileKeepTime"));
	}

	public static int getJFreeChartKeepTime() {
		return Integer.parseInt(prop.getProperty("JFreeChart.OutputFileKeepTime"));
	}

	public static int getWordKeepTime() {
		return Integer.parseInt(prop.getProperty("Word.OutputFileKeepTime"));
	}

	public static int getExcelKeepTime() {
		return Integer.parseInt(prop.getProperty("Excel.OutputFileKeepTime"));
	}

	public static int getTempFileKeepTime() {
		return Integer.parseInt(prop.getProperty("AppToolkit.TempFileKeepTime"));
	}

	public static int getDaemonThreadCheckInterval() {
		return Integer.parseInt(prop.getProperty("AppToolkit.DaemonThreadCheckInterval"));
	}

	public static int getLogConfigFileCheckInterval() {
		return Integer.parseInt(prop.getProperty("LogUtil.WatchDogCheckInterval"));
	}

	public static String getOrganizationForLog4J() {
		return prop.getProperty("LogUtil.organization");
	}

	public static String getUploadImplementation() {
		// When the key is absent, the key name itself is returned as the value.
		return prop.getProperty("Upload.implementation","Upload.implementation");
	}

	public static String getUploadFileRecordFile() {
		// The configured value is relative to AppToolKitDefaultPath; with no setting the result is
		// AppToolKitDefaultPath followed by upload/uploadrecord.xml.
		return AppToolKitDefaultPath + prop.getProperty("Upload.file.uploadRecordFile","upload/uploadrecord.xml");
	}

	public static String getDownloadFileRecordFile() {
		return AppToolKitDefaultPath + prop.getProperty("Upload.file.downloadRecordFile","upload/downloadrecord.xml");
	}
	public static String getUploadFileStorage() {
		return AppToolKitDefaultPath + prop.getProperty("Upload.file.storageFolder","upload/storage");
	}
	public static String getUploadDSO() {
		// With no Upload.db.dsoFile setting this resolves to the same upload/storage path that
		// getUploadFileStorage returns by default.
		return AppToolKitDefaultPath + prop.getProperty("Upload.db.dsoFile","upload/storage");
	}

	public static int getDownloadTempFileKeepTime() {
		return Integer.parseInt(prop.getProperty("Upload.DownloadTempFileKeepTime"));
	}
	
}
