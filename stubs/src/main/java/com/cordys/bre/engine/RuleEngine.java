/* Stand-in for the rule engine: opens rule sessions. */
package com.cordys.bre.engine;

public class RuleEngine {
    public RuleSession createRuleSession(String uriBinding, String ruleSet, int event) {
        return new RuleSession(ruleSet);
    }
}
