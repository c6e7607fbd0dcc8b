/* Stand-in for the WS-AppServer's rule client: hands out the one rule engine. */
package com.cordys.cpc.bsf.breclient;

import com.cordys.bre.engine.RuleEngine;

public class RuleEngineManager {
    private static final RuleEngine ENGINE = new RuleEngine();

    public static RuleEngine getRuleEngine() {
        return ENGINE;
    }
}
