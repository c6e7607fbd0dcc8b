/*
 * Stand-in for the WS-AppServer: a business object keeps its properties, gives them as XML and
 * inserts itself as a row of the table named like its class (or the table it was read from).
 */
package com.cordys.cpc.bsf.busobject;

import com.cordys.cpc.bsf.busobject.exception.BsfRuntimeException;
import com.cordys.cpc.bsf.classinfo.AttributeInfo;
import com.cordys.cpc.bsf.classinfo.ClassInfo;
import com.cordys.cpc.bsf.listeners.constraint.ConstraintHandler;
import com.eibus.xml.nom.Node;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BusObject {
    private final BusObjectConfig config;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private final Map<String, BusObjectArray> relations = new LinkedHashMap<String, BusObjectArray>();
    String objectName = getClass().getSimpleName();

    public BusObject(BusObjectConfig config) {
        this.config = config;
    }

    protected static ClassInfo newClassInfo(Class<?> objectClass) {
        return new ClassInfo(objectClass);
    }

    public void onInsert() {
    }

    public void onUpdate() {
    }

    public void onDelete() {
    }

    public void makeTransient() {
    }

    public BusObjectManager getObjectManager() {
        return config == null || config.manager == null ? new BusObjectManager(null, BSF.getXMLDocument()) : config.manager;
    }

    public void setProperty(String name, Object value, int flags) {
        properties.put(name, value);
    }

    public String getStringProperty(String name) {
        Object value = properties.get(name);
        return value == null ? null : value.toString();
    }

    public long getLongProperty(String name) {
        Object value = properties.get(name);
        return value == null ? 0 : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public Date getDateTimestampProperty(String name) {
        return (Date) properties.get(name);
    }

    protected BusObjectArray _getMultiRelation(String name, boolean create) {
        BusObjectArray array = relations.get(name);
        if (array == null && create) {
            array = new BusObjectArray(new ArrayList<Object>());
            relations.put(name, array);
        }
        return array;
    }

    protected BusObjectIterator getMultiRelationObjects(String name) {
        return _getMultiRelation(name, true).elements();
    }

    /** The object as XML: an element named by the object holding one element a property. */
    public int _getObjectData() {
        int node = BSF.getXMLDocument().createElement(objectName);
        for (Map.Entry<String, Object> p : properties.entrySet()) {
            Object v = p.getValue();
            String text = v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format((Date) v) : v == null ? null : v.toString();
            Node.createTextElement(p.getKey(), text, node);
        }
        for (BusObjectArray array : relations.values()) {
            for (Object child : array.objects) {
                Node.appendToChildren(((BusObject) child)._getObjectData(), node);
            }
        }
        return node;
    }

    /** What breaks the constraints of the class's attributes, or null. */
    public String checkConstraints() {
        try {
            ClassInfo info = (ClassInfo) getClass().getMethod("_getClassInfo").invoke(null);
            for (AttributeInfo attribute : info.getAttributeInfos()) {
                for (ConstraintHandler handler : attribute.getConstraintHandlers()) {
                    String violation = handler.check(properties.get(attribute.getName()));
                    if (violation != null) {
                        return violation;
                    }
                }
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Exception e) {
            throw new BsfRuntimeException(e);
        }
    }

    /** Inserts the set properties as a new row; columns left out get the database's values. */
    public void insert() {
        onInsert();
        String violation = checkConstraints();
        if (violation != null) {
            throw new BsfRuntimeException(violation);
        }
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (String name : properties.keySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append('"').append(name).append('"');
            marks.append(marks.length() == 0 ? "?" : ", ?");
        }
        String sql = "insert into \"" + objectName + "\" (" + columns + ") values (" + marks + ")";
        synchronized (Database.class) {
            try (PreparedStatement st = Database.getConnection().prepareStatement(sql)) {
                int i = 1;
                for (Object value : properties.values()) {
                    st.setObject(i++, value instanceof Date ? new java.sql.Timestamp(((Date) value).getTime()) : value);
                }
                st.executeUpdate();
            } catch (SQLException e) {
                throw new BsfRuntimeException("Insert into " + objectName + " failed: " + e.getMessage(), e);
            }
        }
    }
}
