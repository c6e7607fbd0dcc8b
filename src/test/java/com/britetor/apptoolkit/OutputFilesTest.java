/*
 * Calls the spreadsheet and chart services through the gateway, then opens the files they wrote on
 * disk, and runs the daemon thread against files with set ages to see which ones it removes. The
 * services answer with a file name or URL, which the tests resolve against the output folders of
 * AppToolKitProperties.
 */
package com.britetor.apptoolkit;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.britetor.apptoolkit.webreport.WRConfigurator;
import com.eibus.xml.nom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.Test;

/** The POI and web chart services, and the daemon thread that cleans their output. */
class OutputFilesTest {

	@Test
	void generateExcelFileWritesBoldHeadersAndTheRows() throws Exception {
		// The second data row has one cell fewer than the headers; only the cells that were given
		// are checked. The response text is the file name without its .xls extension.
		String name = Node.getData(call("poi", "GenerateExcelFile", "<resultNode><Headers><h>Name</h><h>City</h></Headers>"
				+ "<Data><row><c>Ann</c><c>Oslo</c></row><row><c>Bob</c></row></Data></resultNode>"));

		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(AppToolKitProperties.excelOutputFilePath + name + ".xls"))) {
			HSSFSheet sheet = book.getSheet("Data output");
			assertEquals("City", sheet.getRow(0).getCell(1).getStringCellValue());
			// Only the first header cell's font is checked for bold; headers are row 0 and data
			// rows start at row 1.
			assertEquals(HSSFFont.BOLDWEIGHT_BOLD, sheet.getRow(0).getCell(0).getCellStyle().getFont(book).getBoldweight());
			assertEquals("Oslo", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("Bob", sheet.getRow(2).getCell(0).getStringCellValue());
		}
	}

	@Test
	void theWebChartIsAJpegOfTheAskedSize() throws Exception {
		int response = call("webchart", "GenerateChartImage", "<param><classname>"
				+ "com.britetor.apptoolkit.webchart.example.DynamicWebChartExample</classname><width>320</width><height>200</height></param>");

		String url = Node.getDataElement(Node.getFirstElement(response), "imageUrl", "");
		// Two identical requests must give different URLs, so each chart is written to a new file.
		String again = Node.getDataElement(Node.getFirstElement(call("webchart", "GenerateChartImage", "<param><classname>"
				+ "com.britetor.apptoolkit.webchart.example.DynamicWebChartExample</classname><width>320</width><height>200</height></param>")), "imageUrl", "");
		assertNotEquals(url, again);
		assertTrue(url.startsWith("\\Cordys\\apptoolkit\\webchart\\output\\"));
		// The URL is a backslash path; its last segment is the file name looked up in the chart
		// output folder.
		BufferedImage image = ImageIO.read(new File(AppToolKitProperties.JFreeChartOutputFile, url.substring(url.lastIndexOf('\\') + 1)));
		assertEquals(320, image.getWidth());
		assertEquals(200, image.getHeight());

		// A request without a classname element must fault with this exact text.
		assertEquals("The implementation class name can not be null", fault(call("webchart", "GenerateChartImage", "<param><width>1</width></param>")));
	}

	@Test
	void theDaemonThreadRemovesOldOutputAndFilesDatedLogs() throws Exception {
		File oldReport = new File(WRConfigurator.getPdfRoot(), "old.pdf");
		File newReport = new File(WRConfigurator.getPdfRoot(), "new.pdf");
		File oldTemp = new File(AppToolKitProperties.TempFilePath, "old.tmp");
		File datedLog = new File(AppToolKitProperties.LogDataFilePath, "apptoolkit.log.2026-11-30");
		for (File f : new File[] { oldReport, newReport, oldTemp, datedLog }) {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), new byte[1]);
		}
		// dayAgo is now minus 86,400,000 ms, and dayAgo * 2 - now is now minus 172,800,000 ms, so
		// the temp file is two days old and the old report one day old; the new files keep their
		// current time.
		long dayAgo = System.currentTimeMillis() - 24 * 3600 * 1000L;
		oldReport.setLastModified(dayAgo);
		oldTemp.setLastModified(dayAgo * 2 - System.currentTimeMillis());

		File archived = new File(AppToolKitProperties.LogDataFilePath + "2026-11", datedLog.getName());
		// Deleting an archived copy left by an earlier run keeps the existence check below
		// meaningful.
		archived.delete();
		new DaemonThread().start();
		// Polls at most 100 times at 50 ms, about five seconds, and stops early once the archive
		// exists and both old files are gone.
		for (int i = 0; i < 100 && (!archived.exists() || oldReport.exists() || oldTemp.exists()); i++) {
			Thread.sleep(50);
		}

		assertTrue(archived.exists());
		assertFalse(oldReport.exists());
		assertFalse(oldTemp.exists());
		// The fresh report must remain, so deletion depends on age, not only on the folder.
		assertTrue(newReport.exists());
	}
}
