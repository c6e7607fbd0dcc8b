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

import java.util.Date;

/**
 * Base for XT_LOG, holding its attribute metadata, typed accessors and ID lookups. It is abstract,
 * so instances come from a subclass such as the XT_LOG class registered in _getClassInfo.
 */
public abstract class XT_LOGBase
   extends StateBusObject
{
   /**
    * Each constant is the property key the accessors pass to get/setProperty. It must equal the
    * attribute name registered in _getClassInfo, or the accessors and the registered metadata stop
    * describing the same attribute.
    */
   public static final String ATTR_ID = "ID";
   public static final String ATTR_OP_DN = "OP_DN";
   public static final String ATTR_OP_MODULE = "OP_MODULE";
   public static final String ATTR_OP_MACHINE = "OP_MACHINE";
   public static final String ATTR_OP_TIME = "OP_TIME";
   public static final String ATTR_LOG_TYPE = "LOG_TYPE";
   public static final String ATTR_BO = "BO";
   public static final String ATTR_BO_ID1 = "BO_ID1";
   public static final String ATTR_BO_ID2 = "BO_ID2";
   public static final String ATTR_BO_ID3 = "BO_ID3";
   public static final String ATTR_OP_TYPE = "OP_TYPE";
   public static final String ATTR_OP_CONTENT = "OP_CONTENT";
   public static final String ATTR_COMMENT = "COMMENT";
   /**
    * The key "SEVIRITY" is used verbatim by the registration and by both accessors. Any rename
    * must update all three together.
    */
   public static final String ATTR_SEVIRITY = "SEVIRITY";
   public static final String ATTR_LOCATION = "LOCATION";
   public static final String ATTR_MESSAGE = "MESSAGE";
   public static final String ATTR_THROWABLE = "THROWABLE";
   public static final String ATTR_THREAD = "THREAD";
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
         // The concrete XT_LOG class is registered, not this abstract base, so the metadata
         // matches the result class the lookup queries produce.
         s_classInfo = newClassInfo(XT_LOG.class);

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

         // Map table column ATTR_OP_DN to attribute OP_DN of type string.
         attrInfo = new AttributeInfo("OP_DN");
         // OP_DN and LOCATION allow 100 characters. OP_MODULE, OP_MACHINE, BO, BO_ID1 to BO_ID3,
         // COMMENT and THREAD allow 50. The getter docs repeat these caps, so a change must be
         // made in both places.
         attrInfo.setJavaName("OP_DN");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v1 = new StringValidator("OP_DN");
         // set max length for attribute
         v1.setMaxLength(100);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v1);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_OP_MODULE to attribute OP_MODULE of type string.
         attrInfo = new AttributeInfo("OP_MODULE");
         attrInfo.setJavaName("OP_MODULE");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v2 = new StringValidator("OP_MODULE");
         // set max length for attribute
         v2.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v2);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_OP_MACHINE to attribute OP_MACHINE of type string.
         attrInfo = new AttributeInfo("OP_MACHINE");
         attrInfo.setJavaName("OP_MACHINE");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v3 = new StringValidator("OP_MACHINE");
         // set max length for attribute
         v3.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v3);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_OP_TIME to attribute OP_TIME of type time-stamp.
         attrInfo = new AttributeInfo("OP_TIME");
         attrInfo.setJavaName("OP_TIME");
         // OP_TIME is the only attribute without a constraint handler. It is typed Date and read
         // back through getDateTimestampProperty, so the accessors work with a timestamp rather
         // than text.
         attrInfo.setAttributeClass(Date.class);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_LOG_TYPE to attribute LOG_TYPE of type string.
         attrInfo = new AttributeInfo("LOG_TYPE");
         attrInfo.setJavaName("LOG_TYPE");
         // LOG_TYPE and OP_TYPE are limited to one character, so only a single-character code
         // passes their validators.
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v4 = new StringValidator("LOG_TYPE");
         // set max length for attribute
         v4.setMaxLength(1);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v4);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_BO to attribute BO of type string.
         attrInfo = new AttributeInfo("BO");
         attrInfo.setJavaName("BO");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v5 = new StringValidator("BO");
         // set max length for attribute
         v5.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v5);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_BO_ID1 to attribute BO_ID1 of type string.
         attrInfo = new AttributeInfo("BO_ID1");
         attrInfo.setJavaName("BO_ID1");
         // Unlike the long ID, BO_ID1 to BO_ID3 are strings, so they hold text keys of up to 50
         // characters.
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v6 = new StringValidator("BO_ID1");
         // set max length for attribute
         v6.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v6);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_BO_ID2 to attribute BO_ID2 of type string.
         attrInfo = new AttributeInfo("BO_ID2");
         attrInfo.setJavaName("BO_ID2");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v7 = new StringValidator("BO_ID2");
         // set max length for attribute
         v7.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v7);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_BO_ID3 to attribute BO_ID3 of type string.
         attrInfo = new AttributeInfo("BO_ID3");
         attrInfo.setJavaName("BO_ID3");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v8 = new StringValidator("BO_ID3");
         // set max length for attribute
         v8.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v8);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_OP_TYPE to attribute OP_TYPE of type string.
         attrInfo = new AttributeInfo("OP_TYPE");
         attrInfo.setJavaName("OP_TYPE");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v9 = new StringValidator("OP_TYPE");
         // set max length for attribute
         v9.setMaxLength(1);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v9);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_OP_CONTENT to attribute OP_CONTENT of type string.
         attrInfo = new AttributeInfo("OP_CONTENT");
         attrInfo.setJavaName("OP_CONTENT");
         // OP_CONTENT, MESSAGE and THROWABLE share the largest cap, 1024 characters. Longer text
         // must be shortened by the caller to pass these validators.
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v10 = new StringValidator("OP_CONTENT");
         // set max length for attribute
         v10.setMaxLength(1024);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v10);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_COMMENT to attribute COMMENT of type string.
         attrInfo = new AttributeInfo("COMMENT");
         attrInfo.setJavaName("COMMENT");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v11 = new StringValidator("COMMENT");
         // set max length for attribute
         v11.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v11);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_SEVIRITY to attribute SEVIRITY of type string.
         attrInfo = new AttributeInfo("SEVIRITY");
         attrInfo.setJavaName("SEVIRITY");
         // SEVIRITY is capped at 10 characters, the tightest limit after the one-character codes.
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v12 = new StringValidator("SEVIRITY");
         // set max length for attribute
         v12.setMaxLength(10);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v12);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_LOCATION to attribute LOCATION of type string.
         attrInfo = new AttributeInfo("LOCATION");
         attrInfo.setJavaName("LOCATION");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v13 = new StringValidator("LOCATION");
         // set max length for attribute
         v13.setMaxLength(100);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v13);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_MESSAGE to attribute MESSAGE of type string.
         attrInfo = new AttributeInfo("MESSAGE");
         attrInfo.setJavaName("MESSAGE");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v14 = new StringValidator("MESSAGE");
         // set max length for attribute
         v14.setMaxLength(1024);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v14);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_THROWABLE to attribute THROWABLE of type string.
         attrInfo = new AttributeInfo("THROWABLE");
         attrInfo.setJavaName("THROWABLE");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v15 = new StringValidator("THROWABLE");
         // set max length for attribute
         v15.setMaxLength(1024);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v15);
         s_classInfo.addAttributeInfo(attrInfo);

         // Map table column ATTR_THREAD to attribute THREAD of type string.
         attrInfo = new AttributeInfo("THREAD");
         attrInfo.setJavaName("THREAD");
         attrInfo.setAttributeClass(String.class);
         // Add any constraint listeners
         StringValidator v16 = new StringValidator("THREAD");
         // set max length for attribute
         v16.setMaxLength(50);
         // add constraint handler listener.
         attrInfo.addConstraintHandler(v16);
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
   public XT_LOGBase(BusObjectConfig config)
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
    * Get the value of the attribute OP_DN.
    *
    * <ul>
    *    <li>Max Length: 100</li>
    * </ul>
    * @return The value of the attribute OP_DN.
    */ 
   public String getOP_DN()
   {
      return getStringProperty(ATTR_OP_DN);
   }

   /** 
    * Set the attribute OP_DN.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_DN(String value)
   {
      // The 100-character cap listed on the getter applies to values set here. It is enforced by
      // the validator registered in _getClassInfo, not by this method.
      setProperty(ATTR_OP_DN, value, 0);
   }

   /** 
    * Get the value of the attribute OP_MODULE.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute OP_MODULE.
    */ 
   public String getOP_MODULE()
   {
      return getStringProperty(ATTR_OP_MODULE);
   }

   /** 
    * Set the attribute OP_MODULE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_MODULE(String value)
   {
      setProperty(ATTR_OP_MODULE, value, 0);
   }

   /** 
    * Get the value of the attribute OP_MACHINE.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute OP_MACHINE.
    */ 
   public String getOP_MACHINE()
   {
      return getStringProperty(ATTR_OP_MACHINE);
   }

   /** 
    * Set the attribute OP_MACHINE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_MACHINE(String value)
   {
      setProperty(ATTR_OP_MACHINE, value, 0);
   }

   /** 
    * Get the value of the attribute OP_TIME.
    *
    * @return The value of the attribute OP_TIME.
    */ 
   public Date getOP_TIME()
   {
      // The timestamp getter matches the Date class registered for OP_TIME. The other getters in
      // this class read strings or a long.
      return getDateTimestampProperty(ATTR_OP_TIME);
   }

   /** 
    * Set the attribute OP_TIME.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_TIME(Date value)
   {
      // No constraint handler is registered for OP_TIME, so no validator from _getClassInfo checks
      // this value.
      setProperty(ATTR_OP_TIME, value, 0);
   }

   /** 
    * Get the value of the attribute LOG_TYPE.
    *
    * <ul>
    *    <li>Max Length: 1</li>
    * </ul>
    * @return The value of the attribute LOG_TYPE.
    */ 
   public String getLOG_TYPE()
   {
      return getStringProperty(ATTR_LOG_TYPE);
   }

   /** 
    * Set the attribute LOG_TYPE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setLOG_TYPE(String value)
   {
      setProperty(ATTR_LOG_TYPE, value, 0);
   }

   /** 
    * Get the value of the attribute BO.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute BO.
    */ 
   public String getBO()
   {
      return getStringProperty(ATTR_BO);
   }

   /** 
    * Set the attribute BO.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setBO(String value)
   {
      setProperty(ATTR_BO, value, 0);
   }

   /** 
    * Get the value of the attribute BO_ID1.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute BO_ID1.
    */ 
   public String getBO_ID1()
   {
      return getStringProperty(ATTR_BO_ID1);
   }

   /** 
    * Set the attribute BO_ID1.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setBO_ID1(String value)
   {
      setProperty(ATTR_BO_ID1, value, 0);
   }

   /** 
    * Get the value of the attribute BO_ID2.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute BO_ID2.
    */ 
   public String getBO_ID2()
   {
      return getStringProperty(ATTR_BO_ID2);
   }

   /** 
    * Set the attribute BO_ID2.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setBO_ID2(String value)
   {
      setProperty(ATTR_BO_ID2, value, 0);
   }

   /** 
    * Get the value of the attribute BO_ID3.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute BO_ID3.
    */ 
   public String getBO_ID3()
   {
      return getStringProperty(ATTR_BO_ID3);
   }

   /** 
    * Set the attribute BO_ID3.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setBO_ID3(String value)
   {
      setProperty(ATTR_BO_ID3, value, 0);
   }

   /** 
    * Get the value of the attribute OP_TYPE.
    *
    * <ul>
    *    <li>Max Length: 1</li>
    * </ul>
    * @return The value of the attribute OP_TYPE.
    */ 
   public String getOP_TYPE()
   {
      return getStringProperty(ATTR_OP_TYPE);
   }

   /** 
    * Set the attribute OP_TYPE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_TYPE(String value)
   {
      setProperty(ATTR_OP_TYPE, value, 0);
   }

   /** 
    * Get the value of the attribute OP_CONTENT.
    *
    * <ul>
    *    <li>Max Length: 1024</li>
    * </ul>
    * @return The value of the attribute OP_CONTENT.
    */ 
   public String getOP_CONTENT()
   {
      return getStringProperty(ATTR_OP_CONTENT);
   }

   /** 
    * Set the attribute OP_CONTENT.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setOP_CONTENT(String value)
   {
      setProperty(ATTR_OP_CONTENT, value, 0);
   }

   /** 
    * Get the value of the attribute COMMENT.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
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
    * Get the value of the attribute SEVIRITY.
    *
    * <ul>
    *    <li>Max Length: 10</li>
    * </ul>
    * @return The value of the attribute SEVIRITY.
    */ 
   public String getSEVIRITY()
   {
      return getStringProperty(ATTR_SEVIRITY);
   }

   /** 
    * Set the attribute SEVIRITY.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setSEVIRITY(String value)
   {
      setProperty(ATTR_SEVIRITY, value, 0);
   }

   /** 
    * Get the value of the attribute LOCATION.
    *
    * <ul>
    *    <li>Max Length: 100</li>
    * </ul>
    * @return The value of the attribute LOCATION.
    */ 
   public String getLOCATION()
   {
      return getStringProperty(ATTR_LOCATION);
   }

   /** 
    * Set the attribute LOCATION.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setLOCATION(String value)
   {
      setProperty(ATTR_LOCATION, value, 0);
   }

   /** 
    * Get the value of the attribute MESSAGE.
    *
    * <ul>
    *    <li>Max Length: 1024</li>
    * </ul>
    * @return The value of the attribute MESSAGE.
    */ 
   public String getMESSAGE()
   {
      return getStringProperty(ATTR_MESSAGE);
   }

   /** 
    * Set the attribute MESSAGE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setMESSAGE(String value)
   {
      setProperty(ATTR_MESSAGE, value, 0);
   }

   /** 
    * Get the value of the attribute THROWABLE.
    *
    * <ul>
    *    <li>Max Length: 1024</li>
    * </ul>
    * @return The value of the attribute THROWABLE.
    */ 
   public String getTHROWABLE()
   {
      return getStringProperty(ATTR_THROWABLE);
   }

   /** 
    * Set the attribute THROWABLE.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setTHROWABLE(String value)
   {
      setProperty(ATTR_THROWABLE, value, 0);
   }

   /** 
    * Get the value of the attribute THREAD.
    *
    * <ul>
    *    <li>Max Length: 50</li>
    * </ul>
    * @return The value of the attribute THREAD.
    */ 
   public String getTHREAD()
   {
      return getStringProperty(ATTR_THREAD);
   }

   /** 
    * Set the attribute THREAD.
    *
    * @param value 
    *            The value to set the attribute.
    */ 
   public void setTHREAD(String value)
   {
      setProperty(ATTR_THREAD, value, 0);
   }

   /** 
    * Returns XT_LOG object being uniquely identified in the storage by the id.
    *
    * @param   ID  Id for this object.
    * @return  XT_LOG  The associated object.
    */ 
   public static XT_LOG getXtLogObject(long ID)
   {
      // Table and column names are quoted, so they must match the stored names' case exactly. The
      // ":ID" placeholder binds to the parameter named ATTR_ID, whose value "ID" must stay equal
      // to it.
      String queryString = "select * from \"XT_LOG\" where \"ID\" = :ID";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_LOG.ID", 2, new Long(ID));
      qObj.setResultClass(XT_LOG.class);
      
      // ID is the UID element, so the query targets a single row. The result is cast to the class
      // given to setResultClass.
      return (XT_LOG)qObj.getObject();
   }

   /**
    * Returns back the XT_LOG objects whose unique identifiers fall in the range of the specified arguments
    *
    * @param   fromID   Unique key range start.
    * @param   toID     Unique key range end..
    * @return  BusObjectIterator  iterator over the XT_LOG objects.
    */ 
   public static BusObjectIterator getXtLogObjects(long fromID, long toID)
   {
      // BETWEEN includes both ends: fromID 100 and toID 102 yields IDs 100, 101 and 102 where they
      // exist. If fromID is greater than toID, nothing matches. No order is requested, so row
      // order is left to the database.
      String queryString = "select * from \"XT_LOG\" where \"ID\" between :fromID and :toID";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter("fromID", "XT_LOG.ID", 2, new Long(fromID));
      qObj.addParameter("toID", "XT_LOG.ID", 2, new Long(toID));
      qObj.setResultClass(XT_LOG.class);
      
      return qObj.getObjects();
   }

   /**
    * Returns back the XT_LOG objects whose unique identifiers are greater than the specified ID and
    * sorted in ascending order, fetched through the specified cursor.
    *
    * @param   ID     Unique key to look from.
    * @param   cursor Cursor to use while fetching from the DB.
    * @return  BusObjectIterator  iterator over the XT_LOG objects.
    */ 
   public static BusObjectIterator getNextXtLogObjects(long ID, Cursor cursor)
   {
      // The strict ">" lets a caller pass the last ID it received to get the following log rows
      // without repeating that one. For ID 10 the rows start at the lowest ID above 10. Ascending
      // order keeps successive pages contiguous.
      String queryString = "select * from \"XT_LOG\" where (\"ID\" > :ID) order by \"ID\" asc";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_LOG.ID", 2, new Long(ID));
      qObj.setResultClass(XT_LOG.class);
      qObj.setCursor(cursor);
      
      return qObj.getObjects();
   }

   /**
    * Returns back the XT_LOG objects whose unique identifiers are lesser than the specified ID and
    * sorted in descending order, fetched through the specified cursor.
    *
    * @param   ID     Unique key to look from.
    * @param   cursor Cursor to use while fetching from the DB.
    * @return  BusObjectIterator  iterator over the XT_LOG objects.
    */ 
   public static BusObjectIterator getPreviousXtLogObjects(long ID, Cursor cursor)
   {
      // Mirror of the next-page query. The strict "<" with descending order returns the nearest
      // lower IDs first, so ID 10 yields 9, 8 and so on, excluding 10 itself.
      String queryString = "select * from \"XT_LOG\" where (\"ID\" < :ID) order by \"ID\" desc";
      QueryObject qObj = new QueryObject(queryString);
      qObj.addParameter(ATTR_ID, "XT_LOG.ID", 2, new Long(ID));
      qObj.setResultClass(XT_LOG.class);
      qObj.setCursor(cursor);
      
      return qObj.getObjects();
   }

}
