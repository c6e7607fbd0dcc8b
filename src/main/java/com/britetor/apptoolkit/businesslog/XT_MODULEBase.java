/*
 * Describes the XT_MODULE business object to the framework and gives static queries for loading
 * it. The object has two string attributes: MODULE_ID, which is its unique key and at most 2
 * characters, and MODULE_NAME, which is at most 20. The attribute metadata is built once, on the
 * first call to _getClassInfo, and then cached. The query methods return one row by key, all rows
 * in a key range, or the rows before or after a key one page at a time through a Cursor.
 */
package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.QueryObject;
import com.cordys.cpc.bsf.busobject.StateBusObject;
import com.cordys.cpc.bsf.classinfo.AttributeInfo;
import com.cordys.cpc.bsf.classinfo.ClassInfo;
import com.cordys.cpc.bsf.listeners.constraint.StringValidator;
import com.cordys.cpc.bsf.query.Cursor;

public abstract class XT_MODULEBase extends StateBusObject 
{
    public final static String ATTR_MODULE_ID = "MODULE_ID";
    
    public final static String ATTR_MODULE_NAME = "MODULE_NAME";

    /**
     * Built lazily and shared by every instance; it stays null until the first _getClassInfo call.
     */
    private static ClassInfo s_classInfo = null;

    /**
     * Synchronized so that two threads arriving together cannot both build and register the
     * metadata.
     */
    public static synchronized ClassInfo _getClassInfo()
    {
        if (s_classInfo == null)
        {
            s_classInfo = newClassInfo(XT_MODULE.class);
            // MODULE_ID alone forms the unique identifier, so lookups by key match at most one
            // row.
            s_classInfo.setUIDElements(new String[]{"MODULE_ID"});
            
            AttributeInfo attr;
            StringValidator stringValidator;

            attr = new AttributeInfo("MODULE_ID");
            attr.setJavaName("MODULE_ID");
            attr.setAttributeClass(java.lang.String.class);
            stringValidator = new StringValidator("MODULE_ID");
            // The validator limits MODULE_ID to 2 characters; MODULE_NAME below is limited to 20.
            stringValidator.setMaxLength(2);
            attr.addConstraintHandler(stringValidator);
            s_classInfo.addAttributeInfo(attr);

            attr = new AttributeInfo("MODULE_NAME");
            attr.setJavaName("MODULE_NAME");
            attr.setAttributeClass(java.lang.String.class);
            stringValidator = new StringValidator("MODULE_NAME");
            stringValidator.setMaxLength(20);
            attr.addConstraintHandler(stringValidator);
            s_classInfo.addAttributeInfo(attr);
        }
        
        return s_classInfo;
    }

    public XT_MODULEBase(BusObjectConfig config)
    {
        super(config);
    }

    public String getMODULE_ID()
    {
        return getStringProperty(ATTR_MODULE_ID);
    }
    
    public void setMODULE_ID(String value)
    {
        setProperty(ATTR_MODULE_ID, value, 0);
    }
    
    public String getMODULE_NAME()
    {
        return getStringProperty(ATTR_MODULE_NAME);
    }
    
    public void setMODULE_NAME(String value)
    {
        setProperty(ATTR_MODULE_NAME, value, 0);
    }
    
    public static XT_MODULE getXtModuleObject(String MODULE_ID)
    {
        final String queryText = "select * from \"XT_MODULE\" where \"MODULE_ID\" = :MODULE_ID";
        QueryObject query = new QueryObject(queryText);
        // The id is passed as a bound parameter rather than concatenated into the SQL text.
        query.addParameter("MODULE_ID", "XT_MODULE.MODULE_ID", 1, MODULE_ID);
        query.setResultClass(XT_MODULE.class);
        return (XT_MODULE)query.getObject();
    }
    
    public static BusObjectIterator getXtModuleObjects(String fromMODULE_ID, String toMODULE_ID)
    {
        // SQL BETWEEN includes both ends, so rows equal to either bound are returned.
        final String queryText = "select * from \"XT_MODULE\" where \"MODULE_ID\" between :fromMODULE_ID and :toMODULE_ID";
        QueryObject query = new QueryObject(queryText);
        query.addParameter("fromMODULE_ID", "XT_MODULE.MODULE_ID", 1, fromMODULE_ID);
        query.addParameter("toMODULE_ID", "XT_MODULE.MODULE_ID", 1, toMODULE_ID);
        query.setResultClass(XT_MODULE.class);
        return query.getObjects();
    }
    
    public static BusObjectIterator getNextXtModuleObjects(String MODULE_ID, Cursor cursor)
    {
        // The strict comparison leaves out the given key itself; the ascending order makes the
        // cursor page forward from it.
        final String queryText = "select * from \"XT_MODULE\" where (\"MODULE_ID\" > :MODULE_ID) order by \"MODULE_ID\" asc";
        QueryObject query = new QueryObject(queryText);
        query.addParameter("MODULE_ID", "XT_MODULE.MODULE_ID", 1, MODULE_ID);
        query.setResultClass(XT_MODULE.class);
        query.setCursor(cursor);
        return query.getObjects();
    }

    public static BusObjectIterator getPreviousXtModuleObjects(String MODULE_ID, Cursor cursor)
    {
        // The descending order returns the nearest preceding keys first when paging backwards.
        final String queryText = "select * from \"XT_MODULE\" where (\"MODULE_ID\" < :MODULE_ID) order by \"MODULE_ID\" desc";
        QueryObject query = new QueryObject(queryText);
        query.addParameter("MODULE_ID", "XT_MODULE.MODULE_ID", 1, MODULE_ID);
        query.setResultClass(XT_MODULE.class);
        query.setCursor(cursor);
        return query.getObjects();
    }
}
