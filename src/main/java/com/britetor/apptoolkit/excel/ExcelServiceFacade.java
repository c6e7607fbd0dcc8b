/*
 * Exposes static operations on Excel files that live in configured template, data and output
 * directories. File names that callers pass for existing files go through resolveFilePath, which
 * rejects any name that resolves outside its directory. Every operation that drives Excel holds
 * the lock on ExcelService's shared component, opens the workbook and closes it in a finally
 * block. Cell lists arrive as XML node handles: each child element's name is a cell name and its
 * text is the value, and a sheetName attribute that is absent or "default" selects the active
 * sheet. Uploads store the decoded content under a GUID name, and downloads copy a file into the
 * output directory and return a backslashed path under the output folder.
 */
package com.britetor.apptoolkit.excel;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.FileUtil;
import com.britetor.apptoolkit.util.GUIDUtil;
import com.britetor.apptoolkit.util.SOAPSender;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.exception.ExceptionGroup;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import java.util.Base64;

public class ExcelServiceFacade extends ExcelServiceFacadeBase {
	/**
	 * This is the class-wide document in which readCellsData builds its result nodes.
	 */
	private static Document doc = BSF.getXMLDocument();

	private final static AppLogger logger = AppLogger
			.getAppLogger(ExcelServiceFacade.class);

	public ExcelServiceFacade() {
		this((BusObjectConfig) null);
	}

	public ExcelServiceFacade(BusObjectConfig config) {
		super(config);
	}

	@Override
	public void onInsert() {
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void onDelete() {
	}

	public static String generateExcelDocFromTemplate(String templateName,
			int soapRequest, int cellList) throws ExcelServiceException,
			SOAPFault, XMLException, ExceptionGroup, DirectoryException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelTemplateFilePath, templateName
						+ ".xls");

		checkExist(absoluteFilePath);

		// The result of the first request element is saved to a file, and that file's path is
		// later imported into the workbook's first XML map.
		String xmlDataFile = SOAPSender.getSOAPResultAndSaveToFile(
				Node.getFirstElement(soapRequest), null);

		String outputPath;

