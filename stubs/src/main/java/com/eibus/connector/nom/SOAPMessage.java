/* Stand-in for the host's SOAP client: message headers. */
package com.eibus.connector.nom;

import com.eibus.xml.nom.Node;

public class SOAPMessage {
    public static void setMessageId(int header, String messageId) {
        Node.setAttribute(header, "messageId", messageId);
    }
}
