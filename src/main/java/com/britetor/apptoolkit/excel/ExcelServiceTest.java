/*
 * Runs an ExcelService round trip on one local workbook: read A1 and B1, write A2 and B2, save and
 * close, with clearUp run even on failure.
 */
package com.britetor.apptoolkit.excel;

public class ExcelServiceTest
{
	public static void main(String[] args) throws ExcelServiceException
	{
		ExcelService.initialize();
		try {
			ExcelService es = new ExcelService("c:\\example1.xls");

			es.openDocument();

			System.out.println(es.readCellData("A1"));
			System.out.println(es.readCellData("B1"));
			es.updateCellData("A2", "A2");
			es.updateCellData("B2", "B2");
			es.save();

			es.closeDocument();
		} finally {
			ExcelService.clearUp();
		}

	}
}
