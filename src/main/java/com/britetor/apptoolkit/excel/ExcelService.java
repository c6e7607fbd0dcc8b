/*
 * Drives a single hidden Excel instance over COM to read and write workbook cells and XML-mapped
 * data. The static initialize starts Excel with alerts off and stores the application and its
 * Workbooks collection in static fields that every instance shares. Each instance is bound to one
 * file path: the required order is initialize, constructor, openDocument, cell or XML calls, then
 * save or saveToFile, and finally closeDocument. Cells are addressed by A1-style names, either on
 * the active sheet or on a named sheet. The static helpers turn a from/to pair of cell names into
 * the list of cell names it covers.
 */
package com.britetor.apptoolkit.excel;

import com.britetor.apptoolkit.logging.AppLogger;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelService {
	private static final AppLogger logger = AppLogger
			.getAppLogger(ExcelService.class);

	/**
	 * The facade synchronizes on this object so that only one workbook is used at a time; it is
	 * null until initialize has run.
	 */
	public static ActiveXComponent excelActiveXComponent = null;

	/**
	 * These are shared by every instance; openDocument calls Open on workbooks, so initialize must
	 * run before any document is opened.
	 */
	private static Dispatch excelApp = null;
	private static Dispatch workbooks = null;
	/**
	 * These are per-document handles set by openDocument; sheet is overwritten by every read or
	 * update call.
	 */
	private Dispatch workbook = null;
	private Dispatch xmlMaps = null;
	private Dispatch sheets = null;
	private Dispatch sheet = null;
	private String excelFilePath = null;

	/**
	 * Hides Excel and turns off its alert dialogs so that COM calls do not stop at a prompt; any
	 * failure is logged and then rethrown without its cause.
	 */
	public static void initialize() throws ExcelServiceException {
		try {
			excelActiveXComponent = new ActiveXComponent("Excel.Application");
			logger.debug("Excel version="
					+ excelActiveXComponent.getProperty("Version"));
			excelApp = excelActiveXComponent.getObject();
			workbooks = excelActiveXComponent.getProperty("Workbooks")
					.toDispatch();
			excelActiveXComponent.setProperty("Visible", new Variant(false));
			excelActiveXComponent.setProperty("DisplayAlerts",
					new Variant(false));
			Dispatch.put(excelApp, "Visible", new Variant(false));
		} catch (Exception e) {
			logger.error("Can not load excel, please check whether jacob.dll"
					+ " is in the path and office is installed", e);
			throw new ExcelServiceException(
					"Can not load word, please check whether jacob.dll"
							+ " is in the path and office is installed");
		}
	}

	/**
	 * Quits the shared Excel instance; calling it before initialize throws NullPointerException.
	 */
	public static void clearUp() {
		excelActiveXComponent.invoke("Quit", new Variant[0]);
	}

	public ExcelService(String absoluteFilePath) {
		excelFilePath = absoluteFilePath;
	}

	public void openDocument() throws ExcelServiceException {
		try {
			File file = new File(excelFilePath);
			// The file is checked before Excel is asked to open it, so a missing file gives this
			// message instead of a COM error.
			if (!file.exists()) {
				throw new ExcelServiceException(
						"The target excel file does not exist");
			}
			workbook = Dispatch.call(workbooks, "Open", excelFilePath)
					.toDispatch();
			xmlMaps = Dispatch.get(workbook, "XmlMaps").toDispatch();
			sheets = Dispatch.get(workbook, "Sheets").toDispatch();
		} catch (ExcelServiceException e) {
			// Rethrown unchanged so that the generic handler below does not replace the
			// missing-file message.
			throw e;
		} catch (Exception e) {
			logger.error("Error occured when opening excel document", e);
			throw new ExcelServiceException(
					"Error occured when opening excel document:"
							+ excelFilePath);
		}
	}

	public void save() {
		// Writes the changes back into the file that was opened.
		Dispatch.call(workbook, "Save");
	}

	public void saveToFile(String strOutputFilePath) {
		// SaveCopyAs writes a copy to the given path and leaves the open workbook and its own file
		// unchanged.
		Dispatch.call(workbook, "SaveCopyAs", new Variant(strOutputFilePath));
	}

	public void closeDocument() {
		try {
			if (workbook != null) {
				// Passing false discards unsaved changes, so callers must call save or saveToFile
				// first.
				Variant saveChanges = new Variant(false);
				Dispatch.call(workbook, "Close", saveChanges);
			}
		} catch (Exception e) {
			logger.error("Close workbook error", e);
		} finally {
			// Runs even when the close fails, releasing the calling thread's COM resources.
			ComThread.Release();
		}
	}

	/**
	 * Keys are the cell names as given, so a duplicate name yields one entry; the HashMap keeps no
	 * order.
	 */
	public Map<String, String> readCellData(String[] toBeReadCells)
			throws ExcelServiceException {
		Map<String, String> resultMap = new HashMap<String, String>();

		for (int i = 0; i < toBeReadCells.length; i++) {
			String cellName = toBeReadCells[i];
			String cellValue = readCellData(cellName);
			resultMap.put(cellName, cellValue);
		}

		return resultMap;
	}

	public String readCellData(String cellName) throws ExcelServiceException {
		// Reads from whichever sheet is currently active in the workbook.
		sheet = Dispatch.get(workbook, "ActiveSheet").toDispatch();
		Dispatch cell = Dispatch.invoke(sheet, "Range", Dispatch.Get,
				new Object[] { cellName }, new int[1]).toDispatch();
		if (cell == null) {
			throw new ExcelServiceException("No cell names:" + cellName);
		}
		Variant result = Dispatch.get(cell, "Value");
		// An empty cell has no Java value and is returned as "", so callers never receive null.
		if (result.toJavaObject() == null) {
			return "";
		}

		return result.toString();
	}

	public void updateCellData(Map<String, String> cellMap)
			throws ExcelServiceException {
		// Each entry is written to the active sheet in the map's iteration order.
		Iterator<String> it = cellMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = cellMap.get(key);
			updateCellData(key, value);
		}
	}

	public void updateCellData(String cellName, String cellValue)
			throws ExcelServiceException {
		sheet = Dispatch.get(workbook, "ActiveSheet").toDispatch();
		Dispatch cell = Dispatch.invoke(sheet, "Range", Dispatch.Get,
				new Object[] { cellName }, new int[1]).toDispatch();
		if (cell == null) {
			throw new ExcelServiceException("No cell names:" + cellName);
		}
		Dispatch.put(cell, "Value", cellValue);
	}

	public Map<String, String> readCellData(String sheetName,
			String[] toBeReadCells) throws ExcelServiceException {
		// The sheet is looked up here so an unknown name fails before any cell is read; each
		// per-cell call then looks it up again.
		sheet = Dispatch.call(sheets, "Item", sheetName).toDispatch();
		if (sheet == null) {
			throw new ExcelServiceException("No sheet names:" + sheetName);
		}

		Map<String, String> resultMap = new HashMap<String, String>();

		for (int i = 0; i < toBeReadCells.length; i++) {
			String cellName = toBeReadCells[i];
			String cellValue = readCellData(sheetName, cellName);
			resultMap.put(cellName, cellValue);
		}

		return resultMap;
	}

	public String readCellData(String sheetName, String cellName)
			throws ExcelServiceException {
		sheet = Dispatch.call(sheets, "Item", sheetName).toDispatch();
		if (sheet == null) {
			throw new ExcelServiceException("No sheet names:" + sheetName);
		}
		Dispatch cell = Dispatch.invoke(sheet, "Range", Dispatch.Get,
				new Object[] { cellName }, new int[1]).toDispatch();
		if (cell == null) {
			throw new ExcelServiceException("No cell names:" + cellName);
		}
		Variant result = Dispatch.get(cell, "Value");
		if (result.toJavaObject() == null) {
			return "";
		}

		return result.toString();
	}

	public void updateCellData(String sheetName, Map<String, String> cellMap)
			throws ExcelServiceException {
		Iterator<String> it = cellMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = cellMap.get(key);
			updateCellData(sheetName, key, value);
		}
	}

	public void updateCellData(String sheetName, String cellName,
			String cellValue) throws ExcelServiceException {
		sheet = Dispatch.call(sheets, "Item", sheetName).toDispatch();
		if (sheet == null) {
			throw new ExcelServiceException("No sheet names:" + sheetName);
		}
		Dispatch cell = Dispatch.invoke(sheet, "Range", Dispatch.Get,
				new Object[] { cellName }, new int[1]).toDispatch();
		if (cell == null) {
			throw new ExcelServiceException("No cell names:" + cellName);
		}
		Dispatch.put(cell, "Value", cellValue);
	}

	public void updateXMLData(String xmlDataFilePath) {
		// Item(1) selects the workbook's first XML map, because Excel collections start at 1;
		// passing true to Import replaces data that is already mapped.
		Dispatch xmlMap = Dispatch.call(xmlMaps, "Item", new Variant(1))
				.toDispatch();
		Dispatch.call(xmlMap, "Import", new Variant(xmlDataFilePath),
				new Variant(true));
	}

	public void retrieveXMLData(String outputXMLFilePath) {
		Dispatch xmlMap = Dispatch.call(xmlMaps, "Item", new Variant(1))
				.toDispatch();
		// Writes the data of the first XML map to the given file path.
		Dispatch.call(xmlMap, "Export", new Variant(outputXMLFilePath));
	}

	/**
	 * Expands a rectangular range row by row, columns left to right: B2 to C3 adds B2, C2, B3, C3.
	 * Names without a leading column or trailing row add nothing, and nothing is added when the
	 * from row or column is after the to one.
	 */
	public static void addCellRangeToArrayList(String fromCell, String toCell,
			List<String> cellLists) {
		String fromCellColumnName = getCellColumnName(fromCell);
		String toCellColumnName = getCellColumnName(toCell);

		int fromCellRowNum = getCellRowNumber(fromCell);
		int toCellRowNum = getCellRowNumber(toCell);

		if (fromCellColumnName == null || toCellColumnName == null
				|| fromCellRowNum < 0 || toCellRowNum < 0) {
			return;
		}
		// A shorter column name comes first; names of one length compare as text (Z before AA).
		if (fromCellColumnName.length() > toCellColumnName.length()
				|| (fromCellColumnName.length() == toCellColumnName.length() && fromCellColumnName.compareTo(toCellColumnName) > 0)) {
			return;
		}

		// The row loop includes both ends, so B2 to C3 covers rows 2 and 3.
		for (int i = fromCellRowNum; i <= toCellRowNum; i++) {
			String cellName = fromCellColumnName;

			cellLists.add(cellName + i);

			// The earlier order check ensures this loop reaches the to column; for example, Y to
			// AB steps through Y, Z, AA and AB.
			while (!cellName.equals(toCellColumnName)) {
				cellName = nextCellColumnName(cellName);
				cellLists.add(cellName + i);
			}
		}
	}

	/**
	 * Returns the column name that follows the given one (A to B, Z to AA).
	 * 
	 * @param cellName
	 *            (A-Z)+
	 */
	private static String nextCellColumnName(String cellName) {
		String result = "";
		char[] chars = cellName.toCharArray();
		int intValue = 0;
		// Reads the name as a base-26 number in which A=1 and Z=26; for example, AZ gives 1*26 +
		// 26 = 52.
		for (int i = 0; i < chars.length; i++) {
			intValue = intValue
					+ ((chars[i] - 64) * (int) Math.pow(26.0, chars.length
							- 1 - i));
		}
		// Adds one, then writes the number back; each pass takes one away first so that remainders
		// 0 to 25 map to A to Z. For example, 53 becomes 52, which gives A with 2 carried; then 1
		// gives B, so the result is BA.
		intValue++;
		do {
			intValue--;
			result = (char) ((intValue % 26) + 65) + result;
			intValue = intValue / 26;
		} while (intValue != 0);

		return result;
	}

	private static String getCellColumnName(String str) {
		// Only uppercase letters at the start count as a column, so a name such as b2 yields null
		// and its range adds nothing.
		String patternStr = "(^[A-Z]+)";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return matcher.group();
		} else {
			return null;
		}
	}

	private static int getCellRowNumber(String str) {
		// Takes the trailing digits, so B12 gives 12; a name with no trailing digits gives -1.
		String patternStr = "([0-9]+$)";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(str);
		if (matcher.find()) {
			return Integer.parseInt(matcher.group());
		} else {
			return -1;
		}
	}
}
