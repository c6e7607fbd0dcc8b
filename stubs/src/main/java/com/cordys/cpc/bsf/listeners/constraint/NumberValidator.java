/* Stand-in for the WS-AppServer: a number attribute must hold a number. */
package com.cordys.cpc.bsf.listeners.constraint;

public class NumberValidator implements ConstraintHandler {
    private final String attribute;

    public NumberValidator(String attribute) {
        this.attribute = attribute;
    }

    public String check(Object value) {
        if (value != null && !(value instanceof Number)) {
            try {
                Double.parseDouble(value.toString());
            } catch (NumberFormatException e) {
                return "The value of " + attribute + " is not a number";
            }
        }
        return null;
    }
}
