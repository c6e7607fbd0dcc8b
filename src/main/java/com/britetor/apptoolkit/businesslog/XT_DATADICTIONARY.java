/*
 * Data dictionary business object. getBusinessObjectInfo reads all dictionary rows for one table
 * name and folds them into a single map. The table row gives TABLE_NAME_DESC, column rows map
 * column name to description, and rows flagged as keys add PRIMARY_KEY entries numbered from 1.
 */
package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.cordys.cpc.bsf.busobject.QueryObject;

import java.util.HashMap;

/**
 * 提供XT_DATADICTIONARY类
 * 用于提供根据OM对象的名称，查询业务描述信息
 */
public class XT_DATADICTIONARY extends XT_DATADICTIONARYBase
{
  public XT_DATADICTIONARY()
  {
    this((BusObjectConfig)null);
  }

  /**
   * 自定义业务对象
   * @param config 业务对象配置
   */
  public XT_DATADICTIONARY(BusObjectConfig config)
  {
    super(config);
  }
  /**
   * 根据业务对象名获取其元数据信息
   * @param strBusinessObject OM对象的名称
   * @return HashMap<String,String>
   */
  public static HashMap<String, String> getBusinessObjectInfo(String strBusinessObject)
  {
    HashMap<String, String> hm = new HashMap<String, String>();

    // The table name is bound as a parameter rather than joined into the query text.
    java.lang.String queryText = "select * from \"XT_DATADICTIONARY\" "+
              "where \"TABLE_NAME\" =:TABLE_NAME";
    QueryObject query = new QueryObject(queryText);

    // Define the parameters
    query.addParameter("TABLE_NAME","XT_DataDictionary.TABLE_NAME",1,strBusinessObject);

    // Set the result class of the query
    query.setResultClass(XT_DATADICTIONARY.class);

    // Perform the query
    BusObjectIterator boi = query.getObjects();

    String strTableDesc = "";
    String strColumnName = "";
    String strColumnDesc = "";
    // Keys are numbered in the order rows come back; for example, ID then CODE flagged Y give
    // PRIMARY_KEY1=ID and PRIMARY_KEY2=CODE.
    int primaryKeyNum = 1;

    while (boi.hasMoreElements())
    {
      // A TYPE of T in any case marks the table row; every other row counts as a column row.
      XT_DATADICTIONARY tm = (XT_DATADICTIONARY) boi.nextElement();

      // 如果是Table部分
      if (tm.getTYPE().equalsIgnoreCase("T"))
      {
        // 获取Table的中文描述
        strTableDesc = tm.getTABLE_DESC();
        if (strTableDesc != null)
        {
          hm.put("TABLE_NAME_DESC", strTableDesc);
        }
        else
        {
          // Without a description, the table name itself is used.
          hm.put("TABLE_NAME_DESC", strBusinessObject);
        }
      }
      // 如果不是Table部分，即是Column部分
      else
      {
        strColumnName = tm.getCOLUMN_NAME();
        strColumnDesc = tm.getCOLUMN_DESC();

        if (strColumnDesc != null)
        {
          hm.put(strColumnName, strColumnDesc);
        }
        else
        {
          // 如果没定义字段描述信息，则直接使用字段名
          hm.put(strColumnName, strColumnName);
        }
      }

      // 如果设置了关键字
      if ((tm.getKEY_COLUMN() != null) && tm.getKEY_COLUMN().equalsIgnoreCase("Y"))
      {
        strColumnName = tm.getCOLUMN_NAME();
        hm.put("PRIMARY_KEY" + primaryKeyNum, strColumnName);
        primaryKeyNum++;
      }

    }

    // Empty when no rows match, which LogUtility treats as missing metadata.
    return hm;
  }
}
