/*
 * Builds an .xls workbook from an XML result node and writes it to the configured Excel output
 * folder under a fresh GUID name. The children of the first Headers element become a bold header
 * row at index 0. Each child of the first Data element becomes a row from index 1 on, and each of
 * that row's children becomes a string cell. The insert, update and delete hooks are empty, so the
 * static export method is the only working entry point.
 */
package com.britetor.apptoolkit.poi;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.util.GUIDUtil;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * 
 * <p>
 * POI的反射入口类
 * </p>
 * 
 */
public class POIFacade extends POIFacadeBase {
	/**
	 * Delegates with a null config to the base business-object constructor.
	 */
	public POIFacade() {
		this(null);
	}

	public POIFacade(BusObjectConfig config) {
		super(config);
	}

	/**
	 * 生成Excel文件
	 * 
	 * @param resultNode
	 *            the result node
	 * @return the generated file name, or an error message
	 */
	public static String generateExcelFile(int resultNode) {
		try {
			// 生成文件GUID
			String fileName = GUIDUtil.getGUIDString();
			// 完整路径
			String absoluteFilePath = AppToolKitProperties.excelOutputFilePath + fileName + ".xls";
			File file = new File(absoluteFilePath);
			// 新建一个工作簿
			HSSFWorkbook workbook = new HSSFWorkbook();
			// 新建一个工作表
			HSSFSheet sheet = workbook.createSheet("Data output");
			// 开始取出表头并生成Excel的表头
			int headersNode = Find.firstMatch(resultNode, "?<Headers>");
			// When Headers has no children, the first child is 0, the header loop is skipped, and
			// row 0 stays empty.
			int headerNode = Node.getFirstChild(headersNode);
			// The sheet holds at most 65536 rows and 256 columns, as any .xls sheet.
			int rowNum = 0;
			int cellNum = 0;
			// 工作簿的第一行的Index是0，这里是表头
			HSSFRow row = sheet.createRow(rowNum);
			// 表头字体
			HSSFCellStyle cellStyle = workbook.createCellStyle();
			HSSFFont font = workbook.createFont();
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			cellStyle.setFont(font);
			// 遍历表头
			for (; headerNode != 0; headerNode = Node.getNextSibling(headerNode)) {
				// 创建单元格
				HSSFCell cell = row.createCell(cellNum);
				// 设置单元格类型
				cell.setCellType(HSSFCell.CELL_TYPE_STRING);
				// 设置单元格的值
				cell.setCellValue(Node.getDataWithDefault(headerNode, ""));
				// 设置表头的字体
				cell.setCellStyle(cellStyle);
				// cellNum自增
				cellNum++;
			}
			// Data rows start at index 1, just below the header row, however many headers there
			// are.
			rowNum++;
			int dataNode = Find.firstMatch(resultNode, "?<Data>");
			int rowNode = Node.getFirstChild(dataNode);
			// 遍历行
			while (rowNode != 0) {
				// Column numbering restarts at 0 for each row, so rows may have different cell
				// counts and line up with the headers only by position.
				cellNum = 0;
				int cellNode = Node.getFirstChild(rowNode);
				row = sheet.createRow(rowNum);
				while (cellNode != 0) {
					HSSFCell cell = row.createCell(cellNum);
					// 设置单元格类型
					cell.setCellType(HSSFCell.CELL_TYPE_STRING);
					// 设置单元格的值
					cell.setCellValue(Node.getDataWithDefault(cellNode,
							""));
					cellNode = Node.getNextSibling(cellNode);
					cellNum++;
				}
				rowNode = Node.getNextSibling(rowNode);
				rowNum++;
			}
			// 写入数据
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				workbook.write(outputStream);
			}
			return fileName;
		} catch (IOException ex) {
			// I/O failures are returned rather than thrown, so callers must tell a GUID apart from
			// a string starting with "error occured:".
			return "error occured:\n" + ex.getMessage();
		}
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
}
