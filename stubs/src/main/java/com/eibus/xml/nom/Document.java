/*
 * Stand-in for the host's XML object model: a document owns the nodes it creates and parses.
 * Nodes are int handles (0 = none); parsing keeps names as written, prefix included, and drops
 * text that is only white space.
 */
package com.eibus.xml.nom;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.ext.DefaultHandler2;

public class Document {

    public int createElement(String name) {
        return new Node.N(this, name, null).id;
    }

    public int createElement(String name, int parent) {
        return Node.createElement(name, parent);
    }

    public int createTextElement(String name, String text, int parent) {
        return Node.createTextElement(name, text, parent);
    }

    public int parseString(String xml) throws XMLException {
        return parse(new InputSource(new StringReader(xml)));
    }

    public int load(byte[] xml) throws XMLException {
        return parse(new InputSource(new ByteArrayInputStream(xml)));
    }

    /** Loads the XML file at the given path. */
    public int load(String fileName) throws XMLException {
        try (InputStream in = new java.io.FileInputStream(new File(fileName))) {
            return parse(new InputSource(in));
        } catch (java.io.IOException e) {
            throw new XMLException("Can not read " + fileName, e);
        }
    }

    private int parse(InputSource source) throws XMLException {
        final Deque<Node.N> open = new ArrayDeque<Node.N>();
        final Node.N[] root = new Node.N[1];
        final StringBuilder text = new StringBuilder();
        final boolean[] cdata = new boolean[1];
        DefaultHandler2 handler = new DefaultHandler2() {
            private void flush() {
                if (!open.isEmpty() && (cdata[0] || text.toString().trim().length() > 0)) {
                    Node.N t = new Node.N(Document.this, null, text.toString());
                    t.attachTo(open.peek(), null);
                }
                text.setLength(0);
            }

            public void startElement(String uri, String local, String qName, Attributes atts) {
                flush();
                Node.N n = new Node.N(Document.this, qName, null);
                for (int i = 0; i < atts.getLength(); i++) {
                    n.attrs.put(atts.getQName(i), atts.getValue(i));
                }
                if (open.isEmpty()) {
                    root[0] = n;
                } else {
                    n.attachTo(open.peek(), null);
                }
                open.push(n);
            }

            public void endElement(String uri, String local, String qName) {
                flush();
                open.pop();
            }

            public void characters(char[] ch, int start, int length) {
                text.append(ch, start, length);
            }

            public void startCDATA() {
                flush();
                cdata[0] = true;
            }

            public void endCDATA() {
                flush();
                cdata[0] = false;
            }
        };
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            javax.xml.parsers.SAXParser parser = factory.newSAXParser();
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            parser.parse(source, handler);
        } catch (Exception e) {
            if (root[0] != null) {
                Node.delete(root[0].id);
            }
            throw new XMLException("Invalid XML: " + e.getMessage(), e);
        }
        return root[0].id;
    }
}
