/*
 * A log4j ObjectRenderer that replaces "]]>" in LogMessage text with "]]&gt;", turning "a]]>b"
 * into "a]]&gt;b", and renders any other object with toString.
 */
package com.britetor.apptoolkit.logging;

import org.apache.log4j.or.ObjectRenderer;

public class LogMessageRenderer implements ObjectRenderer {
	public String doRender(Object msgObject) {
		if (msgObject instanceof LogMessage)
			return renderLogMessage(((LogMessage) msgObject)
					.getFormattedMessage());
		return msgObject.toString();
	}

	private String renderLogMessage(String message) {
		String logMessage = message;
		// Rewrites the CDATA terminator "]]>" as "]]&gt;" in the message text.
		if (logMessage.indexOf("]]>") >= 0)
			logMessage = logMessage.replaceAll("]]>", "]]&gt;");
		return logMessage;
	}
}
