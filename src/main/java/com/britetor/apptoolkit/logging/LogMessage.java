/*
 * Holds one message text, built from a string or from an XML node written to a string, and returns
 * it unchanged from both getters.
 */
package com.britetor.apptoolkit.logging;

import com.eibus.xml.nom.Node;

class LogMessage {
	private final String m_message;

	public LogMessage(int messageNode) {
		this(Node.writeToString(messageNode, true));
	}

	public LogMessage(String message) {
		m_message = message;
	}

	public String getFormattedMessage() {
		return m_message;
	}

	public String toString() {
		return m_message;
	}

}
