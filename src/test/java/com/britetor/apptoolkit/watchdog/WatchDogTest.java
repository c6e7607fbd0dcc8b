/*
 * Runs the watchdog as a child JVM in a temp folder that holds a config.xml written by
 * writeConfig, and reads its merged output through waitFor until enough lines carry a given text.
 * The config points at the fixture's gateway and lists SoapNode entries. Each entry has a request,
 * an optional expected response or timeout, and the processors it checks. Tests check the result
 * logged for each processor, the restart of a stopped processor, and the exit on a missing or
 * broken config.
 */
package com.britetor.apptoolkit.watchdog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.britetor.apptoolkit.HostFixture;
import com.eibus.soap.HostServices;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The watchdog run as its users run it: its own JVM, in a folder holding config.xml. */
class WatchDogTest {
	/**
	 * A processor DN in the fixture organization, whose stopped state HostServices reports.
	 */
	private static final String PROCESSOR = "cn=UM Processor,cn=soap nodes," + HostFixture.ORG;
	private static final String MODULE_NS = "http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.businesslog";
	private static final String REPORT_NS = "http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit.webreport";

	/**
	 * stderr is merged into stdout, so the config messages and the round results are read from one
	 * stream.
	 */
	private static Process start(Path dir) throws Exception {
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				WatchDog.class.getName()).directory(dir.toFile()).redirectErrorStream(true).start();
	}

	/** Reads the watchdog's output until the given number of lines hold the text; the process is ended then. */
	private static String waitFor(Process p, String text, int times) throws Exception {
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				out.append(line).append('\n');
				// times counts down only on matching lines, so times 2 stops after the second
				// match; if the stream ends first, the loop returns everything read so far.
				if (line.contains(text) && --times == 0) {
					break;
				}
			}
		} finally {
			// Destroying the process in finally ends the watchdog even when reading fails, since
			// the tests never wait for it to exit.
			p.destroy();
		}
		return out.toString();
	}

	/** Writes a config.xml for the test host's gateway with one organization holding the SoapNodes. */
	private static void writeConfig(Path dir, int checkInterval, String soapNodes) throws Exception {
		// The hostURL uses the fixture's gateway port, and the single organization holds every
		// SoapNode given.
		Files.write(dir.resolve("config.xml"), ("<config><checkInterval>" + checkInterval + "</checkInterval>"
				+ "<hostURL>http://localhost:" + HostFixture.host().getGatewayPort() + "/cordys</hostURL>"
				+ "<userName>admin</userName><userPassword>admin</userPassword><monitorDN>cn=monitor</monitorDN>"
				+ "<systemOrganizationDN>" + HostFixture.ORG + "</systemOrganizationDN><organization><organizationDN>" + HostFixture.ORG
				+ "</organizationDN>" + soapNodes + "</organization></config>").getBytes());
	}

	@Test
	void aRoundRestartsTheProcessorThatFaults(@TempDir Path dir) throws Exception {
		// Stopping the processor through the monitor service makes its check fail, which the round
		// must report and then repair with a restart.
		HostFixture.post("<Stop xmlns=\"http://schemas.cordys.com/1.0/monitor\">" + PROCESSOR + "</Stop>");
		assertTrue(HostServices.isStopped(PROCESSOR));
		// Both SoapNodes send this request for a module named none; cn=other, which has no
		// expected response, reports Working Normal, while the stopped processor reports SOAP
		// Error.
		String request = "<request><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
				+ "<GetXtModuleObject xmlns=\"" + MODULE_NS + "\"><MODULE_ID>none</MODULE_ID></GetXtModuleObject></SOAP:Body></SOAP:Envelope></request>";
		writeConfig(dir, 600000, "<SoapNode>" + request + "<processors><processor>cn=other</processor></processors></SoapNode>"
				+ "<SoapNode>" + request + "<timeout>5000</timeout><processors><processor>" + PROCESSOR + "</processor></processors></SoapNode>");

		// Reading stops at the first restart line, so out covers the whole first round.
		String out = waitFor(start(dir), "is successfully restarted", 1);

		assertTrue(out.contains("Processor:'cn=other' checked result: Working Normal"), out);
		assertTrue(out.contains("Processor:'" + PROCESSOR + "' checked result: SOAP Error"), out);
		assertTrue(out.contains("Processor:'" + PROCESSOR + "' is successfully restarted"), out);
		assertFalse(HostServices.isStopped(PROCESSOR));
	}

	@Test
	void eachRoundComparesTheResponseWithTheExpectedOne(@TempDir Path dir) throws Exception {
		String request = "<request><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
				+ "<List xmlns=\"" + HostServices.MONITOR + "\"/></SOAP:Body></SOAP:Envelope></request>";
		// %s becomes the expected status: cn=same expects Started and cn=other expects Stopped, so
		// only cn=same matches the List response.
		String expect = "<expectResponse><ListResponse xmlns=\"" + HostServices.MONITOR + "\"><soapprocessor><dn>" + PROCESSOR
				+ "</dn><status>%s</status></soapprocessor></ListResponse></expectResponse>";
		// The expected ResetEngine response holds reset true; cn=empty is still reported as
		// Incorrect Response, so the actual response differs from it.
		String reset = "<request><SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body><ResetEngine xmlns=\""
				+ REPORT_NS + "\"/></SOAP:Body></SOAP:Envelope></request><expectResponse><ResetEngineResponse xmlns=\"" + REPORT_NS
				+ "\"><reset>true</reset></ResetEngineResponse></expectResponse>";
		writeConfig(dir, 10, "<SoapNode>" + reset + "<processors><processor>cn=empty</processor></processors></SoapNode>"
				+ "<SoapNode>" + request + String.format(expect, "Started") + "<processors><processor>cn=same</processor></processors></SoapNode>"
				+ "<SoapNode>" + request + String.format(expect, "Stopped") + "<processors><processor>cn=other</processor></processors></SoapNode>");

		// cn=other is checked last in each round, so its second result line ends the second round
		// and every processor has been checked twice.
		String out = waitFor(start(dir), "Processor:'cn=other' checked result", 2);

		// split with limit -1 keeps trailing empty parts, so the number of parts minus one is the
		// number of times the text occurs.
		assertEquals(2, out.split("Processor:'cn=same' checked result: Working Normal", -1).length - 1, out);
		assertEquals(2, out.split("Processor:'cn=other' checked result: Incorrect Response", -1).length - 1, out);
		assertEquals(2, out.split("Processor:'cn=empty' checked result: Incorrect Response", -1).length - 1, out);
	}

	@Test
	void aMissingOrBrokenConfigEndsIt(@TempDir Path dir) throws Exception {
		Process missing = start(dir);
		assertTrue(new String(missing.getInputStream().readAllBytes()).contains("Can not find config.xml, please check it"));
		// Exit status 255 is expected both when the file is missing and when it is malformed.
		assertEquals(255, missing.waitFor());

		Files.write(dir.resolve("config.xml"), "<config><broken></config>".getBytes());
		Process broken = start(dir);
		assertTrue(new String(broken.getInputStream().readAllBytes()).contains("config.xml is invalid"));
		assertEquals(255, broken.waitFor());
	}
}
