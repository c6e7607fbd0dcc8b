/* Stand-in for the WS-AppServer's class registry: a class's template id is its name. */
package com.cordys.cpc.bsf.runtime;

public class ClassRegistry {
    public static String getTemplateIdForClassName(String className) throws BsfClassRegistryException {
        try {
            Class.forName(className);
            return className;
        } catch (ClassNotFoundException e) {
            throw new BsfClassRegistryException("No class " + className);
        }
    }
}
