/* Stand-in for the WS-AppServer: one attribute of a business object class and its constraints. */
package com.cordys.cpc.bsf.classinfo;

import com.cordys.cpc.bsf.listeners.constraint.ConstraintHandler;

import java.util.ArrayList;
import java.util.List;

public class AttributeInfo {
    private final String name;
    private String javaName;
    private Class<?> attributeClass;
    private final List<ConstraintHandler> handlers = new ArrayList<ConstraintHandler>();

    public AttributeInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setJavaName(String javaName) {
        this.javaName = javaName;
    }

    public void setAttributeClass(Class<?> attributeClass) {
        this.attributeClass = attributeClass;
    }

    public void addConstraintHandler(ConstraintHandler handler) {
        handlers.add(handler);
    }

    public List<ConstraintHandler> getConstraintHandlers() {
        return handlers;
    }
}
