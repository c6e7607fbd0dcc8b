/* Stand-in for the rule engine: the events that trigger rules. */
package com.cordys.bre.engine;

public class TriggerEvents {
    public static final int INSERT = 1;
}
