/*
 * Stand-in for the host's XML object model: path look-ups. A path is a chain of element steps
 * <name> (<> for any element), the first matching the start node itself, or with a leading ? the
 * start node or any descendant, or with fChild a child of the start node; then an optional
 * "text" step that matches the elements' text nodes equal to it, then .parent steps.
 */
package com.eibus.xml.nom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Find {

    private static final Pattern STEP = Pattern.compile("<([^<>]*)>");

    public static int firstMatch(int node, String path) {
        int[] all = match(node, path);
        return all.length == 0 ? 0 : all[0];
    }

    public static String firstDataWithDefault(int node, String path, String defaultValue) {
        int found = firstMatch(node, path);
        return found == 0 ? defaultValue : Node.getData(found);
    }

    public static int[] match(int node, String path) {
        Node.N start = Node.n(node);
        if (start == null) {
            return new int[0];
        }
        List<Node.N> current = Collections.singletonList(start);
        String rest = path;
        String mode = "";
        if (rest.startsWith("?")) {
            mode = "?";
            rest = rest.substring(1);
        } else if (rest.startsWith("fChild")) {
            mode = "fChild";
            rest = rest.substring("fChild".length());
        }
        Matcher m = STEP.matcher(rest);
        int end = 0;
        boolean first = true;
        while (m.find() && m.start() == end) {
            end = m.end();
            String name = m.group(1);
            List<Node.N> next = new ArrayList<Node.N>();
            if (first && mode.equals("?")) {
                collect(start, name, next);
            } else if (first && mode.equals("")) {
                if (matches(start, name)) {
                    next.add(start);
                }
            } else {
                for (Node.N n : current) {
                    for (Node.N child : n.children) {
                        if (matches(child, name)) {
                            next.add(child);
                        }
                    }
                }
            }
            current = next;
            first = false;
        }
        rest = rest.substring(end);
        if (rest.startsWith("\"")) {
            int close = rest.indexOf('"', 1);
            String text = rest.substring(1, close);
            List<Node.N> next = new ArrayList<Node.N>();
            for (Node.N n : current) {
                for (Node.N child : n.children) {
                    if (child.name == null && text.equals(child.text)) {
                        next.add(child);
                    }
                }
            }
            current = next;
            rest = rest.substring(close + 1);
        }
        while (rest.startsWith(".parent")) {
            List<Node.N> next = new ArrayList<Node.N>();
            for (Node.N n : current) {
                if (n.parent != null && !next.contains(n.parent)) {
                    next.add(n.parent);
                }
            }
            current = next;
            rest = rest.substring(".parent".length());
        }
        int[] result = new int[current.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = current.get(i).id;
        }
        return result;
    }

    private static boolean matches(Node.N n, String name) {
        return n.name != null && (name.length() == 0 || name.equals(n.name));
    }

    private static void collect(Node.N n, String name, List<Node.N> into) {
        if (matches(n, name)) {
            into.add(n);
        }
        for (Node.N child : n.children) {
            collect(child, name, into);
        }
    }
}
