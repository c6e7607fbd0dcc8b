/*
 * Stand-in for the host's SOAP client: builds SOAP envelopes and sends them over the in-process
 * bus. The sender's user and organization travel as attributes of SOAP:Header.
 */
package com.eibus.connector.nom;

import com.cordys.cpc.bsf.busobject.BSF;
import com.eibus.directory.soap.DirectoryException;
import com.eibus.exception.ExceptionGroup;
import com.eibus.exception.TimeoutException;
import com.eibus.soap.Bus;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.HashMap;
import java.util.Map;

public class Connector {
    public static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final Map<String, Connector> CONNECTORS = new HashMap<String, Connector>();
    private final Document document = new Document();
    private final Middleware middleware = new Middleware();
    private boolean open;

    public static synchronized Connector getInstance(String name) {
        Connector c = CONNECTORS.get(name);
        if (c == null) {
            c = new Connector();
            CONNECTORS.put(name, c);
        }
        return c;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * In this stub, open only sets a flag and never throws, unlike the host's Connector, which
     * connects to the bus here and can fail with ExceptionGroup or DirectoryException.
     */
    public void open() throws ExceptionGroup, DirectoryException {
        open = true;
    }

    public Document getDocument() {
        return document;
    }

    public Middleware getMiddleware() {
        return middleware;
    }

    /** A new envelope holding an empty method element; the method element is returned. */
    public int createSOAPMethod(String namespace, String method) {
        int envelope = document.createElement("SOAP:Envelope");
        Node.setAttribute(envelope, "xmlns:SOAP", SOAP_NS);
        document.createElement("SOAP:Header", envelope);
        int m = document.createElement(method, document.createElement("SOAP:Body", envelope));
        Node.setAttribute(m, "xmlns", namespace);
        return m;
    }

    public int createSOAPMethod(String user, String organization, String namespace, String method) {
        int m = createSOAPMethod(namespace, method);
        int header = Node.getFirstChild(Node.getRoot(m));
        Node.setAttribute(header, "user", user);
        Node.setAttribute(header, "organization", organization);
        return m;
    }

    public void send(int envelope) throws TimeoutException {
        Node.delete(sendAndWait(envelope));
    }

    public int sendAndWait(int envelope) throws TimeoutException {
        int header = Find.firstMatch(envelope, "fChild<SOAP:Header>");
        return sendAndWait(envelope, Node.getAttribute(header, "user", BSF.getUser()),
                Node.getAttribute(header, "organization", BSF.getOrganization()));
    }

    /** Sends the envelope as user in organization; the response envelope is returned. */
    public int sendAndWait(int envelope, String user, String organization) {
        return Bus.dispatch(envelope, user, organization, null);
    }
}
