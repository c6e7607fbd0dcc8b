/*
 * Stand-in for the rule engine: the "constraint" rule set checks the trigger object's own
 * constraint handlers; a violation is a RuleExecutionException.
 */
package com.cordys.bre.engine;

import com.cordys.bre.engine.exception.RuleExecutionException;
import com.cordys.cpc.bsf.busobject.BusObject;
import com.cordys.cpc.bsf.busobject.BusObjectManager;

public class RuleSession {
    private final String ruleSet;
    private XObject trigger;

    RuleSession(String ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setTransactionContext(BusObjectManager manager) {
    }

    public void setUser(String user) {
    }

    public void setTriggerObject(XObject trigger) {
        this.trigger = trigger;
    }

    public void executeRules() throws RuleExecutionException {
        if (!"constraint".equals(ruleSet)) {
            throw new RuleExecutionException("Unknown rule set " + ruleSet);
        }
        String violation = ((BusObject) trigger.getObject()).checkConstraints();
        if (violation != null) {
            throw new RuleExecutionException(violation);
        }
    }

    public void cleanUp() {
        trigger = null;
    }
}
