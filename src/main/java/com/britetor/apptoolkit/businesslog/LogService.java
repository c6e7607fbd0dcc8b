/*
 * Collects one log record from a data change, a plain text or log4j error fields, and writes it as
 * an XT_LOG business object. Each of the four constructors first takes the current user from BSF,
 * then sets the log type and only the fields its kind of record needs. The two data constructors
 * let LogUtility parse the tuples into object, content, operation and keys. writeLog then opens a
 * transaction, fills XT_LOG from whichever field set isLog4jLog selects, inserts the object and
 * commits.
 */
package com.britetor.apptoolkit.businesslog;

import com.cordys.cpc.bsf.busobject.BSF;
import com.cordys.cpc.bsf.busobject.BusObjectConfig;
import com.cordys.cpc.bsf.busobject.BusObjectManager;
import com.britetor.apptoolkit.logging.AppLogger;
import com.eibus.soap.SOAPFault;

import java.util.Date;

/**
 * 生成需要写入数据库的数据对象，写入数据库
 *
 */
class LogService
{
  private static final AppLogger logger = AppLogger.getAppLogger(LogService.class);
  /**
   * Type codes written to LOG_TYPE: both data constructors use D, the content constructor C and
   * the log4j constructor L.
   */
  private static final String DATALOG  = "D"; // 数据日志类型
  private static final String CONTENTLOG = "C"; // 内容日志类型
  private static final String LOG4JLOG  = "L"; // 错误日志类型
  private String  userDN; // 用户DN
  private String  ip; // 用户IP地址
  private String  moduleName; // 当前模块名
  private String  type; // 日志类型
  private String  bo; // 操作的对象
  private String  bo_id1; // 当前操作对象的第一个KEY字段、条件
  private String  bo_id2; // 当前操作对象的第二个KEY字段
  private String  bo_id3; // 当前操作对象的第三个KEY字段
  private String  op_type; // 操作类型
  private String  content; // 操作内容
  private String  severity;
  private String  location;
  private String  message;
  private String  throwable;
  private String  thread;
  /**
   * Chooses the field set in writeLog; only the log4j constructor sets it true.
   */
  private boolean isLog4jLog = false;

  /**
   * Constructor
   * 用于处理数据日志
   * @param updateResponseData 数据对象
   * @param strModule          模块名称
   * @param strIP              IP地址
   */
  public LogService(int updateResponseData, String strModule, String strIP)
      throws SOAPFault
  {
    // 从BSF获取用户信息
    initUserInfo();
    // 赋当前模块名
    moduleName = strModule;
    // 数据日志
    type = DATALOG;
    // 赋ip地址
    ip = strIP;
    isLog4jLog = false;
    // 解析数据
    parseDataLog(updateResponseData);
  }

  /**
   * Constructor
   * 用于处理内容日志
   * @param strContent 内容
   * @param strModule  模块名称
   * @param strIP      IP地址
   */
  public LogService(String strContent, String strModule, String strIP)
  {
    // 从BSF获取用户信息
    initUserInfo();
    // 赋当前模块名
    moduleName = strModule;
    // Object, key and operation fields stay null for content logs and are written as null.
    ip = strIP;
    // 内容日志
    type = CONTENTLOG;
    content = strContent;
    isLog4jLog = false;
  }

  /**
   * Constructor
   * 用于处理数据日志，本地调用
   * @param oldTuple 更新前数据对象
   * @param newTuple 更新后数据对象
   * @param strModule
   */
  public LogService(int oldTuple, int newTuple, String strModule)
      throws SOAPFault
  {
    // 从BSF获取用户信息
    initUserInfo();
    // No IP is given on this local path, so OP_MACHINE is written as null.
    moduleName = strModule;
    // 数据日志
    type = DATALOG;
    isLog4jLog = false;
    // 解析数据
    parseDataLog(oldTuple, newTuple);
  }

  /**
   * Constructor
   * LOG4j错误日志
   */
  public LogService(String severity, String message, String location,
      String throwable, String thread)
  {
    // 从BSF获取用户信息
    initUserInfo();
    type = LOG4JLOG;
    this.severity = severity;
    this.message = message;
    this.location = location;
    this.throwable = throwable;
    this.thread = thread;
    isLog4jLog = true;
  }

