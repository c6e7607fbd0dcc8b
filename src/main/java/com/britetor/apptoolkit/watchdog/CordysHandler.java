/*
 * Probes processors by sending a stored request through one authenticated HTTP client and checking
 * the reply, and restarts a processor through a monitor. checkProcessor points the shared client
 * at the processor, timeout and organization it needs, sends a clone of the configured request,
 * and maps the outcome to one of the int status codes below. restartProcessor issues Stop, then
 * Start, for the same processor. Because the target settings live on the shared client, each
 * method sets them before sending.
 */
package com.britetor.apptoolkit.watchdog;

import com.britetor.apptoolkit.util.http.CordysException;
import com.britetor.apptoolkit.util.http.HTTPClient;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

public class CordysHandler {
	
	/**
	 * Created and authenticated once in the constructor and reused for every check and restart.
	 */
	HTTPClient httpClient = null;
	/**
	 * Passed as the monitor to every Stop and Start call in restartProcessor.
	 */
	private String monitorDN = null;

	/**
	 * Any failure while building or authenticating the client, including runtime exceptions,
	 * becomes a WatchDogException carrying only the message text, which WatchDog.run matches on to
	 * choose its log line.
	 */
	public CordysHandler(String hostURL, String userName, String userPassword, String monitorDN, String systemOrganizationDN) throws WatchDogException {
	    try {
		    this.monitorDN = monitorDN;
			httpClient = new HTTPClient(hostURL, userName, userPassword, systemOrganizationDN, 30000);
			// authenticate before use
			httpClient.authenticated();
		} catch (Exception e) {
			throw new WatchDogException(e.getMessage());
		}
	}

	/**
	 * Status codes returned by checkProcessor; WatchDog.run restarts the processor only on
	 * TIME_OUT and SOAP_ERROR.
	 */
	public final static int HTTP_ERROR = 0;	
	public final static int TIME_OUT = 2;
    public final static int SOAP_ERROR = 3;
    public final static int RESPONSE_INCORRECT = 4;
    public final static int NORMAL = 5;
	
	/**
	 * iRequest is the configured request element, and its first child is the message actually
	 * sent; an iExpectedResponse of 0 or less makes any reply that arrives count as NORMAL.
	 */
	public int checkProcessor(String processorDN, String organizationDN, int iRequest, int iExpectedResponse, int iTimeout)
	{
		httpClient.setTargetProcessor(processorDN);
		httpClient.setTimeout(iTimeout);
		httpClient.setOrganization(organizationDN);
		boolean result = false;
		int clonedRequest = 0, iResponse = 0;
		try {
			
			// Sending a clone keeps the configured request intact, because the finally block
			// deletes both the clone and the response and the next round reuses iRequest.
			clonedRequest = Node.clone(Node.getFirstChild(iRequest), true);
			LogHandler.debug("request:\n" + Node.writeToString(clonedRequest, true));
			iResponse = httpClient.sendRequest(clonedRequest, organizationDN);
			result = compareResult(iResponse, iExpectedResponse);
			if (!result) {
				LogHandler.debug("Processor:'" + processorDN + "' checked result: Incorrect Response");
				return RESPONSE_INCORRECT;
			} else {
				LogHandler.debug("Processor:'" + processorDN + "' checked result: Working Normal");
				return NORMAL;
			}
		} catch (CordysException e) {
			LogHandler.error("Processor:'" + processorDN + "' checked result: HTTP Error", e);
			return HTTP_ERROR;
		} catch (SOAPFault e) {
			LogHandler.error("Processor:'" + processorDN + "' checked result: SOAP Error", e);
			return SOAP_ERROR;
		} finally {
			// Both handles start at 0, so only nodes that were actually created get deleted, even
			// when an exception leaves the try early.
			if (clonedRequest > 0) {
				Node.delete(clonedRequest);
			}
			if (iResponse > 0) {
				Node.delete(iResponse);
			}
		}
	}
	
	public void restartProcessor(String processorDN, String organization) {
		httpClient.setOrganization(organization);
		try {
			httpClient.operationProcessor("Stop", monitorDN, processorDN);
			httpClient.operationProcessor("Start", monitorDN, processorDN);
			LogHandler.info("Processor:'" + processorDN + "' is successfully restarted");
		} catch (CordysException e) {
			LogHandler.info("Restarted Processor:'" + processorDN + "' failed", e);
		} catch (SOAPFault e) {
			LogHandler.info("Restarted Processor:'" + processorDN + "' failed", e);
		}
	}

	/**
	 * Narrows the response to the first child of its SOAP:Body, then compares that against the
	 * expected tree.
	 */
	private static boolean compareResult(int response, int expectedResponse) {
		response = Node.getFirstChild(Find
				.firstMatch(response, "?<SOAP:Body>"));
		LogHandler.debug("response:\n" + Node.writeToString(response, true));
		LogHandler.debug("expected response:\n" + Node.writeToString(expectedResponse, true));
		// With no expected response configured, any reply passes, but the response is still logged
		// first.
		if (expectedResponse <= 0)
			return true;
		// The compare deletes what it matches, so it runs on a clone and the expected response
		// stays intact for the next round.
		int clonedExpected = Node.clone(expectedResponse, true);
		try {
			return XMLCompareExact.compareDocs(response, clonedExpected);
		} finally {
			Node.delete(clonedExpected);
		}
	}
}
