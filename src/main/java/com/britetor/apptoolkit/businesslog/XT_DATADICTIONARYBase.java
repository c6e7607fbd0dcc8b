package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.QueryObject;
import com.cordys.cpc.bsf.busobject.StateBusObject;
import com.cordys.cpc.bsf.classinfo.AttributeInfo;
import com.cordys.cpc.bsf.classinfo.ClassInfo;
import com.cordys.cpc.bsf.listeners.constraint.NumberValidator;
import com.cordys.cpc.bsf.listeners.constraint.StringValidator;
import com.cordys.cpc.bsf.query.Cursor;

/**
 * Base for XT_DATADICTIONARY, holding its attribute metadata, typed accessors and ID lookups. It
 * is abstract, so instances come from a subclass such as the XT_DATADICTIONARY class registered in
 * _getClassInfo.
 */
public abstract class XT_DATADICTIONARYBase
   extends StateBusObject
{
   /**
    * Each constant is the property key the accessors below pass to get/setProperty. It must equal
    * the attribute name registered in _getClassInfo, or the accessors and the registered metadata
    * stop describing the same attribute.
    */
   public static final String ATTR_ID = "ID";
   public static final String ATTR_TABLE_NAME = "TABLE_NAME";
   public static final String ATTR_TABLE_DESC = "TABLE_DESC";
   public static final String ATTR_COLUMN_NAME = "COLUMN_NAME";
   public static final String ATTR_COLUMN_DESC = "COLUMN_DESC";
   public static final String ATTR_TYPE = "TYPE";
   public static final String ATTR_KEY_COLUMN = "KEY_COLUMN";
   public static final String ATTR_COMMENT = "COMMENT";
   /**
    * Filled on the first _getClassInfo call and returned unchanged on every later call.
    */
   private static ClassInfo s_classInfo = null;

   /**
    * This method is used internally by the framework.
    *
    * @return The ClassInfo object for this class.
    */
   public static synchronized ClassInfo _getClassInfo()
   {
      // The metadata is built only once. Later calls skip this block, so edits here take effect
      // only when the class is loaded afresh.
      if (s_classInfo == null) {
         // The concrete XT_DATADICTIONARY class is registered, not this abstract base, so the
         // metadata matches the result class the lookup queries below produce.
         s_classInfo = newClassInfo(XT_DATADICTIONARY.class);

         // Set the UID elements
         s_classInfo.setUIDElements(new String[]{"ID"});

         // One AttributeInfo variable is reused. Each block must reach addAttributeInfo before the
         // variable is reassigned, or that attribute is silently dropped.
         AttributeInfo attrInfo;

         // BSF managed object ID attribute
         attrInfo = new AttributeInfo("ID");
         attrInfo.setJavaName("ID");
         // ID is a primitive long, matching getID and setID. It is the only UID element set above,
         // and every lookup query in this class filters on it.
         attrInfo.setAttributeClass(long.class);
         // Add any constraint listeners
         NumberValidator v0 = new NumberValidator("ID");
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v0);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_TABLE_NAME to attribute TABLE_NAME of type string.
         attrInfo = new AttributeInfo("TABLE_NAME");
         attrInfo.setJavaName("TABLE_NAME");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v1 = new StringValidator("TABLE_NAME");
         // set max length for attribute
         v1.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v1);
         // TABLE_NAME, TABLE_DESC, COLUMN_NAME, COLUMN_DESC and COMMENT are each capped at 50
         // characters by their validators. Keep each cap in step with the table column it maps.
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_TABLE_DESC to attribute TABLE_DESC of type string.
         attrInfo = new AttributeInfo("TABLE_DESC");
         attrInfo.setJavaName("TABLE_DESC");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v2 = new StringValidator("TABLE_DESC");
         // set max length for attribute
         v2.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v2);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_COLUMN_NAME to attribute COLUMN_NAME of type string.
         attrInfo = new AttributeInfo("COLUMN_NAME");
         attrInfo.setJavaName("COLUMN_NAME");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v3 = new StringValidator("COLUMN_NAME");
         // set max length for attribute
         v3.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v3);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_COLUMN_DESC to attribute COLUMN_DESC of type string.
         attrInfo = new AttributeInfo("COLUMN_DESC");
         attrInfo.setJavaName("COLUMN_DESC");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v4 = new StringValidator("COLUMN_DESC");
         // set max length for attribute
         v4.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v4);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_TYPE to attribute TYPE of type string.
         attrInfo = new AttributeInfo("TYPE");
         attrInfo.setJavaName("TYPE");
         // TYPE and KEY_COLUMN accept at most one character each, so only a single-character code
         // can pass their validators.
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v5 = new StringValidator("TYPE");
         // set max length for attribute
         v5.setMaxLength(1);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v5);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_KEY_COLUMN to attribute KEY_COLUMN of type string.
         attrInfo = new AttributeInfo("KEY_COLUMN");
         attrInfo.setJavaName("KEY_COLUMN");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v6 = new StringValidator("KEY_COLUMN");
         // set max length for attribute
         v6.setMaxLength(1);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v6);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_COMMENT to attribute COMMENT of type string.
         attrInfo = new AttributeInfo("COMMENT");
         attrInfo.setJavaName("COMMENT");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v7 = new StringValidator("COMMENT");
         // set max length for attribute
         v7.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v7);
         s_classInfo.addAttributeInfo(attrInfo);

      }
      return s_classInfo;
   }
    
   /** 
    * Constructor for an existing object.
    * 
    * @param  config 
    *         The configuration object for this business object.
    */ 
   public XT_DATADICTIONARYBase(BusObjectConfig config)
   {
      super(config);
   }

   /** 
    * Get the value of the attribute ID.
    * 
    * @return The value of the attribute ID.
    */ 
   public long getID()
   {
      return getLongProperty(ATTR_ID);
   }

   /** 
    * Set the attribute ID.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setID(long value)
   {
      setProperty(ATTR_ID, value, 0);
   }

   /** 
    * Get the value of the attribute TABLE_NAME.
    * 
    * @return The value of the attribute TABLE_NAME.
    */ 
   public String getTABLE_NAME()
   {
      return getStringProperty(ATTR_TABLE_NAME);
   }

   /** 
    * Set the attribute TABLE_NAME.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setTABLE_NAME(String value)
   {
      setProperty(ATTR_TABLE_NAME, value, 0);
   }

   /** 
    * Get the value of the attribute TABLE_DESC.
    * 
    * @return The value of the attribute TABLE_DESC.
    */ 
   public String getTABLE_DESC()
   {
      return getStringProperty(ATTR_TABLE_DESC);
   }

   /** 
    * Set the attribute TABLE_DESC.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setTABLE_DESC(String value)
   {
      setProperty(ATTR_TABLE_DESC, value, 0);
   }

   /** 
    * Get the value of the attribute COLUMN_NAME.
    * 
    * @return The value of the attribute COLUMN_NAME.
    */ 
   public String getCOLUMN_NAME()
   {
      return getStringProperty(ATTR_COLUMN_NAME);
   }

   /** 
    * Set the attribute COLUMN_NAME.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setCOLUMN_NAME(String value)
   {
      setProperty(ATTR_COLUMN_NAME, value, 0);
   }

   /** 
    * Get the value of the attribute COLUMN_DESC.
    * 
    * @return The value of the attribute COLUMN_DESC.
    */ 
   public String getCOLUMN_DESC()
   {
      return getStringProperty(ATTR_COLUMN_DESC);
   }

   /** 
    * Set the attribute COLUMN_DESC.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setCOLUMN_DESC(String value)
   {
      setProperty(ATTR_COLUMN_DESC, value, 0);
   }

   /** 
    * Get the value of the attribute TYPE.
    * 
    * @return The value of the attribute TYPE.
    */ 
   public String getTYPE()
   {
      return getStringProperty(ATTR_TYPE);
   }

   /** 
    * Set the attribute TYPE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setTYPE(String value)
   {
      setProperty(ATTR_TYPE, value, 0);
   }

   /** 
    * Get the value of the attribute KEY_COLUMN.
    * 
    * @return The value of the attribute KEY_COLUMN.
    */ 
   public String getKEY_COLUMN()
   {
      return getStringProperty(ATTR_KEY_COLUMN);
   }

   /** 
    * Set the attribute KEY_COLUMN.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setKEY_COLUMN(String value)
   {
      setProperty(ATTR_KEY_COLUMN, value, 0);
   }

   /** 
    * Get the value of the attribute COMMENT.
    * 
    * @return The value of the attribute COMMENT.
    */ 
   public String getCOMMENT()
   {
      return getStringProperty(ATTR_COMMENT);
   }

   /** 
    * Set the attribute COMMENT.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setCOMMENT(String value)
   {
      setProperty(ATTR_COMMENT, value, 0);
   }

   /** 
    * Returns XT_DATADICTIONARY object being uniquely identified in the storage by the id.
    *
    * @param   ID  Id for this object.
    * @return  XT_DATADICTIONARY  The associated object.
    */ 
   public static XT_DATADICTIONARY getXT_DataDictionaryObject(long ID)
   {
      // Table and column names are quoted, so they must match the stored names' case exactly. The
      // ":ID" placeholder binds to the parameter named ATTR_ID, whose value "ID" must stay equal
      // to it.
      String queryString = "select * from \"XT_DATADICTIONARY\" where \"ID\" = :ID";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_DATADICTIONARY.ID", 2, new Long(ID));
      qObj.setResultClass(XT_DATADICTIONARY.class);
      
      // ID is the UID element, so the query targets a single row. The result is cast to the class
      // given to setResultClass.
      return (XT_DATADICTIONARY)qObj.getObject();
   }

   /**
    * Returns back the XT_DATADICTIONARY objects whose unique identifiers fall in the range of the specified arguments
    *
    * @param   fromID   Unique key range start.
    * @param   toID     Unique key range end..
    * @return  BusObjectIterator  iterator over the XT_DATADICTIONARY objects.
    */ 
   public static BusObjectIterator getXT_DataDictionaryObjects(long fromID, long toID)
   {
      // BETWEEN includes both ends: fromID 5 and toID 8 yields IDs 5, 6, 7 and 8 where they exist.
      // If fromID is greater than toID, nothing matches. No order is requested, so row order is
      // left to the database.
      String queryString = "select * from \"XT_DATADICTIONARY\" where \"ID\" between :fromID and :toID";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter("fromID", "XT_DATADICTIONARY.ID", 2, new Long(fromID));
      qObj.addParameter("toID", "XT_DATADICTIONARY.ID", 2, new Long(toID));
      qObj.setResultClass(XT_DATADICTIONARY.class);
      
      return qObj.getObjects();
   }

   /**
    * Returns back the XT_DATADICTIONARY objects whose unique identifiers are greater than the specified ID and
    * sorted in ascending order, fetched through the specified cursor.
    *
    * @param   ID     Unique key to look from.
    * @param   cursor Cursor to use while fetching from the DB.
    * @return  BusObjectIterator  iterator over the XT_DATADICTIONARY objects.
    */ 
   public static BusObjectIterator getNextXT_DataDictionaryObjects(long ID, Cursor cursor)
   {
      // The strict ">" lets a caller pass the last ID it received to get the following rows
      // without repeating that one. For ID 10 the rows start at the lowest ID above 10. Ascending
      // order keeps successive pages contiguous.
      String queryString = "select * from \"XT_DATADICTIONARY\" where (\"ID\" > :ID) order by \"ID\" asc";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_DATADICTIONARY.ID", 2, new Long(ID));
      qObj.setResultClass(XT_DATADICTIONARY.class);
      qObj.setCursor(cursor);
      
      return qObj.getObjects();
   }

   /**
    * Returns back the XT_DATADICTIONARY objects whose unique identifiers are lesser than the specified ID and
    * sorted in descending order, fetched through the specified cursor.
    *
    * @param   ID     Unique key to look from.
    * @param   cursor Cursor to use while fetching from the DB.
    * @return  BusObjectIterator  iterator over the XT_DATADICTIONARY objects.
    */ 
   public static BusObjectIterator getPreviousXT_DataDictionaryObjects(long ID, Cursor cursor)
   {
      // Mirror of the next-page query. The strict "<" with descending order returns the nearest
      // lower IDs first, so ID 10 yields 9, 8 and so on, excluding 10 itself.
      String queryString = "select * from \"XT_DATADICTIONARY\" where (\"ID\" < :ID) order by \"ID\" desc";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_DATADICTIONARY.ID", 2, new Long(ID));
      qObj.setResultClass(XT_DATADICTIONARY.class);
      qObj.setCursor(cursor);
      
      return qObj.getObjects();
   }

}
