/* Stand-in for the WS-AppServer: checks one attribute's value; returns what is wrong, or null. */
package com.cordys.cpc.bsf.listeners.constraint;

public interface ConstraintHandler {
    String check(Object value);
}