		// Holding the shared component's lock serializes all workbook use; it throws
		// NullPointerException if ExcelService.initialize has not run.
		synchronized (ExcelService.excelActiveXComponent) {
			ExcelService es = new ExcelService(absoluteFilePath);
			try {
				es.openDocument();
				Map<String, String> cellMap = new HashMap<String, String>();
				String sheetName = Node.getAttribute(cellList, "sheetName",
						"default");

				for (int i = Node.getFirstElement(cellList); i > 0; i = Node
						.getNextSibling(i)) {
					// For example, the child element <B2>42</B2> writes "42" into cell B2; both
					// the name and the text are trimmed.
					cellMap.put(Node.getName(i).trim(), Node.getData(i).trim());
				}

				if (sheetName.equals("default")) {
					es.updateCellData(cellMap);
				} else {
					es.updateCellData(sheetName, cellMap);
				}

				es.updateXMLData(xmlDataFile);

				String fileName = GUIDUtil.getGUIDString() + ".xls";
				String strOutputFilePath = AppToolKitProperties.excelOutputFilePath
						+ fileName;
				// Saving a copy leaves the template itself unchanged, and closeDocument then
				// discards the edits held in memory.
				es.saveToFile(strOutputFilePath);
				// The returned path is a fixed backslashed form under the output folder, not the
				// file-system path that was written.
				outputPath = "\\cordys\\apptoolkit\\excel\\output\\" + fileName;
			} finally {
				es.closeDocument();
			}
		}
		return outputPath;
	}

	public static int readCellsData(String fileName, int cellList)
			throws ExcelServiceException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelDataFilePath, fileName + ".xls");

		int resultNode;

		synchronized (ExcelService.excelActiveXComponent) {

			ExcelService es = new ExcelService(absoluteFilePath);
			try {
				es.openDocument();

				List<String> toBeReadCells = new ArrayList<String>();

				String sheetName = Node.getAttribute(cellList, "sheetName",
						"default");

				for (int node = Node.getFirstElement(cellList); node > 0; node = Node
						.getNextSibling(node)) {
					String nodeTagName = Node.getName(node).trim();

					// For example, <range from="A1" to="B2"/> adds A1, B1, A2 and B2; when to is
					// missing, only the from cell is read.
					if (nodeTagName.equalsIgnoreCase("range")) {
						String fromCell = Node.getAttribute(node, "from", "");
						String toCell = Node.getAttribute(node, "to", fromCell);

						if (fromCell.equals("")) {
							throw new ExcelServiceException(
									"\"from\" attribute of range must be specified");
						}

						ExcelService.addCellRangeToArrayList(fromCell, toCell, toBeReadCells);
					} else {
						toBeReadCells.add(nodeTagName);
					}
				}

				String[] cellNameArray = toBeReadCells
						.toArray(new String[toBeReadCells.size()]);
				Arrays.sort(cellNameArray, String.CASE_INSENSITIVE_ORDER);

				Map<String, String> cellMap;
				if (sheetName.equals("default")) {
					cellMap = es.readCellData(cellNameArray);
				} else {
					cellMap = es.readCellData(sheetName, cellNameArray);
				}

				// One text element is created per cell in the map's iteration order, inside the
				// class-wide document.
				int cellListNode = doc.createElement("cellList");
				Iterator<String> it = cellMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = cellMap.get(key);
					Node.createTextElement(key, value, cellListNode);
				}

				resultNode = cellListNode;
			} finally {
				es.closeDocument();
			}
		}

		return resultNode;
	}

	public static void updateCellsData(String fileName, int cellList)
			throws ExcelServiceException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelDataFilePath, fileName + ".xls");

		synchronized (ExcelService.excelActiveXComponent) {

			ExcelService es = new ExcelService(absoluteFilePath);

			try {
				es.openDocument();

				// Searches the given node for the first cellList element, so the node passed in
				// may be a wrapper around the list.
				int iCellList = Find.firstMatch(cellList, "?<cellList>");

				Map<String, String> cellMap = new HashMap<String, String>();
				String sheetName = Node.getAttribute(iCellList, "sheetName",
						"default");

				for (int i = Node.getFirstElement(iCellList); i > 0; i = Node
						.getNextSibling(i)) {
					cellMap.put(Node.getName(i).trim(), Node.getData(i).trim());
				}

				if (sheetName.equals("default")) {
					es.updateCellData(cellMap);
				} else {
					es.updateCellData(sheetName, cellMap);
				}

				// Unlike the template flow, this writes the changes into the data file itself.
				es.save();

			} finally {
				es.closeDocument();
			}
		}
	}

	public static String uploadExcelDataFile(String fileName, String fileContent)
			throws ExcelServiceException {
		try {
			// Only the caller's name is checked for the suffix; the stored file is then named by a
			// fresh GUID instead.
			if (!fileName.endsWith(".xls")) {
				throw new ExcelServiceException("Invalid xls file");
			}

			Base64.Decoder dec = Base64.getMimeDecoder();
			// The MIME decoder accepts content split across lines; malformed base64 raises
			// IllegalArgumentException, which is not caught here.
			byte[] fileData = dec.decode(fileContent);

			fileName = GUIDUtil.getGUIDString();
			String absoluteFilePath = AppToolKitProperties.excelDataFilePath
					+ fileName + ".xls";
			File file = new File(absoluteFilePath);

			try (FileOutputStream foutData = new FileOutputStream(file)) {
				foutData.write(fileData);
			}

		} catch (IOException e) {
			logger.error("Error occured when upload file", e);
			throw new ExcelServiceException(
					"Error occured when upload report file");
		}

		// Returns the GUID without ".xls", because the methods that read data files append that
		// suffix themselves.
		return fileName;
	}

	public static String uploadExcelTemplateFile(String fileName,
			String fileContent) throws ExcelServiceException {
		try {
			if (!fileName.endsWith(".xls")) {
				throw new ExcelServiceException("Invalid xls file");
			}

			Base64.Decoder dec = Base64.getMimeDecoder();
			byte[] fileData = dec.decode(fileContent);

			// The stored template also gets a GUID name, and that GUID is what
			// generateExcelDocFromTemplate and getExcelTemplateFile expect.
			fileName = GUIDUtil.getGUIDString();
			String absoluteFilePath = AppToolKitProperties.excelTemplateFilePath
					+ fileName + ".xls";
			File file = new File(absoluteFilePath);

			try (FileOutputStream foutData = new FileOutputStream(file)) {
				foutData.write(fileData);
			}

		} catch (IOException e) {
			logger.error("Error occured when upload file", e);
			throw new ExcelServiceException(
					"Error occured when upload excel template file");
		}

		return fileName;
	}

	public static int retrieveXMLData(String fileName)
			throws ExcelServiceException, XMLException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelDataFilePath, fileName + ".xls");
		String outputXMLFilePath = resolveFilePath(
				AppToolKitProperties.TempFilePath, fileName
						+ System.currentTimeMillis() + ".xml");

		int loadedNode;

		synchronized (ExcelService.excelActiveXComponent) {
			ExcelService es = new ExcelService(absoluteFilePath);
			try {
				es.openDocument();
				es.retrieveXMLData(outputXMLFilePath);

				// A new local Document is used here instead of the class-wide one; its loaded root
				// node is what the method returns.
				Document doc = new Document();
				int iResult = doc.load(outputXMLFilePath);
				logger.debug(Node.writeToString(iResult, true));
				loadedNode = iResult;
			} finally {
				es.closeDocument();
			}
		}

		return loadedNode;
	}

	/**
	 * Only copies the file and does not drive Excel, so it takes no lock.
	 */
	public static String getExcelTemplateFile(String fileName)
			throws ExcelServiceException, IOException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelTemplateFilePath, fileName + ".xls");
		File file = new File(absoluteFilePath);
		if (!file.exists()) {
			throw new ExcelServiceException("No excel template which names: "
					+ fileName);
		}
		String outputFileName = GUIDUtil.getGUIDString() + ".xls";
		File outputFile = new File(
				AppToolKitProperties.excelOutputFilePath + outputFileName);
		FileUtil.copy(file, outputFile);
		return "\\cordys\\apptoolkit\\excel\\output\\" + outputFileName;
	}

	public static String getExcelDocFile(String fileName)
			throws ExcelServiceException, IOException {
		String absoluteFilePath = resolveFilePath(
				AppToolKitProperties.excelDataFilePath, fileName + ".xls");
		File file = new File(absoluteFilePath);
		if (!file.exists()) {
			throw new ExcelServiceException("No excel doc which names: "
					+ fileName);
		}
		String outputFileName = GUIDUtil.getGUIDString() + ".xls";
		File outputFile = new File(
				AppToolKitProperties.excelOutputFilePath + outputFileName);
		FileUtil.copy(file, outputFile);

		return "\\cordys\\apptoolkit\\excel\\output\\" + outputFileName;
	}

	/**
	 * For example, with base directory /data/excel/ the name ../x.xls resolves to /data/x.xls,
	 * falls outside /data/excel/ and is rejected.
	 */
	private static String resolveFilePath(String baseDir, String name)
			throws ExcelServiceException {
		String path = baseDir + name;
		try {
			// Appending "x" and taking the parent yields the directory that baseDir names when it
			// ends with a separator.
			String base = new File(baseDir + "x").getAbsoluteFile()
					.getParentFile().getCanonicalPath();
			// The trailing separator stops a sibling directory such as /data/excel2 from passing
			// the prefix test against /data/excel.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			if (!target.startsWith(base)) {
				throw new ExcelServiceException("Invalid file name: " + name);
			}
		} catch (IOException e) {
			throw new ExcelServiceException("Invalid file name: " + name);
		}
		// Returns the plain concatenation, not the canonical form that was checked.
		return path;
	}

	private static void checkExist(String absoluteFilePath)
			throws ExcelServiceException {
		File file = new File(absoluteFilePath);
		if (!file.exists()) {
			throw new ExcelServiceException("Can not find the excel file names:"
					+ absoluteFilePath);
		}
	}

}
