package com.britetor.apptoolkit.word;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WordServiceFacadeTest {
	private static final String LETTER = "<document>Dear <bookmark name=\"Name\">Sir</bookmark>, on <bookmark name=\"Date\">01/01/2026</bookmark>"
			+ " you paid <bookmark name=\"Amount\">0.00</bookmark>.<bookmark name=\"Logo\"/></document>";
	private static String template;

	@BeforeAll
	static void upload() throws Exception {
		HostFixture.host();
		template = upload("UploadWordTemplateFile", "letter.doc");
	}

	private static String upload(String method, String name) throws Exception {
		return Node.getData(call("word", method, "<fileName>" + name + "</fileName><fileContent>"
				+ Base64.getEncoder().encodeToString(LETTER.getBytes(StandardCharsets.UTF_8)) + "</fileContent>"));
	}

	private static String read(String webPath) throws Exception {
		return new String(Files.readAllBytes(new File(EIBProperties.getInstallDir() + "/web" + webPath.replace('\\', '/').substring(7)).toPath()),
				StandardCharsets.UTF_8);
	}

	@Test
	void templatesListTheirBookmarks() throws Exception {
		int info = call("word", "GetBookmarksInfoFromTemplate", "<templateName>" + template + "</templateName>");
		assertEquals("bookmarkInfo", Node.getName(Node.getFirstElement(info)));
		assertEquals(4, Find.match(info, "?<bookmarkInfo><>").length);
		assertEquals("Invalid word file", fault(call("word", "UploadWordDocFile", "<fileName>a.txt</fileName><fileContent>AA==</fileContent>")));
	}

	@Test
	void aDocumentIsGeneratedWithFormattedValuesAndPictures() throws Exception {
		String picture = Base64.getEncoder().encodeToString(new byte[300]);
		String path = Node.getData(call("word", "GenerateWordDocFromTemplate", "<templateName>" + template + "</templateName><bookmarkInfo>"
				+ "<Name>Ann</Name><Date dt=\"dateTime\" format=\"dd/MM/yyyy\">2026-12-17T10:00:00.0</Date>"
				+ "<Amount dt=\"number\" format=\"#,##0.00\">1234.5</Amount><Logo dt=\"image\">" + picture + "</Logo></bookmarkInfo>"));

		String doc = read(path + ".doc");
		assertTrue(doc.contains(">Ann<") && doc.contains(">17/12/2026<") && doc.contains(">1,234.50<"), doc);
		String src = doc.replaceAll("(?s).*<picture src=\"([^\"]*)\".*", "$1");
		assertEquals(300, new File(src).length());
		assertTrue(read(path + ".htm").contains("<img src="));
	}

	@Test
	void aPictureIsAFileOfTheWebFolderNamedByItsURL() throws Exception {
		File logo = new File(EIBProperties.getInstallDir() + "/web/apptoolkit/word/logo.jpg");
		Files.write(logo.toPath(), new byte[10]);
		String path = Node.getData(call("word", "GenerateWordDocFromTemplate", "<templateName>" + template + "</templateName><bookmarkInfo>"
				+ "<Logo dt=\"image\">/cordys/apptoolkit/word/logo.jpg</Logo></bookmarkInfo>"));
		assertEquals(logo.getCanonicalPath(), new File(read(path + ".doc").replaceAll("(?s).*<picture src=\"([^\"]*)\".*", "$1")).getCanonicalPath());

		File templateFile = new File(AppToolKitProperties.wordTemplateFilePath, template + ".doc");
		assertEquals("Invalid picture file", fault(call("word", "GenerateWordDocFromTemplate", "<templateName>" + template + "</templateName><bookmarkInfo>"
				+ "<Logo dt=\"image\">" + templateFile.getAbsolutePath() + "</Logo></bookmarkInfo>")));
	}

	@Test
	void bookmarksAreReadAndUpdatedWithTheirFormats() throws Exception {
		String name = upload("UploadWordDocFile", "data.doc");
		String formats = "<Date dt=\"dateTime\" format=\"dd/MM/yyyy\"/><Amount dt=\"number\" format=\"#,##0.00\"/>";
		assertEquals(null, fault(call("word", "UpdateBookmarksData", "<fileName>" + name + "</fileName><bookmarkList>"
				+ "<Date dt=\"dateTime\" format=\"dd/MM/yyyy\">2026-03-04T00:00:00.0</Date><Amount dt=\"number\" format=\"#,##0.00\">99.5</Amount>"
				+ "</bookmarkList>")));

		int list = call("word", "ReadBookmarksData", "<fileName>" + name + "</fileName><bookmarkList>" + formats + "<Name/></bookmarkList>");
		assertEquals("2026-03-04T00:00:00.0", Find.firstDataWithDefault(list, "?<Date>", null));
		assertEquals("99.5", Find.firstDataWithDefault(list, "?<Amount>", null));
		assertEquals("Sir", Find.firstDataWithDefault(list, "?<Name>", null));
		assertTrue(read(Node.getData(call("word", "GetWordDocFile", "<fileName>" + name + "</fileName>"))).contains(">04/03/2026<"));
		assertEquals(LETTER, read(Node.getData(call("word", "GetWordTemplateFile", "<fileName>" + template + "</fileName>"))));
	}

	@Test
	void aDateWithoutAFormatIsWrittenAndReadAsADay() throws Exception {
		String name = upload("UploadWordDocFile", "data.doc");
		assertEquals(null, fault(call("word", "UpdateBookmarksData", "<fileName>" + name + "</fileName><bookmarkList>"
				+ "<Date dt=\"dateTime\">2025-02-03T00:00:00.0</Date></bookmarkList>")));

		int list = call("word", "ReadBookmarksData", "<fileName>" + name + "</fileName><bookmarkList><Date dt=\"dateTime\"/></bookmarkList>");
		assertEquals("2025-02-03T00:00:00.0", Find.firstDataWithDefault(list, "?<Date>", null));
		assertTrue(read(Node.getData(call("word", "GetWordDocFile", "<fileName>" + name + "</fileName>"))).contains(">2025-02-03<"));
	}

	@Test
	void missingFilesNamesOutsideTheFolderAndMissingBookmarksAreRefused() throws Exception {
		assertEquals("The target word file does not exist", fault(call("word", "ReadBookmarksData", "<fileName>none</fileName><bookmarkList/>")));
		assertEquals("Invalid word file: ../none", fault(call("word", "GetWordDocFile", "<fileName>../none</fileName>")));
		assertEquals("No word template which names: none", fault(call("word", "GetWordTemplateFile", "<fileName>none</fileName>")));
		assertEquals("文档中没有名为:Other书签", fault(call("word", "GenerateWordDocFromTemplate", "<templateName>" + template
				+ "</templateName><bookmarkInfo><Other>x</Other></bookmarkInfo>")));
		assertTrue(new File(AppToolKitProperties.wordTemplateFilePath, template + ".doc").exists());
	}
}
