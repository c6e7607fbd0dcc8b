/*
 * Stand-in for the WS-AppServer: runs a select over JDBC, binding each :name placeholder as a
 * parameter, and gives the rows as business objects of the result class.
 */
package com.cordys.cpc.bsf.busobject;

import com.cordys.cpc.bsf.busobject.exception.BsfRuntimeException;
import com.cordys.cpc.bsf.query.Cursor;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryObject {
    private static final Pattern PARAMETER = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private final String query;
    private final Map<String, Object> parameters = new HashMap<String, Object>();
    private Class<?> resultClass = AnonymousBusObject.class;
    private int maxRows;

    public QueryObject(String query) {
        this.query = query;
    }

    public void addParameter(String name, String column, int type, Object value) {
        parameters.put(name, value);
    }

    public void setResultClass(Class<?> resultClass) {
        this.resultClass = resultClass;
    }

    public void setCursor(Cursor cursor) {
        maxRows = cursor == null ? 0 : cursor.getMaxRows();
    }

    public BusObject getObject() {
        List<Object> rows = run(1);
        return rows.isEmpty() ? null : (BusObject) rows.get(0);
    }

    public BusObjectIterator getObjects() {
        return new BusObjectIterator(run(maxRows));
    }

    private List<Object> run(int limit) {
        List<String> names = new ArrayList<String>();
        StringBuffer sql = new StringBuffer();
        Matcher m = PARAMETER.matcher(query);
        while (m.find()) {
            names.add(m.group(1));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        List<Object> result = new ArrayList<Object>();
        synchronized (Database.class) {
            try (PreparedStatement st = Database.getConnection().prepareStatement(sql.toString())) {
                for (int i = 0; i < names.size(); i++) {
                    st.setObject(i + 1, parameters.get(names.get(i)));
                }
                if (limit > 0) {
                    st.setMaxRows(limit);
                }
                ResultSet rs = st.executeQuery();
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    BusObject bo = (BusObject) resultClass.getConstructor(BusObjectConfig.class).newInstance((Object) null);
                    if (resultClass == AnonymousBusObject.class && md.getTableName(1).length() > 0) {
                        bo.objectName = md.getTableName(1);
                    }
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        Object value = rs.getObject(c);
                        bo.setProperty(md.getColumnLabel(c), value instanceof java.sql.Timestamp ? new java.util.Date(((java.sql.Timestamp) value).getTime()) : value, 0);
                    }
                    result.add(bo);
                }
            } catch (SQLException e) {
                throw new BsfRuntimeException("Query failed: " + e.getMessage(), e);
            } catch (ReflectiveOperationException e) {
                throw new BsfRuntimeException(e);
            }
        }
        return result;
    }
}
