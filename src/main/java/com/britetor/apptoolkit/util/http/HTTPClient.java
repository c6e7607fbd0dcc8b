package com.britetor.apptoolkit.util.http;

import com.britetor.apptoolkit.util.GUIDUtil;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.eibus.xml.nom.XMLException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthPolicy;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class HTTPClient {

    private static Document doc = new Document();

    private static final String DEFAULT_BASEURL = "/cordys/";

    private static String DEFAULT_GATEWAY = "com.eibus.web.soap.Gateway.wcp";

    private static final int DEFAULT_TIMEOUT = 30000; // 30 secs

    private static final int INTERNET_DEFAULT_HTTP_PORT = 80;

    private static final int INTERNET_DEFAULT_HTTPS_PORT = 443;

    private String organization = null;

    private String username = null;

    private String password = null;

    private int port = 0;

    private String host = null;

    private int timeout = 0;

    private String protocol = null;

    private String baseurl = null;

    private String urlParameterValue = null;

    private HttpClient client;

    private String sessionID = null;

    private boolean ssoAuthenticated;

    private int assertionNode;

    private int signatureNode;

    private String processorDN;

    private static final String SAMPLE_POST_REQUEST = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<SOAP:Header></SOAP:Header><SOAP:Body>"
            + "<List xmlns=\"http://schemas.cordys.com/1.0/monitor\"/>"
            + "</SOAP:Body></SOAP:Envelope>";

    private static final String SINGLE_SIGN_ON_REQUEST = "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            + "<SOAP:Header>"
            + "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
            + "<wsse:UsernameToken xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
            + "<wsse:Username></wsse:Username>"
            + "<wsse:Password></wsse:Password>" + "</wsse:UsernameToken>"
            + "</wsse:Security>"
            + "</SOAP:Header>"
            + "<SOAP:Body>"
            + "<samlp:Request xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\" MajorVersion=\"1\" MinorVersion=\"1\">"
            + "<samlp:AuthenticationQuery>"
            + "<saml:Subject xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\">"
            + "<saml:NameIdentifier Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified\"></saml:NameIdentifier>"
            + "</saml:Subject>" + "</samlp:AuthenticationQuery>"
            + "</samlp:Request>" + "</SOAP:Body>" + "</SOAP:Envelope>";

    public HTTPClient(String host, String username, String password,
            String organization, int timeout) {
        // Must run first: the credential scope below uses the host and port parsed here.
        setHost(host);
        this.username = username;
        this.password = password;
        this.organization = organization;
        // Zero selects DEFAULT_TIMEOUT; the value is passed as the timeout URL parameter without
        // conversion.
        this.timeout = timeout == 0 ? DEFAULT_TIMEOUT : timeout;
        client = new HttpClient();
        // plain/text XML should be set as the header for POST method.
        client.getParams().setParameter("Content-Type",
                "text/xml; charset=utf-8");
        // normal authentication
        client.getState().setCredentials(
                new AuthScope(getHost(), getPort(), null),
                new UsernamePasswordCredentials(this.username, this.password));

        // The order gives the preference among authentication schemes: Basic, then NTLM, then
        // Digest.
        List<String> authPrefs = new ArrayList<String>(3);
        authPrefs.add(AuthPolicy.BASIC);
        authPrefs.add(AuthPolicy.NTLM);
        authPrefs.add(AuthPolicy.DIGEST);
        client.getParams().setParameter(AuthPolicy.AUTH_SCHEME_PRIORITY,
                authPrefs);
    }

    public void setTargetProcessor(String processorDN) {
        this.processorDN = processorDN;
    }

    public void setTimeout(int timeout) {
        // Unlike the constructor, zero is stored as is.
        this.timeout = timeout;
    }

    public void setOrganization(String organizationDN) {
        this.organization = organizationDN;
    }

    /**
     * Start or Stop a Process in Cordys Monitor.
     * 
     * @param operation
     *            : Start,Stop respectively
     * @param monitorDN
     *            : DN of the monitor that receives the request
     * @param processorDN
     *            : A unique process ID in specific organisation.
     * @throws CordysException
     * @throws SOAPFault
     */
    public void operationProcessor(String operation, String monitorDN,
            String processorDN) throws CordysException, SOAPFault {
        int iMethod = 0;
        try {
            // Replaces the target processor with the monitor DN, so this and all later requests
            // carry receiver=monitorDN until it is set again.
            setTargetProcessor(monitorDN);
            StringBuffer urlString = new StringBuffer(getURL());
            // The organization appears twice in the URL: as organization from getURL and as
            // organizationalcontext here.
            urlString.append("&organizationalcontext=");
            // Only spaces are encoded; the organization must be non-null.
            String organizationalcontext = this.organization.replaceAll(" ",
                    "%20");
            urlString.append(organizationalcontext);
            // Create a method instance.
            PostMethod httpPost = new PostMethod(urlString.toString());
            iMethod = createSoapMethod("http://schemas.cordys.com/1.0/monitor",
                    operation);
            // Finds the operation element at any depth; the processor DN becomes its text.
            int iSOAPBody = Find.firstMatch(iMethod, "?<" + operation + ">");
            Node.setDataElement(iSOAPBody, "", processorDN);
            iMethod = addAuthentication(iMethod);
            httpPost.setRequestEntity(new StringRequestEntity(Node
                    .writeToString(iMethod, false), "text/xml", "UTF-8"));
            executeRequest(httpPost);
        } catch (SOAPFault e) {
            // SOAP faults pass through unchanged; other failures keep only their message.
            throw e;
        } catch (Exception e) {
            throw new CordysException(e.getMessage());
        } finally {
            Node.delete(iMethod);
        }
    }

    /**
     * Validates the user by receiving authentication assertion document from
     * web gateway.
     * 
     * @throws CordysException
     * @throws SOAPFault
     */
    public void authenticated() throws CordysException, SOAPFault {
        try {
            // a call just to check is the user authenticated to access the
            // webgateway.
            executeRequest(getPostMethod(SAMPLE_POST_REQUEST));
            // A plain probe request succeeded, so no SAML header is needed.
            ssoAuthenticated = false;
        } catch (CordysException e) {
            throw new CordysException("Authenticated failed:" + e.getMessage());
        } catch (SOAPFault e) {
            // if harcoded message says anonymous access denied, we need to
            // perform single sign
            if (e.getFaultString().startsWith(
                    "Anonymous access is denied for the method")) {
                getSingleSignOnIdentity();
            } else {
                throw e;
            }
        }
    }

    /**
     * Calls the SSO service method using user/username and retrieves SOAP
     * header and signature node.
     * 
     * @throws CordysException
     */
    private void getSingleSignOnIdentity() throws CordysException {
        int iRequest = 0;
        int iResponse = 0;
        try {
            // construct the SAML signon request message with credential and
            // user details.
            iRequest = doc.parseString(SINGLE_SIGN_ON_REQUEST);
            int usernameTokenNode = Find.firstMatch(iRequest,
                    "?<wsse:UsernameToken>");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            int samlRequestNode = Find.firstMatch(iRequest, "?<samlp:Request>");
            // Only the date is sent, in yyyy-MM-dd form.
            Node.setAttribute(samlRequestNode, "IssueInstant", df.format(new Date()));
            Node.setAttribute(samlRequestNode, "RequestID", GUIDUtil.getGUIDString());
            Node.setDataElement(usernameTokenNode, "wsse:Username", username);
            Node.setDataElement(usernameTokenNode, "wsse:Password", password);
            int subjectNode = Find.firstMatch(iRequest, "?<saml:Subject>");
            Node.setDataElement(subjectNode, "saml:NameIdentifier", username);

            // send the request to webgateway for single sign on.
            iResponse = sendRequest(iRequest);
            int xmlSavedAssertions = Find.firstMatch(iResponse,
                    "?<samlp:Response>");
            // Find assertion node and append it to HTTP POST requests
            if (xmlSavedAssertions > 0) {
                ssoAuthenticated = true;
                // Get the first Assertion node present under the response
                assertionNode = Find.firstMatch(xmlSavedAssertions,
                        "?<saml:Assertion>");
                // Unlinked so both nodes survive deleting the response in the finally block below.
                assertionNode = Node.unlink(assertionNode);
                // now take out signature node along...
                signatureNode = Find.firstMatch(xmlSavedAssertions,
                        "?<Signature>");
                // Node.unlink will detach this from the doc to be used by
                // future envelops...
                signatureNode = Node.unlink(signatureNode);
            } else {
                throw new Exception("Invalid user and password");
            }
        } catch (Exception e) {
            throw new CordysException("SSO Authenticated failed："
                    + e.getLocalizedMessage());
        } finally {
            Node.delete(iRequest);
            Node.delete(iResponse);
        }
    }

    /**
     * Sends the given request message and the HTTP connection to the fixed host
     * and port. Host and port is provided in HTTPClient constructor.
     * 
     * @param iMessage
     *            -node of SOAP request message.
     * @return Node containing response of message.
     * @throws CordysException
     * @throws SOAPFault
     */
    public int sendRequest(int iMessage) throws CordysException, SOAPFault {
        return sendRequest(iMessage, this.organization);
    }

    /**
     * Sends the given request message and the HTTP connection for the given
     * organization.
     * 
     * @param iMessage
     *            -node of SOAP request message.
     * @param organization
     *            -SOAP organization.
     * @return Node containing response of message.
     * @throws CordysException
     * @throws SOAPFault
     */
    public int sendRequest(int iMessage, String organization)
            throws CordysException, SOAPFault {
        // The message is changed in place and stays owned by the caller; the returned response is
        // a new node.
        iMessage = addAuthentication(iMessage);
        return executeRequest(getPostMethod(Node
                .writeToString(iMessage, false), organization));
    }

    /**
     * If the client is authenticated, the authentication header is appended to
     * HTTP POST request.
     * 
     * @param iMessage
     *            - Node pointing to request being sent to web gateway.
     * @return Node pointing to request being sent to web gateway after appening
     *         authentication header.
     */
    private int addAuthentication(int iMessage) {
        // Only after a successful single sign-on; otherwise the message goes out unchanged.
        if (ssoAuthenticated) {
            int nHeader = Find
                    .firstMatch(iMessage, "?<SOAP:Envelope><SOAP:Header>");
            if (nHeader <= 0) {
                // The header is created as a child, then unlinked and inserted before the
                // envelope's first child, so it precedes SOAP:Body.
                nHeader = Node.createElement("SOAP:Header", iMessage);
                nHeader = Node.unlink(nHeader);
                // Header comes after envelope but before other blocks like
                // "SOAP:Body"
                nHeader = Node.insert(nHeader, Node.getFirstChild(iMessage));
            }
            // Any existing Security block is replaced, so sending the same message twice does not
            // pile up assertions.
            int securityNode = Find.firstMatch(nHeader, "?<wsse:Security>");
            if (securityNode > 0) {
                Node.delete(securityNode);
                securityNode = 0;
            }
            if (securityNode <= 0) {
                securityNode = Node
                        .createElementNS(
                                "Security",
                                "",
                                "wsse",
                                "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd",
                                nHeader);
            }
            // Clones are appended so the stored assertion and signature stay intact for every
            // later request.
            Node.appendToChildren(Node.clone(assertionNode, true),
                    securityNode);
            Node.appendToChildren(Node.clone(signatureNode, true),
                    securityNode);
        }
        return iMessage;
    }

    /**
     * constructs POST method by providing post URL and message body from the
     * string message.
     * 
     * @param message
     *            : - request message.
     * @return POST Method.
     */
    private PostMethod getPostMethod(String message) throws CordysException {
        PostMethod httpPost = new PostMethod(getURL());
        try {
            httpPost.setRequestEntity(new StringRequestEntity(message,
                    "text/xml", "UTF-8"));
            return httpPost;
        } catch (UnsupportedEncodingException e) {
            throw new CordysException(
                    "HTTP Exception occured while sending request.", e);
        }
    }

    /**
     * constructs POST method by providing post URL and message body from the
     * string message.
     * 
     * @param message
     *            : - request message.
     * @param organization
     *            : - organization for SOAP method.
     * @return POST Method.
     */
    private PostMethod getPostMethod(String message, String organization)
            throws CordysException {
        PostMethod httpPost = new PostMethod(getURL(organization));
        try {
            httpPost.setRequestEntity(new StringRequestEntity(message,
                    "text/xml", "UTF-8"));
            return httpPost;
        } catch (UnsupportedEncodingException e) {
            throw new CordysException(
                    "HTTP Exception occured while sending request.", e);
        }
    }

    /**
     * Executes POST request and returns the response message as a node object.
     * 
     * @param httpPost
     * @return Node of string response of POST command.
     * @throws CordysException
     * @throws SOAPFault
     */
    private int executeRequest(PostMethod httpPost) throws CordysException,
            SOAPFault {
        httpPost.setRequestHeader("Content-type", "text/xml; charset=utf-8");
        // Credentials are encoded as US-ASCII, the body as UTF-8.
        httpPost.getParams().setCredentialCharset("US-ASCII");
        httpPost.getParams().setContentCharset("UTF-8");
        try {
            // Execute the method.
            int status = client.executeMethod(httpPost);

            if (status == HttpStatus.SC_OK) {
                // Responses are parsed into the one static Document shared by all instances; the
                // caller must delete the returned node.
                return doc.parseString(httpPost.getResponseBodyAsString());
            } else if (status == HttpStatus.SC_UNAUTHORIZED) {
                // A 401 is retried once; a second 401 throws, any other status falls through and
                // the retry's body is parsed.
                status = client.executeMethod(httpPost);
                if (status == HttpStatus.SC_UNAUTHORIZED) {
                    throw new CordysException(
                            "Authorization failed. Please check the credentials.");
                }
            } else if (status == HttpStatus.SC_BAD_REQUEST) {
                throw new CordysException("Request is invalid");
            } else if (status == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                int iResponse = doc.parseString(httpPost.getResponseBodyAsString());
                // Matches a fault with or without the SOAP prefix; faultcode and faultstring
                // become the thrown SOAPFault.
                if (Find.firstMatch(iResponse, "?<Fault>") > 0
                        || Find.firstMatch(iResponse, "?<SOAP:Fault>") > 0) {
                    // SOAP Fault is thrown
                    String faultCode = Node.getData(Find.firstMatch(iResponse,
                            "?<faultcode>"));
                    String faultString = Node.getData(Find.firstMatch(
                            iResponse, "?<faultstring>"));
                    Node.delete(iResponse);
                    throw new SOAPFault(faultCode, faultString);
                } else {
                    Node.delete(iResponse);
                    throw new CordysException("Server internal error");
                }
            }
            // Any other status, such as 404, still has its body parsed as XML; a non-XML body ends
            // up as a CordysException.
            return doc.parseString(httpPost.getResponseBodyAsString());
        }
        // IOException=> Condition where the method fails to complete due to an
        // I/O error
        catch (HttpException e) {
            throw new CordysException(
                    "HTTP Exception occured while sending request.", e);
        } catch (IOException e) {
            throw new CordysException(
                    "IO Exception occured while sending request.", e);
        } catch (XMLException e) {
            throw new CordysException(
                    "XMLException occured while parsing response.", e);
        } catch (SOAPFault e) {
            throw e;
        } finally {
            // Runs after the body has been read into a string, so the connection can be released
            // safely for reuse.
            httpPost.releaseConnection();
        }
    }

    /**
     * Creates SOAP method node from the given namespace and method name.
     */
    private int createSoapMethod(String namespace, String method) {
        // For namespace N and method Start this builds an envelope whose Body holds an empty Start
        // element with default namespace N.
        String soapString = new StringBuilder()
                .append(
                        "<SOAP:Envelope xmlns:SOAP=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<SOAP:Body>").append("<").append(method).append(
                        " xmlns=\"").append(namespace).append("\">").append(
                        "</").append(method).append(">").append("</SOAP:Body>")
                .append("</SOAP:Envelope>").toString();
        int iResult = 0;
        try {
            // Method name and namespace go into the XML unescaped; if parsing fails, 0 is
            // returned.
            iResult = doc.parseString(soapString);
        } catch (Exception e) {
            // we are ok here...
        }
        return iResult;
    }

    private String getURL() {
        return getURL(organization);
    }

    /**
     * Constructs the URL in the following form and returns it as string.
     * 
     * http://<host>:<port>/<baseurl>/com.eibus.web.soap.Gateway.wcp?
     * organization= or
     * http://<host>:<port>/<baseurl>/com.eibus.web.soap.Gateway.wcp
     * ?<urlParameterValue
     * >timeout=<timeout>&organization=<organization>[&wcp-session
     * =<sessionID>][&receiver=<processorDN>]
     * 
     * @return : URL of the web gateway.
     */
    private String getURL(String org) {
        StringBuffer urlString = new StringBuffer(getProtocol());
        urlString.append(getHost());
        urlString.append(":");
        urlString.append(getPort());
        urlString.append(getBaseURL());
        urlString.append(DEFAULT_GATEWAY);
        // A stored query string already starts with '?', so timeout follows it with '&'.
        if (urlParameterValue != null) {
            urlString.append(urlParameterValue);
            urlString.append("&timeout=");
        } else {
            urlString.append("?timeout=");
        }
        urlString.append(Integer.toString(timeout));
        urlString.append("&organization=");
        org = org.replaceAll(" ", "%20");
        urlString.append(org);
        if (sessionID != null) {
            urlString.append("&wcp-session=");
            urlString.append(sessionID);
        }
        if (processorDN != null) {
            urlString.append("&receiver=");
            String receiver = processorDN.replaceAll(" ", "%20");
            urlString.append(receiver);
        }
        return urlString.toString();
    }

    private int getPort() {
        return port != 0 ? port
                : getProtocol().equalsIgnoreCase("http://") ? INTERNET_DEFAULT_HTTP_PORT
                        : INTERNET_DEFAULT_HTTPS_PORT;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private String getProtocol() {
        return protocol != null ? protocol : "http://";
    }

    private void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    private String getBaseURL() {
        // A configured base URL is wrapped in slashes, so "cordys" becomes "/cordys/".
        return baseurl != null ? "/" + baseurl + "/" : DEFAULT_BASEURL;
    }

    private void setBaseURL(String baseurl) {
        this.baseurl = baseurl;
    }

    private String getHost() {
        return host != null ? host : "localhost";
    }

    /**
     * http://<host:port>/<baseurl>/com.eibus.web.soap.Gateway.wcp
     * [?<urlParameterValue>] process the URL below and assign the protocol,
     * host and port of the URL.
     * 
     * @param host
     */
    private void setHost(String host) {
        if (host.indexOf("http://") != -1) {
            setProtocol("http://");
            host = host.substring(host.indexOf("//") + 2, host.length());
        } else if (host.indexOf("https://") != -1) {
            setProtocol("https://");
            host = host.substring(host.indexOf("//") + 2, host.length());
        }
        int baseURLIndex = host.indexOf("/");
        int colonIndex = host.indexOf(":");
        if (baseURLIndex > 0 && colonIndex > 0) {
            this.host = host.substring(0, colonIndex);
            setPort(Integer.parseInt(host.substring(colonIndex + 1,
                    baseURLIndex)));
            createBaseURL(host, baseURLIndex);
        } else if (baseURLIndex > 0 && colonIndex <= -1) {
            this.host = host.substring(0, baseURLIndex);
            createBaseURL(host, baseURLIndex);
        } else if (baseURLIndex <= -1 && colonIndex > 0) {
            this.host = host.substring(0, colonIndex);
            setPort(Integer.parseInt(host.substring(colonIndex + 1)));
        } else {
            this.host = host;
        }

        // The query is taken only when '?' is not the first character.
        int urlIndex = host.indexOf("?");
        if (urlIndex > 0)
            urlParameterValue = host.substring(urlIndex);
    }

    // method called in setHost.
    private void createBaseURL(String host, int baseURLIndex) {
        String baseURL = host.substring(baseURLIndex + 1);
        // The query is kept apart in urlParameterValue.
        if (baseURL.indexOf("?") >= 0)
            baseURL = baseURL.substring(0, baseURL.indexOf("?"));
        // Keeps only the first path segment, so "cordys/x?y=1" becomes "cordys".
        setBaseURL(baseURL.indexOf("/") > 0 ? baseURL.substring(0, baseURL
                .indexOf("/")) : baseURL.substring(0));
    }
}
