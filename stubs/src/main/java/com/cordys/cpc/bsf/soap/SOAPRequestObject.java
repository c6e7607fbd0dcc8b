/*
 * Stand-in for the WS-AppServer's SOAP client: builds one SOAP method with its parameters and
 * sends it over the bus; execute gives the response method element.
 */
package com.cordys.cpc.bsf.soap;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.exception.BsfRuntimeException;
import com.eibus.connector.nom.Connector;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

public class SOAPRequestObject {
    public static boolean traceRequest;
    public static boolean traceResponse;
    private final String organization;
    private String user;
    private final int method;

    public SOAPRequestObject(String namespace, String methodName, String[] names, Object[] values) {
        this(null, namespace, methodName, names, values);
    }

    public SOAPRequestObject(String organization, String namespace, String methodName, String[] names, Object[] values) {
        this.organization = organization;
        method = Connector.getInstance("SOAPRequestObject").createSOAPMethod(namespace, methodName);
        for (int i = 0; i < names.length; i++) {
            Node.createTextElement(names[i], values[i] == null ? null : values[i].toString(), method);
        }
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void addParameterAsXml(int node) {
        Node.duplicateAndAppendToChildren(node, node, method);
    }

    public int execute() {
        int envelope = Node.getRoot(method);
        try {
            if (traceRequest) {
                System.out.println(Node.writeToString(envelope, true));
            }
            int response = Connector.getInstance("SOAPRequestObject").sendAndWait(envelope,
                    user == null ? BSF.getUser() : user, organization == null ? BSF.getOrganization() : organization);
            if (traceResponse) {
                System.out.println(Node.writeToString(response, true));
            }
            int block = Find.firstMatch(response, "<SOAP:Envelope><SOAP:Body><>");
            if ("SOAP:Fault".equals(Node.getName(block))) {
                throw new BsfRuntimeException(Find.firstDataWithDefault(block, "?<faultstring>", ""));
            }
            return block;
        } finally {
            Node.delete(envelope);
        }
    }
}
