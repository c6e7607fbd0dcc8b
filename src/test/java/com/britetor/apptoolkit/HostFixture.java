/*
 * Shares one running host across all test classes and turns method elements into real HTTP calls.
 * host() starts it lazily under a lock; the other methods call host() through url(), so any of
 * them can be used first. post() wraps the methods in a SOAP envelope, sends them with basic
 * authentication and parses the reply into one shared document; call() and the test classes build
 * on post(), and fault() reads a fault's text back.
 */
package com.britetor.apptoolkit;

import com.eibus.soap.Host;
import com.eibus.web.soap.Gateway;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

/**
 * Starts the host once for all tests, on free ports, and posts SOAP requests to its gateway as a
 * client does.
 */
public final class HostFixture {
	public static final String ORG = "o=system,cn=cordys,o=example";
	public static final String USER = "cn=admin,cn=organizational users," + ORG;
	private static Host host;
	private static final Document DOC = new Document();

	private HostFixture() {
	}

	public static synchronized Host host() throws Exception {
		if (host == null) {
			// Binding port 0 takes a free port, which is released when the socket closes and then
			// handed to the host's LDAP processor through the property.
			try (ServerSocket s = new ServerSocket(0)) {
				System.setProperty("bus.ldap.processor.port", String.valueOf(s.getLocalPort()));
			}
			// Port 0 lets the gateway choose its own port; url() asks the host for the port it
			// got.
			System.setProperty("gateway.port", "0");
			host = Host.start();
		}
		return host;
	}

	public static String url(String query) throws Exception {
		return "http://localhost:" + host().getGatewayPort() + Gateway.PATH + "?organization=" + ORG + query;
	}

	/** Posts the methods in a SOAP envelope; returns the response's first body element. */
	public static int post(String methods) throws Exception {
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url("")))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes()))
				.POST(HttpRequest.BodyPublishers.ofString("<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP:Body>"
						+ methods + "</SOAP:Body></SOAP:Envelope>"))
				.build(), HttpResponse.BodyHandlers.ofString());
		// The empty last step matches the first element of any name under SOAP:Body, so a fault
		// comes back as the SOAP:Fault element itself.
		return Find.firstMatch(DOC.parseString(r.body()), "<SOAP:Envelope><SOAP:Body><>");
	}

	/** Posts one method of a Ws-AppServer package. */
	public static int call(String pkg, String method, String params) throws Exception {
		return post("<" + method + " xmlns=\"http://schemas.cordys.com/Ws-AppServer/com.britetor.apptoolkit." + pkg + "\">"
				+ params + "</" + method + ">");
	}

	/**
	 * Gives null for any response that is not a SOAP:Fault, so assertNull(fault(...)) checks that
	 * a call succeeded; a fault without faultstring gives the empty string.
	 */
	public static String fault(int response) {
		return "SOAP:Fault".equals(Node.getName(response)) ? Node.getDataElement(response, "faultstring", "") : null;
	}
}
