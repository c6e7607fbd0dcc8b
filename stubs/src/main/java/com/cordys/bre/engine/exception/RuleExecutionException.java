/* Stand-in for the rule engine: a rule failed or was broken. */
package com.cordys.bre.engine.exception;

public class RuleExecutionException extends Exception {
    private static final long serialVersionUID = 1L;

    public RuleExecutionException(String message) {
        super(message);
    }

    public RuleExecutionException(Throwable cause) {
        super(cause);
    }
}
