/*
 * Stand-in for the host's XML object model: static operations on node handles. Every node lives
 * in one table under its int handle until it is deleted; 0 stands for no node.
 */
package com.eibus.xml.nom;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Node {

    static final Map<Integer, N> NODES = new ConcurrentHashMap<Integer, N>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    /** One element (name set) or text node (name null). */
    static final class N {
        final int id = NEXT.getAndIncrement();
        final Document doc;
        final String name;
        String text;
        N parent;
        final List<N> children = new ArrayList<N>();
        final Map<String, String> attrs = new LinkedHashMap<String, String>();

        N(Document doc, String name, String text) {
            this.doc = doc;
            this.name = name;
            this.text = text;
            NODES.put(id, this);
        }

        void attachTo(N newParent, N before) {
            detach();
            int at = before == null ? -1 : newParent.children.indexOf(before);
            if (at < 0) {
                newParent.children.add(this);
            } else {
                newParent.children.add(at, this);
            }
            parent = newParent;
        }

        void detach() {
            if (parent != null) {
                parent.children.remove(this);
                parent = null;
            }
        }

        N copy() {
            N c = new N(doc, name, text);
            c.attrs.putAll(attrs);
            for (N child : children) {
                child.copy().attachTo(c, null);
            }
            return c;
        }

        String data() {
            if (name == null) {
                return text;
            }
            StringBuilder sb = new StringBuilder();
            for (N child : children) {
                if (child.name == null) {
                    sb.append(child.text);
                }
            }
            return sb.toString();
        }

        N child(String childName) {
            for (N child : children) {
                if (childName.equals(child.name)) {
                    return child;
                }
            }
            return null;
        }
    }

    static N n(int node) {
        return node == 0 ? null : NODES.get(node);
    }

    private static int id(N n) {
        return n == null ? 0 : n.id;
    }

    public static Document getDocument(int node) {
        N n = n(node);
        return n == null ? null : n.doc;
    }

    public static int createElement(String name, int parent) {
        N p = n(parent);
        N e = new N(p.doc, name, null);
        e.attachTo(p, null);
        return e.id;
    }

    public static int createTextElement(String name, String text, int parent) {
        int e = createElement(name, parent);
        if (text != null) {
            new N(n(e).doc, null, text).attachTo(n(e), null);
        }
        return e;
    }

    /** Creates prefix:localName in namespaceURI, declaring the prefix on it. */
    public static int createElementNS(String localName, String text, String prefix, String namespaceURI, int parent) {
        String qName = prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
        int e = text == null || text.length() == 0 ? createElement(qName, parent) : createTextElement(qName, text, parent);
        setAttribute(e, prefix == null || prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, namespaceURI);
        return e;
    }

    public static void delete(int node) {
        N n = n(node);
        if (n != null) {
            n.detach();
            forget(n);
        }
    }

    private static void forget(N n) {
        NODES.remove(n.id);
        for (N child : n.children) {
            forget(child);
        }
    }

    public static int unlink(int node) {
        N n = n(node);
        if (n != null) {
            n.detach();
        }
        return node;
    }

    /** Moves node in front of before, under before's parent. */
    public static int insert(int node, int before) {
        N b = n(before);
        n(node).attachTo(b.parent, b);
        return node;
    }

    public static int appendToChildren(int node, int parent) {
        n(node).attachTo(n(parent), null);
        return node;
    }

    /** Moves the siblings from first through last (0: through the last sibling) under parent. */
    public static int appendToChildren(int first, int last, int parent) {
        for (N s : siblings(first, last)) {
            s.attachTo(n(parent), null);
        }
        return first;
    }

    public static int duplicateAndAppendToChildren(int first, int last, int parent) {
        int result = 0;
        for (N s : siblings(first, last)) {
            N c = s.copy();
            c.attachTo(n(parent), null);
            if (result == 0) {
                result = c.id;
            }
        }
        return result;
    }

    private static List<N> siblings(int first, int last) {
        List<N> result = new ArrayList<N>();
        N f = n(first);
        if (f == null) {
            return result;
        }
        if (f.parent == null) {
            result.add(f);
            return result;
        }
        List<N> all = f.parent.children;
        for (int i = all.indexOf(f); i < all.size(); i++) {
            result.add(all.get(i));
            if (all.get(i).id == last) {
                break;
            }
        }
        return result;
    }

    public static int clone(int node, boolean deep) {
        N n = n(node);
        if (n == null) {
            return 0;
        }
        if (deep) {
            return n.copy().id;
        }
        N c = new N(n.doc, n.name, n.text);
        c.attrs.putAll(n.attrs);
        return c.id;
    }

    public static int duplicate(int node) {
        return clone(node, true);
    }

    public static int getRoot(int node) {
        N n = n(node);
        while (n != null && n.parent != null) {
            n = n.parent;
        }
        return id(n);
    }

    public static int getParent(int node) {
        N n = n(node);
        return n == null ? 0 : id(n.parent);
    }

    public static int getFirstChild(int node) {
        N n = n(node);
        return n == null || n.children.isEmpty() ? 0 : n.children.get(0).id;
    }

    public static int getFirstElement(int node) {
        N n = n(node);
        if (n != null) {
            for (N child : n.children) {
                if (child.name != null) {
                    return child.id;
                }
            }
        }
        return 0;
    }

    public static int getElement(int node, String name) {
        N n = n(node);
        return n == null ? 0 : id(n.child(name));
    }

    public static int getNextSibling(int node) {
        N n = n(node);
        if (n == null || n.parent == null) {
            return 0;
        }
        List<N> all = n.parent.children;
        int at = all.indexOf(n);
        return at + 1 < all.size() ? all.get(at + 1).id : 0;
    }

    public static int getNumChildren(int node) {
        N n = n(node);
        return n == null ? 0 : n.children.size();
    }

    public static String getName(int node) {
        N n = n(node);
        return n == null ? null : n.name;
    }

    public static String getLocalName(int node) {
        String name = getName(node);
        return name == null ? null : name.substring(name.indexOf(':') + 1);
    }

    public static String getPrefix(int node) {
        String name = getName(node);
        return name == null || name.indexOf(':') < 0 ? "" : name.substring(0, name.indexOf(':'));
    }

    /** The namespace the node's prefix is declared for, on the node or an ancestor. */
    public static String getNamespaceURI(int node) {
        String prefix = getPrefix(node);
        String attr = prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix;
        for (N n = n(node); n != null; n = n.parent) {
            if (n.attrs.containsKey(attr)) {
                return n.attrs.get(attr);
            }
        }
        return null;
    }

    /** The text directly in the node; null for no node. */
    public static String getData(int node) {
        N n = n(node);
        return n == null ? null : n.data();
    }

    public static String getDataWithDefault(int node, String defaultValue) {
        String data = getData(node);
        return data == null || data.length() == 0 ? defaultValue : data;
    }

    public static String getDataElement(int node, String name, String defaultValue) {
        N n = n(node);
        N e = n == null ? null : n.child(name);
        return e == null ? defaultValue : e.data();
    }

    public static String getDataElementNS(int node, String localName, String namespaceURI, String defaultValue) {
        N n = n(node);
        if (n != null) {
            for (N child : n.children) {
                if (child.name != null && localName.equals(getLocalName(child.id))
                        && namespaceURI.equals(getNamespaceURI(child.id))) {
                    return child.data();
                }
            }
        }
        return defaultValue;
    }

    /** Sets the text of child element name (created when absent), or the node's own text for "". */
    public static int setDataElement(int node, String name, String value) {
        N e = name.length() == 0 ? n(node) : n(node).child(name);
        if (e == null) {
            return createTextElement(name, value, node);
        }
        for (N child : new ArrayList<N>(e.children)) {
            if (child.name == null) {
                delete(child.id);
            }
        }
        new N(e.doc, null, value).attachTo(e, null);
        return e.id;
    }

    public static void setAttribute(int node, String name, String value) {
        n(node).attrs.put(name, value);
    }

    public static String getAttribute(int node, String name) {
        return getAttribute(node, name, null);
    }

    public static String getAttribute(int node, String name, String defaultValue) {
        N n = n(node);
        String value = n == null ? null : n.attrs.get(name);
        return value == null ? defaultValue : value;
    }

    public static int getNumAttributes(int node) {
        N n = n(node);
        return n == null ? 0 : n.attrs.size();
    }

    /** The name of the index-th attribute, counted from 1. */
    public static String getAttributeName(int node, int index) {
        return new ArrayList<String>(n(node).attrs.keySet()).get(index - 1);
    }

    public static String writeToString(int node, boolean pretty) {
        StringBuilder sb = new StringBuilder();
        N n = n(node);
        if (n != null) {
            write(n, sb, pretty, 0);
        }
        return sb.toString();
    }

    /** Writes the siblings from first through last to a file, as UTF-8. */
    public static void writeToFile(int first, int last, String fileName, int options) throws XMLException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            for (N s : siblings(first, last)) {
                write(s, sb, true, 0);
            }
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new XMLException("Can not write " + fileName, e);
        }
    }

    private static void write(N n, StringBuilder sb, boolean pretty, int depth) {
        if (n.name == null) {
            sb.append(escape(n.text, false));
            return;
        }
        sb.append('<').append(n.name);
        for (Map.Entry<String, String> a : n.attrs.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
        }
        if (n.children.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        boolean elementsOnly = pretty;
        for (N child : n.children) {
            elementsOnly &= child.name != null;
        }
        for (N child : n.children) {
            if (elementsOnly) {
                indent(sb, depth + 1);
            }
            write(child, sb, pretty, depth + 1);
        }
        if (elementsOnly) {
            indent(sb, depth);
        }
        sb.append("</").append(n.name).append('>');
    }

    private static void indent(StringBuilder sb, int depth) {
        sb.append('\n');
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
    }

    private static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append(attribute ? "&quot;" : "\""); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
