package com.britetor.apptoolkit.util;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.soap.SOAPRequestObject;
import com.eibus.xml.nom.Node;

import java.util.ArrayList;

/**
 * Builds and sends an ExecuteProcess SOAP request to the BPM engine, returning the response handle
 * from execute.
 */
public class CallBPMUtil {

	private static final String SOAP_METHOD_EXECUTE_PROCESS = "ExecuteProcess";
	private static final String BPM_ENGINE_NAMESPACE = "http://schemas.cordys.com/bpm/execution/1.0";
	
	public static enum ProcessType {DEFINITION, INSTANCE};
	public static enum ModelSpace {ORGANIZATION, ISV};
	public static enum MonitorSwitch {ON, OFF};
	public static enum ProcessPriority { LOW, BELOW_NORMAL, NORMAL, ABOVE_NORMAL, HIGH };
	
	/**
	 * execute process definition
	 * @param type   Process type
	 * @param receiver  Process name
	 * @param source Source application name
	 * @param modelSpace  Determine whether process definitions are retrieved from organization model (tenant model)
	 * @param monitor  Switch for monitoring switch
	 * @param priority  Priority of the process
	 * @param message  Parameter node of the process definition
	 * @param logRequest  Switch for SOAP request log
	 * @param logResponse  Switch for SOAP response log
	 */
	public static int executeProcess(ProcessType type, 
			                           String receiver, 
			                           String source,
			                           ModelSpace modelSpace, 
			                           MonitorSwitch monitor, 
			                           ProcessPriority priority,
			                           int message, 
			                           boolean logRequest, 
			                           boolean logResponse){
		
		// List to store the params names and param values
		ArrayList<String> paramNameList = new ArrayList<String>();
		ArrayList<String> paramValueList = new ArrayList<String>();
		
		// Check arguments
		if (type == null)
			throw new IllegalArgumentException("Argument 'type' is mandatory. Should be one of ProcessType.DEFINITION or ProcessType.INSTANCE");
		// Whitespace-only strings are rejected like null. modelSpace, monitor and priority are
		// optional and are left out of the request when null.
		if (!isNotEmpty(receiver))
			throw new IllegalArgumentException("Argument 'receiver' is mandatory. Usage: /Business Process Models/SendMail_vcmdemo10.bpm");
		if (!isNotEmpty(source))
			throw new IllegalArgumentException("Argument 'source' is mandatory. This could be the name of source application that triggered this flow. Used for monitoring.");

		// Format arguments
		paramNameList.add("type");
		// The name and value lists are paired by index and become parallel arrays for
		// SOAPRequestObject. Every add to one list must be matched by an add to the other.
		paramValueList.add(type == ProcessType.DEFINITION ? "definition" : "instance");
		paramNameList.add("receiver");
		paramValueList.add(receiver);
		paramNameList.add("source");
		paramValueList.add(source);
		if (modelSpace != null) {
			paramNameList.add("modelSpace");
			// ORGANIZATION is sent as "Organization", while ISV is sent as its enum name "ISV".
			// monitor is sent as "ON" or "OFF".
			paramValueList.add(modelSpace == ModelSpace.ORGANIZATION ? "Organization" : String.valueOf(modelSpace));
		}
		if (monitor != null) {
			paramNameList.add("monitor");
			paramValueList.add(String.valueOf(monitor));
		}
		if (priority != null) {
			paramNameList.add("priority");
			String strPriority = null;
			// LOW through HIGH map to "1" through "5". The default branch gives "3", the same as
			// NORMAL.
			switch (priority) {
				case LOW:
					strPriority = "1";
					break;
				case BELOW_NORMAL:
					strPriority = "2";
					break;
				case NORMAL:
					strPriority = "3";
					break;
				case ABOVE_NORMAL:
					strPriority = "4";
					break;
				case HIGH:
					strPriority = "5";
					break;
				default:
					strPriority = "3";
			}
			paramValueList.add(strPriority);
		}
		
		// Convert ArrayList to array
		String[] paramNames = new String[paramNameList.size()];
		for (int i=0; i<paramNameList.size(); i++) {
			paramNames[i] = paramNameList.get(i);
		}
		Object[] paramValues = paramValueList.toArray();
		
		// Initialize the Soap request object
		SOAPRequestObject sro = new SOAPRequestObject(BPM_ENGINE_NAMESPACE, 
				                                      SOAP_METHOD_EXECUTE_PROCESS,
				                                      paramNames, paramValues);
		// Add message as a parameter
		int messageNode = BSF.getXMLDocument().createElement("message");
		// A zero handle means no content, and an empty message element is still sent. Once
		// appended, message hangs under messageNode, so the Node.delete below also deletes it.
		if (message != 0) {
			Node.appendToChildren(message, messageNode);
		}
		sro.addParameterAsXml(messageNode);
		
		// Enable log
		SOAPRequestObject.traceRequest = logRequest;
		SOAPRequestObject.traceResponse = logResponse;
		
		// Execute; the message is deleted even when that fails
		int result;
		try {
			result = sro.execute();
		} finally {
			Node.delete(messageNode);
		}
		
		// Clean up
		paramNameList.removeAll(paramNameList);
		paramValueList.removeAll(paramValueList);
		paramNameList = null;
		paramValueList = null;
		paramNames = null;
		paramValues = null;
		
		return result;
	}
	
	
	/**
	 * Check whether a passed in string is not empty, which means not null and has content
	 * other than whitespace.
	 */
	private static boolean isNotEmpty(String param) {
		if (param == null || param.trim().length() == 0) {
			return false;
		} else {
			return true;
		}
	}
}
