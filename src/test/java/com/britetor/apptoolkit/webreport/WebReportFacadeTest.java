/*
 * Tests the web report service through the host fixture. Before all tests, module R1 is added to
 * XT_MODULE and Modules.jrxml is uploaded with default data naming module D1. report() runs
 * QueryReport and checks that the result has one page. It then maps the returned url to a file
 * under <install>/web and turns that file into text by its extension, so every format is compared
 * as plain text. Other tests cover page selection, reuse of a filled report by its id until
 * ResetEngine, and the fault texts for bad uploads and unknown templates or data types.
 */
package com.britetor.apptoolkit.webreport;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.cordys.cpc.bsf.busobject.Database;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Statement;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebReportFacadeTest {
	private static final String EMPLOYEES = "<templatename>Employees</templatename>";

	@BeforeAll
	static void modulesTemplate() throws Exception {
		HostFixture.host();
		try (Statement st = Database.getConnection().createStatement()) {
			// merge into is used instead of insert, so setup can run again on the same database
			// without failing on an existing R1 row.
			st.execute("merge into \"XT_MODULE\" values ('R1', 'Reporting')");
		}
		String template = Base64.getEncoder().encodeToString(Files.readAllBytes(new File("src/test/resources/Modules.jrxml").toPath()));
		// The data file is XML whose XT_MODULE row becomes the template's default data, which
		// QueryReportDefaultData returns.
		String data = Base64.getEncoder().encodeToString("<data><XT_MODULE><MODULE_ID>D1</MODULE_ID><MODULE_NAME>Default</MODULE_NAME></XT_MODULE></data>".getBytes());
		assertEquals(null, fault(call("webreport", "UploadReport", "<templateFileName>Modules.jrxml</templateFileName><templateFileContent>"
				+ template + "</templateFileContent><dataFileName>Modules.xml</dataFileName><dataFileContent>" + data + "</dataFileContent>")));
	}

	/** Runs a report; returns the text of the exported file. */
	private static String report(String param) throws Exception {
		// The report element carries url, totalpage and reportid, and every report here must have
		// exactly one page.
		int report = Find.firstMatch(call("webreport", "QueryReport", "<param>" + param + "</param>"), "?<report>");
		String url = Node.getDataElement(report, "url", "");
		assertEquals("1", Node.getDataElement(report, "totalpage", ""));
		// The url's leading /cordys is cut off and the rest goes under <install>/web; for example
		// /cordys/r/a.pdf maps to <install>/web/r/a.pdf.
		File file = new File(EIBProperties.getInstallDir() + "/web" + url.substring("/cordys".length()));
		// PDF, XLS and JPG files are read with their libraries, and an image is reduced to its
		// size written as WIDTHxHEIGHT; any other file is read as UTF-8 text.
		if (url.endsWith(".pdf")) {
			return new PdfTextExtractor(new PdfReader(file.getPath())).getTextFromPage(1);
		} else if (url.endsWith(".xls")) {
			return new ExcelExtractor(new HSSFWorkbook(new FileInputStream(file))).getText();
		} else if (url.endsWith(".jpg")) {
			return ImageIO.read(file).getWidth() + "x" + ImageIO.read(file).getHeight();
		}
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void uploadedTemplatesAreListedWithTheirDefaultData() throws Exception {
		assertEquals("Default", Find.firstDataWithDefault(call("webreport", "QueryReportDefaultData", "<templateName>Modules</templateName>"),
				"?<data><XT_MODULE><MODULE_NAME>", null));
		int[] templates = Find.match(call("webreport", "QueryReportTemplates", ""), "?<template>");
		assertEquals(2, templates.length);
		// Each refused upload changes one name away from a valid .jrxml and .xml pair, so the
		// fault text tells which file was rejected.
		assertEquals("Invalid template file", fault(call("webreport", "UploadReport",
				"<templateFileName>a.txt</templateFileName><templateFileContent>AA==</templateFileContent><dataFileName>a.xml</dataFileName><dataFileContent>AA==</dataFileContent>")));
		assertEquals("Invalid report data file", fault(call("webreport", "UploadReport",
				"<templateFileName>Modules.jrxml</templateFileName><templateFileContent>AA==</templateFileContent><dataFileName>a.txt</dataFileName><dataFileContent>AA==</dataFileContent>")));
		// Still two templates after the refused uploads, so a refused upload leaves no template
		// behind.
		assertEquals(2, Find.match(call("webreport", "QueryReportTemplates", ""), "?<template>").length);
		// A template name holding ../ is refused.
		assertEquals("Invalid file name", fault(call("webreport", "UploadReport",
				"<templateFileName>../a.jrxml</templateFileName><templateFileContent>AA==</templateFileContent><dataFileName>a.xml</dataFileName><dataFileContent>AA==</dataFileContent>")));
	}

	@Test
	void sqlTemplatesAreListedWithTheirTexts() throws Exception {
		int template = Find.firstMatch(call("webreport", "GetSQLTemplateLists", ""), "?<SQLTemplate>");
		assertEquals("EmployeesByCity", Node.getDataElement(template, "name", ""));
		// The SQL text holds the named parameter :City, which the sqlparameters of a report query
		// fill in.
		assertTrue(Find.firstDataWithDefault(template, "?<sqltext>", "").contains(":City"));
	}

	@Test
	void everyDataTypeFillsTheReport() throws Exception {
		// parameters set report parameters such as ReportTitle, which must show up in the exported
		// text.
		assertTrue(report(EMPLOYEES + "<parameters><ReportTitle>Staff list</ReportTitle></parameters>").contains("Staff list"));
		// With no reportdatatype, the template's default data fills the report, and it includes
		// employee 2, Fuller of Tacoma.
		assertTrue(report(EMPLOYEES + "<reporttype>csv</reporttype>").contains("2,Fuller,Andrew,Tacoma"));
		// Data type data takes its rows from the data element, with one element per row named
		// after the template.
		assertTrue(report(EMPLOYEES + "<reporttype>csv</reporttype><reportdatatype>data</reportdatatype>"
				+ "<data><Employees><EmployeeID>9</EmployeeID><LastName>Sent</LastName></Employees></data>").contains("9,Sent"));
		// Data type java names a class that supplies the rows; Example1ReportCase also reads
		// javaparameters, where EmployeeID 3 limits the output to Leverling.
		assertTrue(report(EMPLOYEES + "<reporttype>xls</reporttype><reportdatatype>java</reportdatatype>"
				+ "<java><javaclassname>com.britetor.apptoolkit.webreport.example.Example2ReportCase</javaclassname></java>").contains("Leverling"));
		String one = report(EMPLOYEES + "<reporttype>rtf</reporttype><reportdatatype>java</reportdatatype><java><javaclassname>"
				+ "com.britetor.apptoolkit.webreport.example.Example1ReportCase</javaclassname><javaparameters><EmployeeID>3</EmployeeID></javaparameters></java>");
		assertTrue(one.contains("Leverling") && !one.contains("Fuller"));
		// Data type sql runs the named SQL template with City bound as a string; the csv holds the
		// header line Employees,,, and then one line per matching employee.
		String city = report(EMPLOYEES + "<reporttype>csv</reporttype><reportdatatype>sql</reportdatatype>"
				+ "<sql><sqlname>EmployeesByCity</sqlname><sqlparameters><City string=\"true\">Tacoma</City></sqlparameters></sql>");
		assertEquals("Employees,,,\n2,Fuller,Andrew,Tacoma\n", city);
		String others = report(EMPLOYEES + "<reporttype>csv</reporttype><reportdatatype>sql</reportdatatype>"
				+ "<sql><sqlname>EmployeesOutsideCity</sqlname><sqlparameters><City string=\"true\">Tacoma</City></sqlparameters></sql>");
		assertEquals("Employees,,,\n1,Davolio,Nancy,Seattle\n3,Leverling,Janet,Kirkland\n", others);
		// Data type soap runs the embedded request and feeds its response to the Modules template,
		// so R1's name Reporting must appear in the PDF.
		assertTrue(report("<templatename>Modules</templatename><reporttype>pdf</reporttype><reportdatatype>soap</reportdatatype><soap>"
				+ "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><GetXtModuleObject xmlns="
				+ "\"http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.businesslog\"><MODULE_ID>R1</MODULE_ID></GetXtModuleObject>"
				+ "</SOAP:Body></SOAP:Envelope></soap>").contains("Reporting"));
		// The page image is expected to be 595 by 842 pixels.
		assertEquals("595x842", report(EMPLOYEES + "<reporttype>jpg</reporttype>"));
	}

	@Test
	void pagesAreSelectedAndAPagePastTheLastIsRefused() throws Exception {
		// pageindex 1 exports just that page, named with p1.
		int report = Find.firstMatch(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "<page>selected</page><pageindex>1</pageindex></param>"), "?<report>");
		assertTrue(Node.getDataElement(report, "url", "").endsWith("p1.html"));
		// pageindex 0 falls back to startpage and endpage, and an end past the single page still
		// yields the name p1-1.
		report = Find.firstMatch(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "<page>selected</page><pageindex>0</pageindex><startpage>1</startpage><endpage>4</endpage></param>"), "?<report>");
		assertTrue(Node.getDataElement(report, "url", "").endsWith("p1-1.html"));
		report = Find.firstMatch(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "<page>selected</page><startpage>1</startpage><endpage>2</endpage></param>"), "?<report>");
		assertTrue(Node.getDataElement(report, "url", "").endsWith("p1-1.html"));
		// Index 3 is past the one page and is refused; the fault text has no space after the
		// colon.
		assertEquals("The target page index:3must be smaller than 1",
				fault(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "<page>selected</page><pageindex>3</pageindex></param>")));
	}

	@Test
	void aFilledReportIsReusedByIdUntilTheEngineIsReset() throws Exception {
		// The first query fills the report and returns its id; passing that id with empty data
		// reuses the filled report, so the id and the csv url stay the same across calls.
		String id = Find.firstDataWithDefault(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "</param>"), "?<reportid>", null);
		int again = Find.firstMatch(call("webreport", "QueryReport", "<param><reportid>" + id + "</reportid><reportdatatype>data</reportdatatype>"
				+ "<data/><reporttype>csv</reporttype></param>"), "?<report>");
		assertEquals(id, Node.getDataElement(again, "reportid", ""));
		String url = Node.getDataElement(again, "url", "");
		assertEquals(url, Find.firstDataWithDefault(call("webreport", "QueryReport", "<param><reportid>" + id + "</reportid><reportdatatype>data</reportdatatype>"
				+ "<data/><reporttype>csv</reporttype></param>"), "?<url>", null));
		// reporttype is matched without regard to case, and the PDF file is named after the id.
		assertTrue(Find.firstDataWithDefault(call("webreport", "QueryReport", "<param><reportid>" + id + "</reportid><reportdatatype>data</reportdatatype>"
				+ "<data/><reporttype>PDF</reporttype></param>"), "?<url>", "").endsWith(id + ".pdf"));

		// After ResetEngine the id is no longer known, so the same query faults.
		assertEquals(null, fault(call("webreport", "ResetEngine", "")));
		assertNotNull(fault(call("webreport", "QueryReport", "<param><reportid>" + id + "</reportid><reportdatatype>data</reportdatatype>"
				+ "<data/><reporttype>pdf</reporttype></param>")));
	}

	@Test
	void aMissingTemplateOrDataTypeIsAFault() throws Exception {
		// An unknown data type is refused with its own text; an unknown template with no data type
		// fails when looking up default data, and with data type data it still faults.
		assertEquals("Invalid input report data type", fault(call("webreport", "QueryReport", "<param>" + EMPLOYEES + "<reportdatatype>x</reportdatatype></param>")));
		assertEquals("Can not find the default report data file", fault(call("webreport", "QueryReport", "<param><templatename>None</templatename></param>")));
		assertNotNull(fault(call("webreport", "QueryReport", "<param><templatename>None</templatename><reportdatatype>data</reportdatatype><data/></param>")));
	}
}
