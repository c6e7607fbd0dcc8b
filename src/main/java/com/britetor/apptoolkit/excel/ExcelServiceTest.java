package com.britetor.apptoolkit.excel;

public class ExcelServiceTest
{
	public static void main(String[] args) throws ExcelServiceException
	{
		// initialize must run before any ExcelService is created.
		ExcelService.initialize();
		try {
			ExcelService ws = new ExcelService("c:\\example1.xls");

			ws.openDocument();

			System.out.println(ws.readCellData("A1"));
			System.out.println(ws.readCellData("B1"));
			ws.updateCellData("A2", "A2");
			ws.updateCellData("B2", "B2");
			ws.save();

			ws.closeDocument();
		} finally {
			ExcelService.clearUp();
		}

	}
}
