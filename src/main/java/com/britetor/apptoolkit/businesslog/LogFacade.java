package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.soap.SOAPFault;
import com.eibus.xml.nom.Node;

/**
 * 用来提供可供外界访问的操作,包括写数据日志、内容日志和错误日志
 */
public class LogFacade extends LogFacadeBase
{
  private static final AppLogger logger = AppLogger.getAppLogger(LogFacade.class);

  /**
   * The facade is built with a null configuration.
   */
  public LogFacade()
  {
    this((BusObjectConfig)null);
  }

  /**
   * @param config
   */
  public LogFacade(BusObjectConfig config)
  {
    super(config);
  }

  public void onInsert()
  {
  }

  public void onUpdate()
  {
  }

  public void onDelete()
  {
  }

  /**
   * 写入数据日志
   * @param iUpdateResponseData
   * @param strModule
   * @param strIP
   * @throws SOAPFault
   */
  public static void writeDataLog(int iUpdateResponseData, String strModule, String strIP)
      throws SOAPFault
  {
    // 输出日志的内容
    logger.debug(Node.writeToString(iUpdateResponseData, true));
    // The first element of the response is the container whose children are the tuples.
    int iUpdateTuples = Node.getFirstElement(iUpdateResponseData);

    // Tuple节点至少有一个，否则就说明传入的数据是无效的
    boolean bIsValidResponse = checkResponseData(iUpdateTuples);
    // A 0 handle means the response has no element child. This is reported as a SOAPFault rather
    // than logging nothing.
    if (bIsValidResponse)
    {
      // 获取Tuple节点的个数
      int iTupleNodesNum = Node.getNumChildren(iUpdateTuples);

      // 获取第一个Tuple节点
      int iFirstTuple = Node.getFirstElement(iUpdateTuples);
      // Each tuple gets its own LogService and transaction. A failure ends the loop with the
      // earlier tuples already committed.
      for (int i = 0; i < iTupleNodesNum; i++)
      {
        int iTupleNode;
        // 如果i为0,说明正在处理的是第一个Tuple
        if (i == 0)
        {
          iTupleNode = iFirstTuple;
        }
        // 不是第一个Tuple节点
        else
        {
          iTupleNode = Node.getNextSibling(iFirstTuple);
          iFirstTuple = iTupleNode;
        }
        // 处理数据
        new LogService(iTupleNode, strModule, strIP).writeLog();
      }
    }
    else
    {
      // 传入的updateResponseData数据无效
      throw new SOAPFault("传入的updateResponseData无效", "传入的updateResponseData无效");
    }
  }

  /**
   * 写入简单内容日志
   * @param strContent
   * @param strModule
   * @param strIP
   * @throws SOAPFault
   */
  public static void writeContentLog(String strContent, String strModule, String strIP)
      throws SOAPFault
  {
    // Content longer than 1024 characters is shortened when it is written.
    new LogService(strContent, strModule, strIP).writeLog();
  }

  /**
   * 写入LOG4j错误日志
   */
  public static void writeLog4jLog(String severity, String message, String location,
      String throwable, String thread) throws SOAPFault
  {
    new LogService(severity, message, location, throwable, thread).writeLog();
  }

  /**
   * 写入数据日志,本地调用
   * @param iOldTuple
   * @param iNewTuple
   * @param strModule
   * @throws SOAPFault
   */
  public static void writeDataLog(int iOldTuple, int iNewTuple, String strModule)
      throws SOAPFault
  {
    // The handles are the business-object elements themselves. A handle of 0 on one side decides
    // between add and delete.
    new LogService(iOldTuple, iNewTuple, strModule).writeLog();
  }

  /**
   * 检查响应是否正确,根据Tuple节点个数
   * 
   * @param updateResponseData
   *          数据对象
   * @return true or false
   */
  private static boolean checkResponseData(int updateResponseData)
  {
    // If there are no Tuple nodes under the the updateResponseData nodes, then
    // the success was unknown
    if (updateResponseData > 0)
    {
      return true;
    }
    return false;
  }
}
