/*
 * Stand-in for the host's SOAP bus: one in-process bus. A method in
 * http://schemas.cordys.com/Ws-AppServer/<package> runs the public static method of a class in that
 * package named like it with its first letter lowered; a namespace with a registered application
 * connector goes to that connector; the host services answer their own namespaces. Each method of
 * the request gets a <Method>Response element, or the response a SOAP:Fault.
 */
package com.eibus.soap;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObject;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.query.Cursor;
import com.eibus.connector.nom.Connector;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Node;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;

public class Bus {
    public static final String WS_APPSERVER = "http://schemas.cordys.com/Ws-AppServer/";
    private static final Document DOCUMENT = new Document();
    private static final Map<String, ApplicationConnector> CONNECTORS = new ConcurrentHashMap<String, ApplicationConnector>();
    private static final Map<String, HostService> SERVICES = new ConcurrentHashMap<String, HostService>();
    private static final Map<String, List<Class<?>>> PACKAGES = new ConcurrentHashMap<String, List<Class<?>>>();

    /** A service of the host that answers one namespace. */
    public interface HostService {
        void process(int method, int response, String user, String organization) throws Exception;
    }

    public static void register(String namespace, ApplicationConnector connector) {
        CONNECTORS.put(namespace, connector);
    }

    public static void register(String namespace, HostService service) {
        SERVICES.put(namespace, service);
    }

    /** Serves a request envelope; the response envelope is returned and the request kept. */
    public static int dispatch(int envelope, String user, String organization, String receiver) {
        int responseEnvelope = DOCUMENT.createElement("SOAP:Envelope");
        Node.setAttribute(responseEnvelope, "xmlns:SOAP", Connector.SOAP_NS);
        int body = DOCUMENT.createElement("SOAP:Body", responseEnvelope);
        int requestBody = 0;
        for (int n = Node.getFirstElement(envelope); n != 0; n = Node.getNextSibling(n)) {
            if ("Body".equals(Node.getLocalName(n))) {
                requestBody = n;
            }
        }
        try {
            for (int method = Node.getFirstElement(requestBody); method != 0; method = Node.getNextSibling(method)) {
                if (Node.getName(method) == null) {
                    continue;
                }
                String namespace = Node.getNamespaceURI(method);
                int response = DOCUMENT.createElement(Node.getLocalName(method) + "Response", body);
                Node.setAttribute(response, "xmlns", namespace);
                int request = method;
                BSF.runAs(user, organization, () -> {
                    serve(request, response, namespace, user, organization);
                    return null;
                });
            }
        } catch (Throwable t) {
            while (t instanceof InvocationTargetException && t.getCause() != null) {
                t = t.getCause();
            }
            for (int c = Node.getFirstChild(body); c != 0; c = Node.getFirstChild(body)) {
                Node.delete(c);
            }
            int fault = DOCUMENT.createElement("SOAP:Fault", body);
            Node.createTextElement("faultcode", t instanceof SOAPFault ? ((SOAPFault) t).getFaultCode() : "Server", fault);
            Node.createTextElement("faultstring", t instanceof SOAPFault ? ((SOAPFault) t).getFaultString()
                    : t.getMessage() == null ? t.toString() : t.getMessage(), fault);
        }
        return responseEnvelope;
    }

    private static void serve(int method, int response, String namespace, String user, String organization) throws Exception {
        if (namespace != null && namespace.startsWith(WS_APPSERVER)) {
            invokeStatic(namespace.substring(WS_APPSERVER.length()), method, response);
        } else if (CONNECTORS.containsKey(namespace)) {
            ApplicationTransaction tx = CONNECTORS.get(namespace).createTransaction(new SOAPTransaction());
            try {
                boolean done = tx.process(new BodyBlock(method, 0), new BodyBlock(response, 0));
                if (done && Node.getParent(response) != 0) {
                    tx.commit();
                } else {
                    tx.abort();
                }
            } catch (RuntimeException e) {
                tx.abort();
                throw e;
            }
        } else if (SERVICES.containsKey(namespace)) {
            SERVICES.get(namespace).process(method, response, user, organization);
        } else {
            throw new SOAPFault("Server.NoService", "No service is registered for " + namespace);
        }
        int fault = Node.getFirstElement(Node.getParent(response));
        if ("SOAP:Fault".equals(Node.getName(fault))) {
            throw new SOAPFault(Node.getDataElement(fault, "faultcode", ""), Node.getDataElement(fault, "faultstring", ""));
        }
    }

