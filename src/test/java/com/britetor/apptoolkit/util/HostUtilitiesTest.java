/*
 * Tests host-side helpers against the host fixture: notifications, process starts, rule runs and
 * SOAP sending. Before all tests, module M4 named Purchase is inserted, and MODULE_REQUEST asks
 * for it. The shared doc parses each request into an int node handle, which is passed to the
 * helpers and searched with Find and Node.
 */
package com.britetor.apptoolkit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.britetor.apptoolkit.businesslog.XT_MODULE;
import com.cordys.bre.engine.exception.RuleExecutionException;
import com.cordys.cpc.bsf.busobject.BSF;
import com.eibus.soap.HostServices;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HostUtilitiesTest {
	/**
	 * A GetXtModuleObject request for M4; it is parsed again for each call, since each helper
	 * takes its own node handle.
	 */
	private static final String MODULE_REQUEST = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
			+ "<GetXtModuleObject xmlns=\"http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.businesslog\">"
			+ "<MODULE_ID>M4</MODULE_ID></GetXtModuleObject></SOAP:Body></SOAP:Envelope>";
	/**
	 * One Document per test instance; parseString and load return the int node handles that Find
	 * and Node work on.
	 */
	private final Document doc = new Document();

	@BeforeAll
	static void host() throws Exception {
		HostFixture.host();
		XT_MODULE module = new XT_MODULE();
		module.setMODULE_ID("M4");
		module.setMODULE_NAME("Purchase");
		module.insert();
	}

	@Test
	void aNotificationLandsInTheInbox() {
		// The recipient is a user DN; the fixture's inbox for that DN lists delivered messages
		// with the newest last.
		NofiticationUtility.sendNotificationInfoMsg("Subject", "Details", "cn=bob,cn=organizational users,o=system");

		List<Integer> inbox = HostServices.inbox("cn=bob,cn=organizational users,o=system");
		int message = inbox.get(inbox.size() - 1);
		assertEquals("Subject", Find.firstDataWithDefault(message, "?<SUBJECT>", null));
		assertEquals("Details", Find.firstDataWithDefault(message, "?<info><Task>", null));
		assertEquals(BSF.getOrganization(), Find.firstDataWithDefault(message, "?<SENDER>", null));
	}

	@Test
	void aProcessIsExecutedWithItsParameters() throws Exception {
		int message = doc.parseString("<order>42</order>");
		// Starts a definition-type process in the organization model space with HIGH priority and
		// the <order> message; the fixture keeps each received request, the newest last in
		// processes().
		int response = CallBPMUtil.executeProcess(CallBPMUtil.ProcessType.DEFINITION, "/models/Order.bpm", "test",
				CallBPMUtil.ModelSpace.ORGANIZATION, null, CallBPMUtil.ProcessPriority.HIGH, message, false, false);

		int kept = HostServices.processes().get(HostServices.processes().size() - 1);
		assertEquals(Node.getAttribute(kept, "instance_id"), Find.firstDataWithDefault(response, "?<instance_id>", null));
		assertEquals("/models/Order.bpm", Find.firstDataWithDefault(kept, "?<receiver>", null));
		assertEquals("Organization", Find.firstDataWithDefault(kept, "?<modelSpace>", null));
		// HIGH priority is sent as the number 5.
		assertEquals("5", Find.firstDataWithDefault(kept, "?<priority>", null));
		assertEquals("42", Find.firstDataWithDefault(kept, "?<message><order>", null));
		// A blank process name is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CallBPMUtil.executeProcess(CallBPMUtil.ProcessType.DEFINITION, " ", "test",
				null, null, null, 0, false, false));
	}

	@Test
	void aBusinessObjectBreakingItsConstraintFailsTheRule() throws Exception {
		XT_MODULE module = new XT_MODULE();
		module.setMODULE_ID("M3");
		// Module M3 passes the rules; TOO LONG breaks a constraint on MODULE_ID, so the rule run
		// throws.
		RuleManager.excuteRule(module);

		module.setMODULE_ID("TOO LONG");
		assertThrows(RuleExecutionException.class, () -> RuleManager.excuteRule(module));
	}

	@Test
	void soapSenderGetsTheResponseOfAToolkitService() throws Exception {
		// getSOAPResult returns content holding MODULE_NAME, while sendSOAPRequest returns the
		// GetXtModuleObjectResponse element itself.
		int result = SOAPSender.getSOAPResult(doc.parseString(MODULE_REQUEST), null);
		assertEquals("Purchase", Find.firstDataWithDefault(result, "?<MODULE_NAME>", null));

		int sent = SOAPSender.sendSOAPRequest(doc.parseString(MODULE_REQUEST), null, null);
		assertEquals("GetXtModuleObjectResponse", Node.getName(sent));

		// getSOAPResultAndSaveToFile writes the response to a file whose name starts with the
		// response element's name and returns that file's path.
		String file = SOAPSender.getSOAPResultAndSaveToFile(doc.parseString(MODULE_REQUEST), HostFixture.ORG);
		assertTrue(new File(file).getName().startsWith("GetXtModuleObjectResponse"));
		assertEquals("Purchase", Find.firstDataWithDefault(doc.load(file), "?<MODULE_NAME>", null));
	}
}
