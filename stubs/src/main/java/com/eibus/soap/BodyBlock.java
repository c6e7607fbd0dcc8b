/* Stand-in for the host's SOAP processor: a method element of a request or of its response. */
package com.eibus.soap;

public class BodyBlock {
    private final int node;
    private final MethodDefinition definition;

    BodyBlock(int node, int implementation) {
        this.node = node;
        this.definition = new MethodDefinition(implementation);
    }

    public int getXMLNode() {
        return node;
    }

    public MethodDefinition getMethodDefinition() {
        return definition;
    }

    public boolean isAsync() {
        return false;
    }

    public void continueTransaction() {
    }
}
