/*
 * Turns an XML change into the six strings of a data log record: object description, change text,
 * operation code and up to three key settings. Two entry points decide update, delete or add from
 * whether old and new nodes exist; the tuple form first finds them under one tuple. Each dealWith
 * method then loads the table's dictionary map from XT_DATADICTIONARY by the business object's
 * element name and stops with a SOAPFault if the map is empty or has no PRIMARY_KEY1. It then
 * builds the keys and joins column values between "|" marks. getColumnNodes supplies a business
 * object's child nodes in document order.
 */
package com.britetor.apptoolkit.businesslog;

import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.HashMap;

/**
 * 用于处理有关XML的操作和查询
 */
class LogUtility
{
  /**
   * 获取数据操作类型，即区分是更新、添加还是删除操作
   * @param tupleNode 单个Tuple节点
   * @return String[]
   */
  public static String[] getDataOperationInfo(
        int tupleNode) throws SOAPFault
  {
    // Only a positive handle counts as found in the tests below; 0 is the absent value.
    int iOld  = 0; // old Node
    int iNew  = 0; // new Node

    // 获取单个Tuple节点下的new和old节点
    iOld  = Find.firstMatch(tupleNode, "?<old>");
    iNew  = Find.firstMatch(tupleNode, "?<new>");

    // 如果old节点和new节点都存在，即Update操作
    if ((iOld > 0) && (iNew > 0))
    {
      // 获取old和new下的业务对象
      int iOldBO = Node.getFirstElement(iOld);
      // Only the first element under old and new is used, and its element name is the table name
      // looked up in the dictionary.
      int iNewBO = Node.getFirstElement(iNew);
      // 即Update操作
      return  dealWithChangeOperation(iOldBO, iNewBO);
    }
    // 只有old节点存在，即Delete操作
    else if (iOld > 0)
    {
      // 获取old下的业务对象
      int iOldBO = Node.getFirstElement(iOld);
      // Only old exists, so the record was removed and its last values are logged.
      return  dealWithDeleteOperation(iOldBO);
    }
    // 只有new节点存在，即Add操作
    else
    {
      // 获取new下的业务对象
      int iNewBO = Node.getFirstElement(iNew);
      // Reached whenever old is absent; the first element under new becomes the added object.
      return  dealWithAddOperation(iNewBO);
    }
  }
  // change操作的处理方法
  public static String[] dealWithChangeOperation(
      int  oldBO,
      int  newBO)
    throws SOAPFault
  {
    // 作为函数返回值，共分6位，如下
    // [0]表示业务对象,  [1]表示操作内容,
    // [2]表示数据操作,  [3]表示业务对象KEY字段, [4]表示业务对象KEY字段2
    // [5]表示业务对象KEY字段3
    String[] result = new String[6];  // 用来保存返回值
    String strBO = "";                // 业务对象
    String strCONTENT = "";           // 操作内容
    // Operation codes: M here for an update, D for a delete and A for an add.
    String strOP_TYPE = "M";          // 操作类型
    String bo_id1  = null;            // 业务对象KEY字段
    String bo_id2 = null;             // 业务对象KEY字段
    String bo_id3 = null;             // 业务对象KEY字段

    // 获取业务对象,并获取业务对象的元数据信息
    String strTableName = Node.getName(oldBO);
    // The map holds TABLE_NAME_DESC, whichever of PRIMARY_KEY1 to PRIMARY_KEY3 are defined, and
    // each column name mapped to its description.
    HashMap<String, String> columnInfo =
      XT_DATADICTIONARY.getBusinessObjectInfo(strTableName);

    // 如果元数据基本信息不存在
    if (columnInfo.size() < 1)
    {
      // An empty map means no dictionary rows exist for this element name.
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息不存在",
                    "必须先导入改业务对象的元数据信息");
    }
    else
    {
      // 获取业务对象的名称
      strBO = columnInfo.get("TABLE_NAME_DESC");
    }

    // 获取更新前后的业务对象的字段节点
    int[] oldColumnNodes = getColumnNodes(oldBO);
    int[] newColumnNodes = getColumnNodes(newBO);

