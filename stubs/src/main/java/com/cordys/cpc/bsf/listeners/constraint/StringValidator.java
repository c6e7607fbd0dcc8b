/* Stand-in for the WS-AppServer: a text attribute may be no longer than its maximum length. */
package com.cordys.cpc.bsf.listeners.constraint;

public class StringValidator implements ConstraintHandler {
    private final String attribute;
    private int maxLength = -1;

    public StringValidator(String attribute) {
        this.attribute = attribute;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public String check(Object value) {
        if (value != null && maxLength >= 0 && value.toString().length() > maxLength) {
            return "The value of " + attribute + " is longer than " + maxLength + " characters";
        }
        return null;
    }
}
