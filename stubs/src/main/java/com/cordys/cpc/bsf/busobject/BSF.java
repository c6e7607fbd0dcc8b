/*
 * Stand-in for the WS-AppServer's request context: the user and organization of the request
 * being served (outside a request, the settings bsf.user and bsf.organization), the shared XML
 * document and the BSF connector.
 */
package com.cordys.cpc.bsf.busobject;

import com.cordys.cpc.bsf.connector.BsfConnector;
import com.eibus.soap.Processor;
import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Document;

public class BSF {
    private static final Document DOCUMENT = new Document();
    private static final ThreadLocal<String[]> REQUEST = new ThreadLocal<String[]>();
    private static final BsfConnector CONNECTOR = new BsfConnector(Processor.getInstance());

    /** Runs body as a request of user in organization. */
    public static <T> T runAs(String user, String organization, java.util.concurrent.Callable<T> body) throws Exception {
        String[] before = REQUEST.get();
        REQUEST.set(new String[] { user, organization });
        try {
            return body.call();
        } finally {
            REQUEST.set(before);
        }
    }

    public static String getUser() {
        String[] request = REQUEST.get();
        return request != null && request[0] != null ? request[0]
                : EIBProperties.getProperty("bsf.user", "cn=SYSTEM,cn=organizational users,o=system");
    }

    public static String getOrganization() {
        String[] request = REQUEST.get();
        return request != null && request[1] != null ? request[1]
                : EIBProperties.getProperty("bsf.organization", "o=system");
    }

    public static Document getXMLDocument() {
        return DOCUMENT;
    }

    public static Document _getXMLDocument() {
        return DOCUMENT;
    }

    public static BsfConnector getConnector() {
        return CONNECTOR;
    }

    public static void abortTransaction() {
        Database.endTransaction(false);
    }
}
