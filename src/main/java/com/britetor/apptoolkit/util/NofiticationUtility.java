package com.britetor.apptoolkit.util;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.exception.BsfRuntimeException;
import com.eibus.connector.nom.Connector;
import com.eibus.connector.nom.SOAPMessage;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.Date;

/**
 * This class provides methods to send notification to Cordys Inbox.
 */
public class NofiticationUtility {
	/**
	 * Template for the inbox message body; Header and Task under info are filled in on each call.
	 */
	private static final String MESSAGE_DATA = "<MESSAGE_DATA><Application><url>/receiveMessage.caf</url>"
			+ "<id>Info Auditor</id><caption>Message from PMMC</caption>"
			+ "<description>Message from PMMC</description><frame>main</frame><data><message_data><info><Header/>"
			+ "<Task/></info></message_data><message_metadata/></data></Application></MESSAGE_DATA>";

	private NofiticationUtility() {

	}

	/**
	 * This method will sent notificator message to the user Cordys Inbox.
	 * 
	 * @param strSubject
	 * @param strDetailedMsg
	 * @param userDN user DN of the receiver; the current user if null or empty
	 */
	public static void sendNotificationInfoMsg(final String strSubject, final String strDetailedMsg, String userDN) {

		Connector oConnector = BSF.getConnector().getProcessor().getConnector();
		// Organization DN
		String strOrgDN = BSF.getOrganization();
		// Users DN for which message need to send
		String strUserDN;
		// An empty string is treated like null and falls back to the current user.
		if (userDN != null && !userDN.equals(""))
			strUserDN = userDN;
		else
			strUserDN = BSF.getUser();
		// Elements are created in the connector's own document, since this connector builds and
		// sends the request.
		Document doc = oConnector.getDocument();
		try {
			int iRequest = oConnector.createSOAPMethod("http://schemas.cordys.com/1.0/notification", "DeliverMessage");
			doc.createTextElement("SOURCE", "PMMC Audit Module", iRequest);
			doc.createTextElement("MESSAGE_TYPE", "INFO", iRequest);
			doc.createTextElement("SENDER", strOrgDN, iRequest);
			doc.createTextElement("SUBJECT", strSubject, iRequest);
			doc.createTextElement("TARGET", "CPCINBOX", iRequest);

			int iReceiverNode = doc.createElement("RECIEVERS", iRequest);
			doc.createTextElement("PARTICIPANT_DN", strUserDN, iReceiverNode);

			int iMessageData = doc.parseString(MESSAGE_DATA);
			// "?<info>" finds the first info element at any depth in the parsed template.
			int iInfo = Find.firstMatch(iMessageData, "?<info>");
			Node.setDataElement(iInfo, "Header", strSubject);
			Node.setDataElement(iInfo, "Task", strDetailedMsg);
			Node.appendToChildren(iMessageData, iRequest);

			// The method node sits inside Body, so two getParent calls reach the Envelope. Its
			// first child is the Header that receives the message ID.
			int iEnvelope = Node.getParent(Node.getParent(iRequest));
			// Make sure that each notification we send has different messageID
			SOAPMessage.setMessageId(Node.getFirstChild(iEnvelope), new Date().getTime() + "");

			oConnector.send(iEnvelope);

		} catch (Exception ex) {
			System.out.println(ex);
			ex.printStackTrace();
			// Every failure is printed, then rethrown as an unchecked BsfRuntimeException.
			throw new BsfRuntimeException(ex);
		}
	}

	public static void sendNotificationInfoMsg(final String strSubject, final String strDetailedMsg) {
		sendNotificationInfoMsg(strSubject, strDetailedMsg, null);
	}

}