    private static void invokeStatic(String packageName, int method, int response) throws Exception {
        String name = Node.getLocalName(method);
        String javaName = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        List<String> given = new ArrayList<String>();
        for (int p = Node.getFirstElement(method); p != 0; p = Node.getNextSibling(p)) {
            if (Node.getName(p) != null) {
                given.add(Node.getLocalName(p));
            }
        }
        Method chosen = null;
        for (Class<?> c : classesOf(packageName)) {
            for (Method m : c.getMethods()) {
                if (m.getName().equals(javaName) && Modifier.isStatic(m.getModifiers())
                        && (chosen == null || namesMatch(m, given))) {
                    chosen = m;
                }
            }
        }
        if (chosen == null) {
            throw new SOAPFault("Server.NoMethod", "No web service " + name + " in " + packageName);
        }
        Parameter[] parameters = chosen.getParameters();
        Object[] args = new Object[parameters.length];
        boolean byName = namesMatch(chosen, given);
        int element = Node.getFirstElement(method);
        for (int i = 0; i < parameters.length; i++) {
            int node = byName ? Node.getElement(method, parameters[i].getName()) : element;
            if (!byName) {
                element = element == 0 ? 0 : nextElement(element);
            }
            args[i] = convert(parameters[i].getType(), node);
        }
        Object result = chosen.invoke(null, args);
        if (result instanceof Integer && chosen.getReturnType() == int.class) {
            if ((Integer) result != 0) {
                Node.appendToChildren(Node.duplicate((Integer) result), response);
            }
        } else if (result instanceof BusObject) {
            appendTuple((BusObject) result, response);
        } else if (result instanceof BusObjectIterator) {
            BusObjectIterator it = (BusObjectIterator) result;
            while (it.hasMoreElements()) {
                appendTuple(it.nextElement(), response);
            }
        } else if (result != null) {
            Node.setDataElement(response, "", result.toString());
        }
    }

    private static void appendTuple(BusObject bo, int response) {
        int old = Node.createElement("old", Node.createElement("tuple", response));
        Node.appendToChildren(bo._getObjectData(), old);
    }

    private static int nextElement(int node) {
        int n = Node.getNextSibling(node);
        while (n != 0 && Node.getName(n) == null) {
            n = Node.getNextSibling(n);
        }
        return n;
    }

    private static boolean namesMatch(Method m, List<String> given) {
        for (Parameter p : m.getParameters()) {
            if (!given.contains(p.getName())) {
                return false;
            }
        }
        return true;
    }

    private static Object convert(Class<?> type, int node) {
        String text = node == 0 ? null : Node.getData(node);
        if (type == int.class) {
            return node;
        } else if (type == String.class) {
            return text;
        } else if (type == long.class || type == Long.class) {
            return text == null || text.trim().length() == 0 ? (type == long.class ? 0L : null) : Long.parseLong(text.trim());
        } else if (type == double.class || type == Double.class) {
            return text == null || text.trim().length() == 0 ? (type == double.class ? 0d : null) : Double.parseDouble(text.trim());
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(text == null ? "false" : text.trim());
        } else if (type == Cursor.class) {
            return new Cursor(Integer.parseInt(Node.getAttribute(node, "numRows", "0")));
        }
        throw new IllegalArgumentException("Can not pass a " + type.getName() + " in SOAP");
    }

    /** The classes of a package, found on the class path once. */
    private static List<Class<?>> classesOf(String packageName) throws Exception {
        List<Class<?>> known = PACKAGES.get(packageName);
        if (known != null) {
            return known;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        String path = packageName.replace('.', '/');
        Enumeration<URL> roots = Bus.class.getClassLoader().getResources(path);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            List<String> names = new ArrayList<String>();
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.toURI()).list();
                for (String f : files == null ? new String[0] : files) {
                    names.add(f);
                }
            } else if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String e = entries.nextElement().getName();
                    if (e.startsWith(path + "/") && e.indexOf('/', path.length() + 1) < 0) {
                        names.add(e.substring(path.length() + 1));
                    }
                }
            }
            for (String n : names) {
                if (n.endsWith(".class") && n.indexOf('$') < 0) {
                    classes.add(Class.forName(packageName + "." + n.substring(0, n.length() - 6)));
                }
            }
        }
        PACKAGES.put(packageName, classes);
        return classes;
    }
}