    // 如果没有设置主键1
    if (!columnInfo.containsKey("PRIMARY_KEY1"))
    {
      // At least one key must be defined in the dictionary, or no log can be made for this object.
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息中没有设置关键字段!",
                    "必须至少设置一个关键字段");
    }
    else
    {
      // Keys are read from the old object, so they name the record as it was. Example:
      // PRIMARY_KEY1 is ID and old holds <ID>7</ID>, giving "ID=7"; a missing ID element gives
      // "ID=".
      String keyName = columnInfo.get("PRIMARY_KEY1");
      // 从old中获取主键值
      String primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
      // 赋业务对象的第一个主键值
      bo_id1 = keyName + "=" + primaryKeyValue;
      // 如果有第二个主键字段
      if (columnInfo.containsKey("PRIMARY_KEY2"))
      {
        // PRIMARY_KEY3 is only checked once PRIMARY_KEY2 exists, and unset keys stay null.
        keyName = columnInfo.get("PRIMARY_KEY2");
        // 从old中获取主键值
        primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
        // 赋业务对象的第二个主键值
        bo_id2 = keyName + "=" + primaryKeyValue;

        // 如果有第三个主键字段
        if (columnInfo.containsKey("PRIMARY_KEY3"))
        {
          keyName = columnInfo.get("PRIMARY_KEY3");
          // 从old中获取主键值
          primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
          // 赋业务对象的第三个主键值
          bo_id3 = keyName + "=" + primaryKeyValue;
        }

      }
    }

    // 循环处理所有字段,判断是否发生变化,并获取操作内容信息
    for (int i = 0; i < newColumnNodes.length; i++)
    {
      // 字段名称
      String strColumnName = Node.getName(newColumnNodes[i]);
      // 字段描述
      String strColumnDesc = "";
      // 更新前字段值
      String strOldData = "";
      // 更新后字段值
      String strNewData = "";

      // 获取更新前后的数据
      if (oldColumnNodes.length >= (i + 1))
      {
        // Columns are paired by position, not by name, so both objects must list them in the same
        // order. When old has fewer columns, the fixed placeholder text stands in as the old
        // value, and columns beyond new's count are not compared.
        strOldData = Node.getData(oldColumnNodes[i]);
      }
      else
      {
        strOldData = "原值";
      }
      // Only differing values are recorded. Example: NAME described as Name, old a, new b, gives
      // "|Name:a->b". A column missing from the dictionary shows its own name.
      strNewData = Node.getData(newColumnNodes[i]);
      // 判断更新前后的数据是否相等
      if (!strOldData.equals(strNewData))
      {
        // 获取字段描述
        strColumnDesc = columnInfo.containsKey(strColumnName)? columnInfo.get(strColumnName):strColumnName;
        // 拼装操作内容,包含字段描述信息
        strCONTENT += "|" + strColumnDesc + ":" + strOldData + "->" + strNewData;
      }
    }

    // The closing mark is added even when nothing changed, so an unchanged update yields just "|",
    // and one change yields "|Name:a->b|".
    strCONTENT += "|";

    result[0] = strBO;
    result[1] = strCONTENT;
    result[2] = strOP_TYPE;
    result[3] = bo_id1;
    result[4] = bo_id2;
    result[5] = bo_id3;

    return result;
  }
  // delete操作的处理方法
  public static String[] dealWithDeleteOperation(
      int  oldBO)
    throws SOAPFault
  {
    // 作为函数返回值，共分6位，如下
    // [0]表示业务对象,  [1]表示操作内容,
    // [2]表示数据操作,  [3]表示业务对象KEY字段,[4]表示业务对象KEY字段2
    // [5]表示业务对象KEY字段3
    String[] result = new String[6];
    String strBO = "";                // 业务对象
    String strCONTENT = "";           // 操作内容
    String strOP_TYPE = "D";          // 操作类型
    String bo_id1 = null;             // 业务对象KEY字段
    String bo_id2 = null;             // 业务对象KEY字段
    String bo_id3 = null;             // 业务对象KEY字段

    // 获取业务对象,并获取业务对象的元数据信息
    String strTableName = Node.getName(oldBO);
    HashMap<String, String> columnInfo =
      XT_DATADICTIONARY.getBusinessObjectInfo(strTableName);

    // 如果元数据基本信息不存在
    if (columnInfo.size() < 1)
    {
      // Same metadata check as in the update case: an empty map stops the log with a SOAPFault.
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息不存在",
                    "必须先导入改业务对象的元数据信息");
    }
    else
    {
      // 获取业务对象的名称
      strBO = columnInfo.get("TABLE_NAME_DESC");
    }

    // 获取删除前的业务对象的字段节点
    int[] oldColumnNodes = getColumnNodes(oldBO);

    // 如果没有设置主键1
    if (!columnInfo.containsKey("PRIMARY_KEY1"))
    {
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息中没有设置关键字段!",
                    "必须至少设置一个关键字段");
    }
    else
    {
      // A delete takes its keys from the old object, the only one it has.
      String keyName = columnInfo.get("PRIMARY_KEY1");
      // 从old中获取主键值
      String primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
      // 赋业务对象的第一个主键值
      bo_id1 = keyName + "=" + primaryKeyValue;
      // 如果有第二个主键字段
      if (columnInfo.containsKey("PRIMARY_KEY2"))
      {
        keyName = columnInfo.get("PRIMARY_KEY2");
        // 从old中获取主键值
        primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
        // 赋业务对象的第二个主键值
        bo_id2 = keyName + "=" + primaryKeyValue;

        // 如果有第三个主键字段
        if (columnInfo.containsKey("PRIMARY_KEY3"))
        {
          keyName = columnInfo.get("PRIMARY_KEY3");
          // 从old中获取主键值
          primaryKeyValue = Node.getDataElement(oldBO, keyName, "");
          // 赋业务对象的第三个主键值
          bo_id3 = keyName + "=" + primaryKeyValue;
        }

      }
    }

    // 循环处理所有字段,获取操作内容信息
    for (int i = 0; i < oldColumnNodes.length; i++)
    {
      // 字段名称
      String strColumnName = Node.getName(oldColumnNodes[i]);
      // 字段描述
      String strColumnDesc = "";
      // 删除操作的字段值
      String strOldData = Node.getData(oldColumnNodes[i]);

      // 获取字段描述
      strColumnDesc = columnInfo.containsKey(strColumnName)? columnInfo.get(strColumnName):strColumnName;
      // 拼装操作内容,包含字段描述信息
      strCONTENT += "|" + strColumnDesc + ":" + strOldData;
    }

    // Every column is listed, not just changed ones; example "|Name:a|Age:3|".
    strCONTENT += "|";

    result[0] = strBO;
    result[1] = strCONTENT;
    result[2] = strOP_TYPE;
    result[3] = bo_id1;
    result[4] = bo_id2;
    result[5] = bo_id3;

    return result;

  }
  // add操作的处理方法
  public static String[] dealWithAddOperation(
      int  newBO)
    throws SOAPFault
  {
    // 作为函数返回值，共分6位，如下
    // [0]表示业务对象,  [1]表示操作内容,
    // [2]表示数据操作,  [3]表示业务对象KEY字段, [4]表示业务对象KEY字段2
    // [5]表示业务对象KEY字段3
    String[] result = new String[6];
    String strBO = "";                // 业务对象
    String strCONTENT = "";           // 操作内容
    String strOP_TYPE = "A";          // 操作类型
    String bo_id1 = null;             // 业务对象KEY字段
    String bo_id2 = null;             // 业务对象KEY字段
    String bo_id3 = null;             // 业务对象KEY字段

    // 获取业务对象,并获取业务对象的元数据信息
    String strTableName = Node.getName(newBO);
    // Looked up by the new object's element name.
    HashMap<String, String> columnInfo =
      XT_DATADICTIONARY.getBusinessObjectInfo(strTableName);

    // 如果元数据基本信息不存在
    if (columnInfo.size() < 1)
    {
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息不存在",
                    "必须先导入改业务对象的元数据信息");
    }
    else
    {
      // 获取业务对象的名称
      strBO = columnInfo.get("TABLE_NAME_DESC");
    }

    // 获取添加后的业务对象的字段节点
    int[] newColumnNodes = getColumnNodes(newBO);

    // 如果没有设置主键1
    if (!columnInfo.containsKey("PRIMARY_KEY1"))
    {
      throw new SOAPFault("业务对象" + strTableName + "的元数据信息中没有设置关键字段!",
                    "必须至少设置一个关键字段");
    }
    else
    {
      // An add takes its keys from the new object.
      String keyName = columnInfo.get("PRIMARY_KEY1");
      // 从new中获取主键值
      String primaryKeyValue = Node.getDataElement(newBO, keyName, "");
      // 赋业务对象的第一个主键值
      bo_id1 = keyName + "=" + primaryKeyValue;
      // 如果有第二个主键字段
      if (columnInfo.containsKey("PRIMARY_KEY2"))
      {
        keyName = columnInfo.get("PRIMARY_KEY2");
        // 从new中获取主键值
        primaryKeyValue = Node.getDataElement(newBO, keyName, "");
        // 赋业务对象的第二个主键值
        bo_id2 = keyName + "=" + primaryKeyValue;

        // 如果有第三个主键字段
        if (columnInfo.containsKey("PRIMARY_KEY3"))
        {
          keyName = columnInfo.get("PRIMARY_KEY3");
          // 从new中获取主键值
          primaryKeyValue = Node.getDataElement(newBO, keyName, "");
          // 赋业务对象的第三个主键值
          bo_id3 = keyName + "=" + primaryKeyValue;
        }

      }
    }


    // 循环处理所有字段，获取操作内容
    for (int i = 0; i < newColumnNodes.length; i++)
    {
      // 字段名称
      String strColumnName = Node.getName(newColumnNodes[i]);
      // 字段描述
      String strColumnDesc = "";
      // 添加操作的字段值
      String strNewData = Node.getData(newColumnNodes[i]);

      // 获取字段描述
      strColumnDesc = columnInfo.containsKey(strColumnName)? columnInfo.get(strColumnName):strColumnName;
      // 拼装操作内容,包含字段描述信息
      strCONTENT += "|" + strColumnDesc + ":" + strNewData;

    }

    // Same layout as a delete, with the new values: "|Name:b|".
    strCONTENT += "|";

    result[0] = strBO;
    result[1] = strCONTENT;
    result[2] = strOP_TYPE;
    result[3] = bo_id1;
    result[4] = bo_id2;
    result[5] = bo_id3;

    return result;

  }

  /**
   * 获取业务对象所有字段节点
   * @param iBO int
   * @return int[]
   */
  public static int[] getColumnNodes(int iBO)
  {
    // 获取字段节点的个数
    int iNodesNum = Node.getNumChildren(iBO);

    // Sized by the child count and filled by walking next siblings from the first element, one
    // step per slot.
    int[] iResultList = new int[iNodesNum];

    // 获取第一个字段节点
    int iFirstNode = Node.getFirstElement(iBO);

    // 遍历所有字段节点
    for (int i = 0; i < iNodesNum; i++)
    {
      int iTupleNode;

      // 如果i为0,说明正在处理的是第一个节点
      if (i == 0)
      {
        iTupleNode = iFirstNode;
      }
      else
      {
        // Each step advances from the node found in the previous pass.
        iTupleNode = Node.getNextSibling(iFirstNode);
        iFirstNode = iTupleNode;
      }

      iResultList[i] = iTupleNode;
    }

    return iResultList;

  }
  /**
   * 获取数据操作类型，即区分是更新、添加还是删除操作(本地调用时使用)
   * @param oldTuple
   * @param newTuple
   * @throws SOAPFault
   */
  public static String[] getDataOperationInfo(
      int oldTuple,
      int newTuple) throws SOAPFault
    {
      // 如果old节点和new节点都存在，即Update操作
      if ((oldTuple > 0) && (newTuple > 0))
      {
        // 即Update操作
        return  dealWithChangeOperation(oldTuple, newTuple);
      }
      // 只有old节点存在，即Delete操作
      else if (oldTuple > 0)
      {
        // In this local form the arguments are the business objects themselves, not tuples holding
        // old and new nodes; 0 means absent.
        return  dealWithDeleteOperation(oldTuple);
      }
      // 只有new节点存在，即Add操作
      else
      {
        // Taken when oldTuple is not positive, whatever newTuple holds.
        return  dealWithAddOperation(newTuple);
      }
    }
}
