/*
 * Mapping base for a bus object with string attributes name and description and a composite,
 * multi-occurrence relation sqltexts whose items each carry one sqltext string. The outer and
 * nested classes each build their ClassInfo descriptor lazily, once, under a class lock, and cache
 * it in their own static field. The accessors read and write properties by those same literal
 * names and manage children through the relation key.
 */
package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.CustomBusObject;
import com.cordys.cpc.bsf.classinfo.AttributeInfo;
import com.cordys.cpc.bsf.classinfo.ClassInfo;
import com.cordys.cpc.bsf.classinfo.RelationInfo_Composite;

/**
 * Facade class for busprops SQLTemplate.
 */
public abstract class SQLTemplateBase extends CustomBusObject {

    /**
     * These constants equal the literal names used in _getClassInfo and the accessors; changing
     * one without the others breaks the mapping.
     */
    public static final String ATTR_name = "name";
    public static final String ATTR_description = "description";
    /**
     * Relation key also repeated as a literal in the relation accessors below.
     */
    private static final String REL_sqltexts = "COMP:sqltexts";
    private static ClassInfo s_classInfo = null;

    /**
     * This method is used by the framework only.
     *
     * @return the mapping descriptor for this object.
     */
    public static synchronized ClassInfo _getClassInfo() {
        // The first caller builds the descriptor; later calls return the cached one, and
        // synchronized prevents a half-built descriptor from being shared.
        if (s_classInfo == null) {
            s_classInfo = newClassInfo(SQLTemplate.class);
            // An empty array, so no attribute is declared as the object's unique identifier.
            s_classInfo.setUIDElements(new String[] {});

            // Maps the XML element name to the Java property name as a String; description below
            // follows the same pattern.
            AttributeInfo ai = new AttributeInfo("name");
            ai.setJavaName("name");
            ai.setAttributeClass(String.class);
            s_classInfo.addAttributeInfo(ai);

            AttributeInfo ai1 = new AttributeInfo("description");
            ai1.setJavaName("description");
            ai1.setAttributeClass(String.class);
            s_classInfo.addAttributeInfo(ai1);

            // Multi-occurrence is set to true, so one template can hold any number of sqltexts
            // children, each typed as SQLTemplate.sqltexts.
            RelationInfo_Composite ri =
                new RelationInfo_Composite("COMP:sqltexts");
            ri.setName("sqltexts");
            ri.setMultiOcc(true);
            ri.setRelatedClass(SQLTemplate.sqltexts.class);
            s_classInfo.addRelationInfo(ri);

        }

        return s_classInfo;
    }

    /**
     * This constructor is used by the framework only.
     *
     * @param config Configuration describing this object.
     */
    public SQLTemplateBase(BusObjectConfig config) {
        super(config);
    }

    public String getName() {
        return getStringProperty("name");
    }

    public void setName(String value) {
        setProperty("name", value, 0);
    }

    public String getDescription() {
        return getStringProperty("description");
    }

    public void setDescription(String value) {
        setProperty("description", value, 0);
    }

    /**
     * Iterates over the sqltexts children currently held by the relation.
     */
    public BusObjectIterator getSqltextsObjects() {
        return getMultiRelationObjects("COMP:sqltexts");
    }

    /**
     * Returns the object the relation reports as added, cast to the child type.
     */
    public SQLTemplate.sqltexts addSqltextsObject(SQLTemplate.sqltexts a_sqltexts) {
        return ((SQLTemplate.sqltexts) _getMultiRelation("COMP:sqltexts",
                true).addObject(a_sqltexts));
    }

    public void removeSqltextsObject(SQLTemplate.sqltexts a_sqltexts) {
        _getMultiRelation("COMP:sqltexts", true).removeObject(a_sqltexts);
    }

    /**
     * Base for each child item; it has its own static descriptor cache, separate from the outer
     * class's one.
     */
    public abstract static class sqltextsBase extends CustomBusObject {

        public static final String ATTR_sqltext = "sqltext";
        private static ClassInfo s_classInfo = null;

        public static synchronized ClassInfo _getClassInfo() {
            if (s_classInfo == null) {
                s_classInfo = newClassInfo(SQLTemplate.sqltexts.class);
                s_classInfo.setUIDElements(new String[] {});

                AttributeInfo ai = new AttributeInfo("sqltext");
                ai.setJavaName("sqltext");
                ai.setAttributeClass(String.class);
                s_classInfo.addAttributeInfo(ai);

            }

            return s_classInfo;
        }

        public sqltextsBase(BusObjectConfig config) {
            super(config);
        }

        public String getSqltext() {
            return getStringProperty("sqltext");
        }

        public void setSqltext(String value) {
            setProperty("sqltext", value, 0);
        }

    }

}
