/*
 * Stand-in for Word behind Jacob's COM calls. A document is a plain XML file: a <document> with
 * text and <bookmark name="...">text</bookmark> elements; a picture is a <picture src="..."/> in
 * its bookmark. SaveAs format 0 writes that XML, format 8 an HTML page of it.
 */
package com.jacob.activeX;

import com.jacob.com.Dispatch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class WordApplication implements Dispatch.Target {
    private final Dispatch documents = new Dispatch((name, kind, args) -> {
        if (!name.equals("Open")) {
            throw unknown(name);
        }
        return new Dispatch(new WordDocument(new File((String) args[0])));
    });

    public Object invoke(String name, int kind, Object[] args) {
        switch (name) {
        case "Version":
            return "stand-in";
        case "Documents":
            return documents;
        case "Visible":
        case "DisplayAlerts":
        case "Quit":
            return null;
        default:
            throw unknown(name);
        }
    }

    static IllegalArgumentException unknown(String name) {
        return new IllegalArgumentException("Not supported by the stand-in: " + name);
    }

    /** An open document. */
    static class WordDocument implements Dispatch.Target {
        private final File file;
        private final Document xml;

        WordDocument(File file) {
            this.file = file;
            try {
                xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
            } catch (Exception e) {
                throw new IllegalStateException("Can not open " + file + ": " + e.getMessage(), e);
            }
        }

        public Object invoke(String name, int kind, Object[] args) {
            switch (name) {
            case "Bookmarks":
                return args.length == 0 ? new Dispatch(this::bookmarks) : bookmark(args[0].toString());
            case "Close":
                return null;
            case "Save":
                write(file, 0);
                return null;
            case "SaveAs":
                write(new File(args[0].toString()), ((Number) args[1]).intValue());
                return null;
            default:
                throw unknown(name);
            }
        }

        private Object bookmarks(String name, int kind, Object[] args) {
            NodeList all = xml.getElementsByTagName("bookmark");
            switch (name) {
            case "Count":
                return all.getLength();
            case "Item":
                if (args[0] instanceof Number) {
                    return bookmark(((Element) all.item(((Number) args[0]).intValue() - 1)).getAttribute("name"));
                }
                return bookmark(args[0].toString());
            case "Add":
                return null;
            default:
                throw unknown(name);
            }
        }

        private Dispatch bookmark(String bookmarkName) {
            Element found = null;
            NodeList all = xml.getElementsByTagName("bookmark");
            for (int i = 0; i < all.getLength(); i++) {
                if (((Element) all.item(i)).getAttribute("name").equals(bookmarkName)) {
                    found = (Element) all.item(i);
                }
            }
            Element bookmark = found;
            Dispatch range = bookmark == null ? null : new Dispatch((name, kind, args) -> range(bookmark, name, kind, args));
            return new Dispatch((name, kind, args) -> {
                if (name.equals("Name")) {
                    return bookmarkName;
                } else if (name.equals("Range")) {
                    return range;
                }
                throw unknown(name);
            });
        }

        private Object range(Element bookmark, String name, int kind, Object[] args) {
            if (name.equals("Text") && kind == Dispatch.Put) {
                bookmark.setTextContent(String.valueOf(args[0]));
                return null;
            } else if (name.equals("Text")) {
                return bookmark.getTextContent();
            } else if (name.equals("InLineShapes")) {
                return new Dispatch((shapeCall, k, a) -> {
                    if (!shapeCall.equals("AddPicture")) {
                        throw unknown(shapeCall);
                    }
                    Element picture = xml.createElement("picture");
                    picture.setAttribute("src", a[0].toString());
                    bookmark.appendChild(picture);
                    return null;
                });
            }
            throw unknown(name);
        }

        private void write(File target, int format) {
            try (OutputStream out = new FileOutputStream(target)) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                if (format == 8) {
                    Document html = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                    Element body = html.createElement("body");
                    html.appendChild(html.createElement("html")).appendChild(body);
                    toHtml(xml.getDocumentElement(), body, html);
                    t.setOutputProperty(OutputKeys.METHOD, "html");
                    t.transform(new DOMSource(html), new StreamResult(out));
                } else {
                    t.transform(new DOMSource(xml), new StreamResult(out));
                }
            } catch (Exception e) {
                throw new IllegalStateException("Can not save " + target + ": " + e.getMessage(), e);
            }
        }

        private static void toHtml(Node from, Element to, Document html) {
            for (Node n = from.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.TEXT_NODE) {
                    to.appendChild(html.createTextNode(n.getNodeValue()));
                } else if (n.getNodeName().equals("picture")) {
                    Element img = html.createElement("img");
                    img.setAttribute("src", ((Element) n).getAttribute("src"));
                    to.appendChild(img);
                } else if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element span = html.createElement("span");
                    span.setAttribute("id", ((Element) n).getAttribute("name"));
                    to.appendChild(span);
                    toHtml(n, span, html);
                }
            }
        }
    }
}
