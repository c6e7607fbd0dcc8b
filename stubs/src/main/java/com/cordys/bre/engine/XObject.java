/* Stand-in for the rule engine: the object rules run on. */
package com.cordys.bre.engine;

public interface XObject {
    Object getObject();
}
