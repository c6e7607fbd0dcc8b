/*
 * Loads the SQL template XML file once, in the static block, and keeps its root node for both
 * lookups. getSqlTexts finds one template by its name and returns the text of each of its sql
 * entries. getSQLTemplateLists turns every template into a transient SQLTemplate holding its name,
 * description and texts.
 */
package com.britetor.apptoolkit.webreport;

import com.cordys.cpc.bsf.busobject.BusObjectArray;
import com.cordys.cpc.bsf.busobject.BusObjectIterator;
import com.britetor.apptoolkit.exceptions.WebReportException;
import com.britetor.apptoolkit.logging.AppLogger;
import com.britetor.apptoolkit.util.AppToolKitProperties;
import com.eibus.xml.nom.Document;
import com.eibus.xml.nom.Find;
import com.eibus.xml.nom.Node;

import java.util.Vector;

public class SQLTemplateManager {
  private static final AppLogger logger = AppLogger.getAppLogger(SQLTemplateManager.class);

  private static final String templateFilePath =
      AppToolKitProperties.AppToolKitDefaultPath + "webreport/sqltemplate.xml";

  private static Document doc = null;
  /**
   * Stays 0 when the load throws, because the exception is only logged; getSqlTexts reports that
   * as an unloadable file.
   */
  private static int root = 0;

  static {
    try {
      doc = new Document();
      root = doc.load(templateFilePath);
      logger.debug("SQL Template file content:\n" + Node.writeToString(root, true));
    } catch (Exception e) {
      logger.error("Load sql template file failed", e);
    }
  }

  /**
   * The sql texts of a template, their :name placeholders left for the query to bind.
   */
  public static String[] getSqlTexts(String sqlName)
      throws WebReportException {
    if (root <= 0) {
      throw new WebReportException("Can not load the sql template file: " + templateFilePath);
    }
    // The name value is matched under SQLTemplates/SQLTemplate, and .parent.parent climbs back up
    // to the enclosing SQLTemplate element so its sql children can be searched.
    int iSQL =
        Find.firstMatch(root, "<SQLTemplates><SQLTemplate><name>\"" + sqlName + "\".parent.parent");
    if (iSQL <= 0) {
      throw new WebReportException("Can not find any sql template names:" + sqlName);
    }

    int[] iSQLTexts = Find.match(iSQL, "?<sql>");
    if (iSQLTexts.length > 0) {
      String[] result = new String[iSQLTexts.length];
      for (int i = 0; i < iSQLTexts.length; i++) {
        // Each sql entry gives the data of its first sqltext child, in document order, so
        // result[0] is the first sql in the template.
        result[i] = Node.getData(Find.firstMatch(iSQLTexts[i], "?<sqltext>"));
      }
      return result;
    } else {
      return new String[0];
    }
  }

  /**
   * Get all sql template lists
   */
  public static BusObjectIterator getSQLTemplateLists() {
    Vector vc = new Vector(20);
    int[] SQLNodes = Find.match(root, "<SQLTemplates><SQLTemplate>");
    // With no templates the method returns null rather than an empty iterator, so callers have to
    // check for null.
    if (SQLNodes == null || SQLNodes.length == 0) {
      return null;
    }
    for (int i = 0; i < SQLNodes.length; i++) {
      logger.debug(Node.writeToString(SQLNodes[i], true));
      SQLTemplate st = new SQLTemplate();
      st.makeTransient();
      st.setName(Node.getData(Find.firstMatch(SQLNodes[i], "?<name>")));
      st.setDescription(Node.getData(Find.firstMatch(SQLNodes[i], "?<description>")));
      int[] sqls = Find.match(SQLNodes[i], "?<sql>");
      for (int j = 0; j < sqls.length; j++) {
        SQLTemplate.sqltexts sqltext = new SQLTemplate.sqltexts();
        sqltext.makeTransient();
        sqltext.setSqltext(Node.getData(Find.firstMatch(sqls[j], "?<sqltext>")));
        st.addSqltextsObject(sqltext);
      }
      vc.add(st);
    }
    return new BusObjectArray(vc).elements();
  }

}
