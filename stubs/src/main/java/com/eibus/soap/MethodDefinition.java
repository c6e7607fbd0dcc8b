/* Stand-in for the host's SOAP processor: a method's implementation node. */
package com.eibus.soap;

public class MethodDefinition {
    private final int implementation;

    MethodDefinition(int implementation) {
        this.implementation = implementation;
    }

    public int getImplementation() {
        return implementation;
    }
}
