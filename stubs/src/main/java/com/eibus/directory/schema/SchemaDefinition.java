/* Stand-in for the host's directory schema: LDAP names map one to one to internal names. */
package com.eibus.directory.schema;

import java.util.HashMap;
import java.util.Map;

public class SchemaDefinition {
    private static final SchemaDefinition CURRENT = new SchemaDefinition();
    private final Map<String, AttributeDefinition> attributes = new HashMap<String, AttributeDefinition>();
    public final AttributeDefinition attrStdObjectClass = getAttrByLDAPDisplayName("objectClass");

    /** An attribute or class of the schema. */
    public static class AttributeDefinition {
        private final String name;

        AttributeDefinition(String name) {
            this.name = name;
        }

        public String getInternalName() {
            return name;
        }
    }

    public static SchemaDefinition getCurrent() {
        return CURRENT;
    }

    public boolean mustIgnoreAttr(String name) {
        return false;
    }

    public synchronized AttributeDefinition getAttrByLDAPDisplayName(String name) {
        AttributeDefinition def = attributes.get(name.toLowerCase());
        if (def == null) {
            def = new AttributeDefinition(name);
            attributes.put(name.toLowerCase(), def);
        }
        return def;
    }

    public AttributeDefinition getClassByLDAPDisplayName(String name) {
        return new AttributeDefinition(name);
    }
}
