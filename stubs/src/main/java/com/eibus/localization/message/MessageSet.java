/*
 * Stand-in for the host's localization: a message set read from
 * <install>/localization/<name>.xml, laid out as <messages><message id="key">text</message>...
 */
package com.eibus.localization.message;

import com.eibus.util.system.EIBProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MessageSet {
    private static final Map<String, MessageSet> SETS = new HashMap<String, MessageSet>();
    private final Map<String, String> texts = new HashMap<String, String>();

    public static synchronized MessageSet getMessageSet(String name) {
        MessageSet set = SETS.get(name);
        if (set == null) {
            set = new MessageSet();
            File file = new File(EIBProperties.getInstallDir(), "localization/" + name + ".xml");
            if (file.exists()) {
                try {
                    NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                            .getElementsByTagName("message");
                    for (int i = 0; i < list.getLength(); i++) {
                        Element e = (Element) list.item(i);
                        set.texts.put(e.getAttribute("id"), e.getTextContent().trim());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Can not read message set " + file, e);
                }
            }
            SETS.put(name, set);
        }
        return set;
    }

    /** The message of that key; a key the set lacks stands for itself. */
    public Message getMessage(String id) {
        String text = texts.get(id);
        return new Message(id, text == null ? id : text);
    }
}
