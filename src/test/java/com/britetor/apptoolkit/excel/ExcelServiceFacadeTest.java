/*
 * Exercises the excel service end to end through the host fixture. Before all tests, a two-sheet
 * workbook built in memory is uploaded once, and the stored name returned in data is the fileName
 * that every later ReadCellsData, UpdateCellsData and GetExcelDocFile call passes. The same setup
 * inserts module X1, which the template test reads back from a GetXtModuleObject request. Files
 * the service writes are opened from disk under the install's web folder through web(). The last
 * test starts ExcelServiceTest as its own JVM in a temporary folder.
 */
package com.britetor.apptoolkit.excel;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.britetor.apptoolkit.businesslog.XT_MODULE;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelServiceFacadeTest {
	/**
	 * Stored name of the shared uploaded workbook; the update test writes C3 into it, a cell no
	 * other test reads, so the tests do not depend on their order.
	 */
	private static String data;

	@BeforeAll
	static void upload() throws Exception {
		// The host must be up before the module insert and before any call; module X1 named Excel
		// is what RetrieveXMLData must later return as MODULE_NAME.
		HostFixture.host();
		XT_MODULE module = new XT_MODULE();
		module.setMODULE_ID("X1");
		module.setMODULE_NAME("Excel");
		module.insert();
		data = upload("UploadExcelDataFile", workbook());
	}

	/**
	 * Sheet First holds A1 Name and B1 12; sheet Wide holds only row 0, with cells at column
	 * indexes 24 to 27, that is Y1 to AB1, so a range read crosses the Z to AA boundary and AA1
	 * holds c26.
	 */
	private static byte[] workbook() throws Exception {
		try (HSSFWorkbook book = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			HSSFSheet first = book.createSheet("First");
			first.createRow(0).createCell(0).setCellValue("Name");
			first.getRow(0).createCell(1).setCellValue(12);
			HSSFSheet wide = book.createSheet("Wide");
			wide.createRow(0);
			for (int c = 24; c < 28; c++) {
				wide.getRow(0).createCell(c).setCellValue("c" + c);
			}
			book.write(out);
			return out.toByteArray();
		}
	}

	/**
	 * Sends the bytes Base64-encoded under the fixed name book.xls and returns the text of the
	 * response node, which callers use as the stored file name.
	 */
	private static String upload(String method, byte[] content) throws Exception {
		return Node.getData(call("excel", method, "<fileName>book.xls</fileName><fileContent>"
				+ Base64.getEncoder().encodeToString(content) + "</fileContent>"));
	}

	/**
	 * Turns backslashes into slashes, drops the first 7 characters and appends the rest to
	 * <install>/web; for example /cordys/a/b.xls maps to <install>/web/a/b.xls.
	 */
	private static File web(String path) {
		return new File(EIBProperties.getInstallDir() + "/web" + path.replace('\\', '/').substring(7));
	}

	@Test
	void cellsAndRangesAreReadAndUpdated() throws Exception {
		// Each cell named in cellList comes back as an element holding that cell's text; the
		// numeric B1 is returned as 12.
		int cells = call("excel", "ReadCellsData", "<fileName>" + data + "</fileName><cellList><A1/><B1/></cellList>");
		assertEquals("Name", Find.firstDataWithDefault(cells, "?<A1>", null));
		assertEquals("12", Find.firstDataWithDefault(cells, "?<B1>", null));

		// The range from Y1 to AB1 on sheet Wide expands to four cells, one per column, each
		// returned as its own child of cellList.
		int wide = call("excel", "ReadCellsData", "<fileName>" + data + "</fileName><cellList sheetName=\"Wide\"><range from=\"Y1\" to=\"AB1\"/></cellList>");
		assertEquals(4, Find.match(wide, "?<cellList><>").length);
		assertEquals("c26", Find.firstDataWithDefault(wide, "?<AA1>", null));

		// fault gives null on success; with no sheetName the update goes to sheet First, and C3
		// did not exist, so row 2 and cell 2 have to be created.
		assertEquals(null, fault(call("excel", "UpdateCellsData", "<fileName>" + data + "</fileName><cellList><C3>new</C3></cellList>")));
		// GetExcelDocFile returns the stored data file's path, so the saved workbook can be opened
		// straight from disk.
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(web(Node.getData(call("excel", "GetExcelDocFile", "<fileName>" + data + "</fileName>")))))) {
			assertEquals("new", book.getSheet("First").getRow(2).getCell(2).getStringCellValue());
		}
	}

	@Test
	void aDocumentIsGeneratedWithTheDataOfAToolkitService() throws Exception {
		// The template comes from the same workbook bytes; the service fills it with the response
		// to the embedded request for X1 and writes A2 of sheet Wide from cellList.
		String template = upload("UploadExcelTemplateFile", workbook());
		String path = Node.getData(call("excel", "GenerateExcelDocFromTemplate", "<templateName>" + template + "</templateName><soapRequest>"
				+ "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetXtModuleObject xmlns="
				+ "\"http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.businesslog\"><MODULE_ID>X1</MODULE_ID></GetXtModuleObject>"
				+ "</SOAP:Body></SOAP:Envelope></soapRequest><cellList sheetName=\"Wide\"><A2>set</A2></cellList>"));
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(web(path)))) {
			assertEquals("set", book.getSheet("Wide").getRow(1).getCell(0).getStringCellValue());
		}

		// The generated file is uploaded again as a data file so that RetrieveXMLData can read
		// back the data it carries, which must include X1's MODULE_NAME.
		String generated = upload("UploadExcelDataFile", Files.readAllBytes(web(path).toPath()));
		int xml = call("excel", "RetrieveXMLData", "<fileName>" + generated + "</fileName>");
		assertEquals("Excel", Find.firstDataWithDefault(xml, "?<MODULE_NAME>", null));
		assertTrue(web(Node.getData(call("excel", "GetExcelTemplateFile", "<fileName>" + template + "</fileName>"))).exists());
	}

	@Test
	void aRangeWithoutFromAndAMissingFileAreRefused() throws Exception {
		// A range without from is refused with this exact text, and an unknown fileName is refused
		// before any cell list is handled.
		assertEquals("\"from\" attribute of range must be specified",
				fault(call("excel", "ReadCellsData", "<fileName>" + data + "</fileName><cellList><range to=\"B1\"/></cellList>")));
		assertEquals("The target excel file does not exist", fault(call("excel", "ReadCellsData", "<fileName>none</fileName><cellList/>")));
		// A reversed range, B1 to A1, must return within 30 seconds and yield no cells; the
		// preemptive timeout stops a range walk that never ends from blocking the suite.
		int reversed = assertTimeoutPreemptively(Duration.ofSeconds(30),
				() -> call("excel", "ReadCellsData", "<fileName>" + data + "</fileName><cellList><range from=\"B1\" to=\"A1\"/></cellList>"));
		assertEquals(0, Find.match(reversed, "?<cellList><>").length);
	}

	@Test
	void excelServiceTestPrintsA1AndB1AndSavesA2AndB2(@TempDir Path dir) throws Exception {
		// Where c:\example1.xls is not an absolute path, it is just a file name inside the temp
		// folder, which is also the child JVM's working directory and holds the name the child
		// opens.
		File book = dir.resolve("c:\\example1.xls").toFile();
		Files.write(book.toPath(), workbook());
		// The child uses the same class path and merges stderr into stdout, so out holds both
		// streams; it must exit with 0, and out serves as the failure message.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ExcelServiceTest.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);

		// A1 and B1 of sheet First are printed one per line, and cell B2 of the saved workbook
		// must hold the text B2.
		assertTrue(out.contains("Name\n12\n"), out);
		try (HSSFWorkbook saved = new HSSFWorkbook(new FileInputStream(book))) {
			assertEquals("B2", saved.getSheet("First").getRow(1).getCell(1).getStringCellValue());
		}
	}
}