  /**
   * 数据解析，按照数据操作进行分别处理
   * @param iTupleNode 单个Tuple节点
   */
  private void parseDataLog(int iTupleNode) throws SOAPFault
  {
    // A SOAPFault from missing dictionary metadata passes out of the constructor, so no record is
    // built.
    String[] strArray = LogUtility.getDataOperationInfo(iTupleNode);

    // 操作对象
    bo = strArray[0];
    // 操作内容
    content = strArray[1];
    // 当前数据操作类型
    op_type = strArray[2];
    // 当前操作对象的第一个KEY字段
    bo_id1 = strArray[3];
    // 当前操作对象的第二个KEY字段
    bo_id2 = strArray[4];
    // 当前操作对象的第三个KEY字段
    bo_id3 = strArray[5];
  }

  /**
   * 数据解析，按照数据操作进行分别处理
   * @param oldTuple 更新前数据对象
   * @param newTuple 更新后数据对象
   */
  private void parseDataLog(int oldTuple, int newTuple) throws SOAPFault
  {
    String[] strArray = LogUtility.getDataOperationInfo(oldTuple, newTuple);

    // 操作对象
    bo = strArray[0];
    // 操作内容
    content = strArray[1];
    // 当前数据操作类型
    op_type = strArray[2];
    // 当前操作对象的第一个KEY字段
    bo_id1 = strArray[3];
    // 当前操作对象的第二个KEY字段
    bo_id2 = strArray[4];
    // 当前操作对象的第三个KEY字段
    bo_id3 = strArray[5];
  }

  /**
   * 从BSF获取用户信息
   */
  private void initUserInfo()
  {
    // 从BSF里获取当前用户
    userDN = BSF.getUser();
  }

  /**
   * 写入日志对象，通过自定义业务对象来访问
   * @throws SOAPFault
   */
  public void writeLog() throws SOAPFault
  {
    try
    {
      // The same id must be used to start and to commit the transaction.
      int transactionId = 0x60;
      // The XT_LOG object is tied to this manager through its config, so insert runs inside the
      // transaction started here.
      BusObjectManager bom = new BusObjectManager(null, BSF.getXMLDocument());
      bom.startTransaction(transactionId);
      // 创建一个lOG对象对应当下的transaction.
      XT_LOG logData = new XT_LOG(new BusObjectConfig(bom, 0, 1));
      if (isLog4jLog)
      { // 错误日志
        logData.setSEVIRITY(severity);
        logData.setLOCATION(location);
        // Texts over 1024 characters keep their first 990 plus "...", so 2000 characters become
        // 993, while exactly 1024 is kept. message and throwable must not be null here, since
        // length() is called on them.
        if (message.length() > 1024)
        {
          message = message.substring(0, 990) + "...";
        }
        if (throwable.length() > 1024)
        {
          throwable = throwable.substring(0, 990) + "...";
        }

        logData.setMESSAGE(message);
        logData.setTHROWABLE(throwable);
        logData.setTHREAD(thread);
      }
      else
      {
        logData.setBO(bo);
        logData.setBO_ID1(bo_id1);
        logData.setBO_ID2(bo_id2);
        logData.setBO_ID3(bo_id3);
        if (content.length() > 1024)
        {
          content = content.substring(0, 990) + "...";
        }
        logData.setOP_CONTENT(content);
        logData.setOP_MACHINE(ip);
        logData.setOP_MODULE(moduleName);
        logData.setOP_TYPE(op_type);
      }
      // Set for every log type; OP_TIME is the time of writing, not of the change.
      logData.setOP_DN(userDN);
      logData.setOP_TIME(new Date());
      logData.setLOG_TYPE(type);
      logData.insert();
      bom.commitTransaction(transactionId, true);
    }
    catch (Exception e)
    {
      try
      {
        // A RuntimeException from the abort is only printed, so the first error still gets logged
        // and reported.
        BSF.abortTransaction();
      }
      catch (RuntimeException e1)
      {
        e1.printStackTrace();
      }
      logger.error("写日志出错", e);
      // Callers see only this generic fault; the cause is kept in the log.
      throw new SOAPFault("写日志出错","写日志出错");
    }
  }
}
