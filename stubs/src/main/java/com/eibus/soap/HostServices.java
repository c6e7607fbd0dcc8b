/*
 * Stand-in for the host services the toolkit calls over the bus: notification (DeliverMessage into
 * the receivers' inboxes), BPM (ExecuteProcess, kept and answered with an instance id) and the
 * monitor (List, Start and Stop of the processors named by the setting monitor.processors) and
 * LDAP (UpdateLDAP: each tuple's new entry is added, an old one deleted, both replace the
 * attributes). They keep what they are sent and answer from it.
 */
package com.eibus.soap;

import com.eibus.util.system.EIBProperties;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPModification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HostServices {
    public static final String NOTIFICATION = "http://schemas.cordys.com/1.0/notification";
    public static final String BPM = "http://schemas.cordys.com/bpm/execution/1.0";
    public static final String MONITOR = "http://schemas.cordys.com/1.0/monitor";
    public static final String LDAP = "http://schemas.cordys.com/1.0/ldap";
    private static final Map<String, List<Integer>> INBOXES = new LinkedHashMap<String, List<Integer>>();
    private static final List<Integer> PROCESSES = new ArrayList<Integer>();
    private static final Map<String, Boolean> PROCESSORS = new LinkedHashMap<String, Boolean>();

    public static void register() {
        for (String dn : EIBProperties.getProperty("monitor.processors", "").split(";")) {
            if (dn.trim().length() > 0) {
                PROCESSORS.put(dn.trim(), Boolean.TRUE);
            }
        }
        Bus.register(NOTIFICATION, (method, response, user, organization) -> {
            for (int p : Find.match(method, "?<PARTICIPANT_DN>")) {
                inbox(Node.getData(p)).add(Node.duplicate(method));
            }
        });
        Bus.register(BPM, (method, response, user, organization) -> {
            String id = UUID.randomUUID().toString();
            int kept = Node.duplicate(method);
            Node.setAttribute(kept, "instance_id", id);
            synchronized (PROCESSES) {
                PROCESSES.add(kept);
            }
            Node.createTextElement("instance_id", id, response);
        });
        Bus.register(LDAP, (method, response, user, organization) -> updateLDAP(method));
        Bus.register(MONITOR, (method, response, user, organization) -> {
            String operation = Node.getLocalName(method);
            String dn = Node.getData(method).trim();
            if (operation.equals("List")) {
                for (Map.Entry<String, Boolean> p : PROCESSORS.entrySet()) {
                    int processor = Node.createElement("soapprocessor", response);
                    Node.createTextElement("dn", p.getKey(), processor);
                    Node.createTextElement("status", p.getValue() ? "Started" : "Stopped", processor);
                }
            } else if ((operation.equals("Start") || operation.equals("Stop")) && PROCESSORS.containsKey(dn)) {
                PROCESSORS.put(dn, operation.equals("Start"));
            } else {
                throw new SOAPFault("Server.Monitor", "Can not " + operation + " processor " + dn);
            }
        });
    }

    private static void updateLDAP(int method) throws LDAPException {
        LDAPConnection connection = Processor.getInstance().getDirectory().getConnection();
        for (int tuple : Find.match(method, "?<tuple>")) {
            int old = Find.firstMatch(tuple, "<tuple><old><entry>");
            int entry = Find.firstMatch(tuple, "<tuple><new><entry>");
            LDAPAttributeSet attributes = new LDAPAttributeSet();
            for (int a = Node.getFirstElement(entry); a != 0; a = Node.getNextSibling(a)) {
                LDAPAttribute attribute = new LDAPAttribute(Node.getName(a));
                for (int v : Find.match(a, "fChild<string>")) {
                    attribute.addValue(Node.getData(v));
                }
                attributes.add(attribute);
            }
            if (old != 0 && entry == 0) {
                connection.delete(Node.getAttribute(old, "dn"));
            } else if (old != 0) {
                List<LDAPModification> changes = new ArrayList<LDAPModification>();
                for (Object a : attributes) {
                    changes.add(new LDAPModification(LDAPModification.REPLACE, (LDAPAttribute) a));
                }
                connection.modify(Node.getAttribute(entry, "dn"), changes.toArray(new LDAPModification[0]));
            } else {
                connection.add(new LDAPEntry(Node.getAttribute(entry, "dn"), attributes));
            }
        }
        Processor.getInstance().getDirectory().getCache().clear();
    }

    /** The messages delivered to a user, oldest first. */
    public static synchronized List<Integer> inbox(String userDN) {
        List<Integer> inbox = INBOXES.get(userDN);
        if (inbox == null) {
            inbox = new ArrayList<Integer>();
            INBOXES.put(userDN, inbox);
        }
        return inbox;
    }

    /** The ExecuteProcess requests received, oldest first. */
    public static List<Integer> processes() {
        return PROCESSES;
    }

    /** Whether a processor named in the settings is stopped. */
    public static synchronized boolean isStopped(String processorDN) {
        return Boolean.FALSE.equals(PROCESSORS.get(processorDN));
    }
}
