/*
 * Calls the business log web services through the gateway, then reads the XT_LOG table back
 * through the look-up service to check the stored rows. The Java facade and a log4j logger are
 * also used directly. Each check reads only the newest rows, so it relies on its own write being
 * the latest when it reads.
 */
package com.britetor.apptoolkit.businesslog;

import static com.britetor.apptoolkit.HostFixture.call;
import static com.britetor.apptoolkit.HostFixture.fault;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.britetor.apptoolkit.HostFixture;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BusinessLogTest {
	private static final String LOG = "businesslog";

	/** The module and dictionary rows are the ones the install's schema.sql ships. */
	@BeforeAll
	static void host() throws Exception {
		HostFixture.host();
	}

	/** The newest XT_LOG row, read back through the look-up web service. */
	private static int lastLog() throws Exception {
		// Asking for rows before ID 999999 with a one-row cursor gives the row with the highest ID
		// below it, taken as the newest; this holds while IDs stay below 999999.
		int[] rows = Find.match(call(LOG, "GetPreviousXtLogObjects", "<ID>999999</ID><cursor numRows=\"1\"/>"), "?<XT_LOG>");
		// With no row returned this index throws, which fails the test.
		return rows[0];
	}

	@Test
	void writeContentLogStoresARow() throws Exception {
		assertNull(fault(call(LOG, "WriteContentLog", "<strContent>hello</strContent><strModule>M1</strModule><strIP>10.0.0.1</strIP>")));

		int row = lastLog();
		assertEquals("hello", Node.getDataElement(row, "OP_CONTENT", ""));
		assertEquals("C", Node.getDataElement(row, "LOG_TYPE", ""));
		// OP_DN is the user the fixture authenticates as, not a value sent in the request.
		assertEquals(HostFixture.USER, Node.getDataElement(row, "OP_DN", ""));
		assertEquals("M1", Node.getDataElement(row, "OP_MODULE", ""));
	}

	@Test
	void writeDataLogWritesOneRowPerTupleWithItsOperation() throws Exception {
		// Three tuples: old and new is a change, new only an addition, old only a deletion.
		String update = "<iUpdateResponseData><UpdateEmployeesResponse>"
				+ "<tuple><old><Employees><EmployeeID>7</EmployeeID><City>Gdansk</City></Employees></old>"
				+ "<new><Employees><EmployeeID>7</EmployeeID><City>Sopot</City></Employees></new></tuple>"
				+ "<tuple><new><Employees><EmployeeID>8</EmployeeID><City>Gdynia</City></Employees></new></tuple>"
				+ "<tuple><old><Employees><EmployeeID>9</EmployeeID><City>Hel</City></Employees></old></tuple>"
				+ "</UpdateEmployeesResponse></iUpdateResponseData><strModule>M1</strModule><strIP>10.0.0.2</strIP>";
		assertNull(fault(call(LOG, "WriteDataLog", update)));

		// One row per tuple, written in tuple order (7, 8, 9) and read newest first, so the
		// deletion of 9 comes first, the addition of 8 second and the change of 7 last.
		int[] rows = Find.match(call(LOG, "GetPreviousXtLogObjects", "<ID>999999</ID><cursor numRows=\"3\"/>"), "?<XT_LOG>");
		assertEquals("D", Node.getDataElement(rows[0], "OP_TYPE", ""));
		// BO_ID1 holds the key field as name=value.
		assertEquals("EmployeeID=9", Node.getDataElement(rows[0], "BO_ID1", ""));
		assertEquals("A", Node.getDataElement(rows[1], "OP_TYPE", ""));
		assertEquals("M", Node.getDataElement(rows[2], "OP_TYPE", ""));
		// The content lists each changed field between bars as name:old->new; the unchanged
		// EmployeeID is left out.
		assertEquals("|City:Gdansk->Sopot|", Node.getDataElement(rows[2], "OP_CONTENT", ""));
		assertEquals("Employees", Node.getDataElement(rows[2], "BO", ""));
	}

	@Test
	void aTableWithoutDictionaryRowsIsRefused() throws Exception {
		int response = call(LOG, "WriteDataLog", "<iUpdateResponseData><R><tuple><new><Unknown><A>1</A></Unknown></new></tuple></R></iUpdateResponseData>"
				+ "<strModule>M1</strModule><strIP>x</strIP>");
		// The exact fault text is compared, so a change to the service's message must be made here
		// as well.
		assertEquals("必须先导入改业务对象的元数据信息", fault(response));
	}

	@Test
	void writeDataLogFromJavaComparesOldAndNew() throws Exception {
		Document doc = new Document();
		// The Java entry takes the old node, the new node and a module; the changed field is shown
		// under the label Last name, not its element name.
		LogFacade.writeDataLog(doc.parseString("<Employees><EmployeeID>5</EmployeeID><LastName>A</LastName></Employees>"),
				doc.parseString("<Employees><EmployeeID>5</EmployeeID><LastName>B</LastName></Employees>"), "M1");

		int row = lastLog();
		assertEquals("|Last name:A->B|", Node.getDataElement(row, "OP_CONTENT", ""));
		assertEquals("EmployeeID=5", Node.getDataElement(row, "BO_ID1", ""));
	}

	@Test
	void log4jLogsGoThroughTheBusinessLogAppender() throws Exception {
		// Logging through AppLogger with true as second argument must leave an L row carrying the
		// message and the level name.
		AppLogger.getAppLogger(BusinessLogTest.class).info("appended", true);

		int row = lastLog();
		assertEquals("L", Node.getDataElement(row, "LOG_TYPE", ""));
		assertEquals("appended", Node.getDataElement(row, "MESSAGE", ""));
		assertEquals("INFO", Node.getDataElement(row, "SEVIRITY", ""));
	}

	@Test
	void lookUpsOfModulesAndDictionary() throws Exception {
		// M1 maps to the module name Sales; the dictionary is paged from ID 0 two rows at a time
		// and must hold at least two rows.
		assertEquals("Sales", Find.firstDataWithDefault(call(LOG, "GetXtModuleObject", "<MODULE_ID>M1</MODULE_ID>"), "?<MODULE_NAME>", ""));
		int[] dictionary = Find.match(call(LOG, "GetNextXT_DataDictionaryObjects", "<ID>0</ID><cursor numRows=\"2\"/>"), "?<XT_DATADICTIONARY>");
		assertEquals(2, dictionary.length);
		assertNotNull(Find.firstDataWithDefault(dictionary[0], "?<TABLE_NAME>", null));
	}
}
