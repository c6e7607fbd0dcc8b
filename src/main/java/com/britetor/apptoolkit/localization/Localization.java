/*
 * Command-line tool that applies a localization run to an installation as a batch of tasks that is
 * rolled back when one fails. The constructor parses an XML task definition from the
 * chineseLocalization folder. From the mode argument it builds a list of TranslationTask and
 * ConnectorMessageTask objects that share one FileLogWriter. execute opens the log and runs the
 * tasks in list order; on the first failure it calls undoTask on each task, then closes the log
 * and rethrows. main checks the working directory and the argument, then constructs and executes,
 * exiting with 0 or -1.
 */
package com.britetor.apptoolkit.localization;

import com.eibus.util.system.EIBProperties;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Localization
{
    /**
     * Tasks in the order they run; execute walks the list forward and, on failure, undoes it in
     * the same forward order.
     */
    private final ArrayList<Task> taskList = new ArrayList<Task>();

    private static final String CORDYS_PATH = EIBProperties.getInstallDir();

    /**
     * All paths hang off the install directory; main requires the working directory to equal this
     * folder.
     */
    static final String LOCALIZATION_PATH = CORDYS_PATH + File.separator
                                            + "chineseLocalization";

    static final String LOCALIZATION_DICTIONARY_PATH = LOCALIZATION_PATH
                                                       + File.separator
                                                       + "dictionary";

    static final String LOCALIZATION_MESSAGE_PATH = LOCALIZATION_PATH
                                                    + File.separator
                                                    + "message";

    private static final String DEFINITION_FILE = LOCALIZATION_PATH
                                                  + File.separator
                                                  + "LocalizationTaskDefinition.xml";

    private static final String LOG_FILE = LOCALIZATION_PATH + File.separator
                                           + "localization.log";

    private Document definitionDoc;

    private FileLogWriter log;

    private String localizationParam;

    /**
     * Throws LocalizationException when the definition file is missing or cannot be parsed. The
     * log is created but not opened here, so until execute opens it the log writes only to the
     * console.
     */
    public Localization(String localizationParam)
            throws LocalizationException
    {
        File translationDefinitionFile = new File(DEFINITION_FILE);

        if (!translationDefinitionFile.exists())
        {
            StringBuffer errMsg = new StringBuffer();
            errMsg.append("The translation definition File:")
                    .append(DEFINITION_FILE).append(" does not exist");
            throw new LocalizationException(errMsg.toString());
        }

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(false);
            // External entities and external DTDs are switched off, so parsing reads only the
            // definition file itself.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            DocumentBuilder db = dbf.newDocumentBuilder();

            definitionDoc = db.parse(new File(DEFINITION_FILE));

            if (definitionDoc == null)
            {
                StringBuffer errMsg = new StringBuffer();
                errMsg.append("The translation definition File:")
                        .append(DEFINITION_FILE).append(" is invalid");
                throw new Exception(errMsg.toString());
            }

            this.localizationParam = localizationParam;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new LocalizationException(e);
        }

        log = new FileLogWriter(LOG_FILE);

        initializeTaskList();
    }

    private void initializeTaskList()
    {
        // Mode a queues every translation task and then every message file, so a rollback covers
        // both kinds. Mode m queues only message files. Any other value must parse as an integer
        // task ID; a non-numeric value throws NumberFormatException out of the constructor.
        if (localizationParam.equalsIgnoreCase("a"))
        {
            initializeTranslationTask();
            initializeMessageTask();
        }
        else if (localizationParam.equalsIgnoreCase("m"))
        {
            initializeMessageTask();
        }
        else
        {
            int taskID = Integer.parseInt(localizationParam);

            Element root = definitionDoc.getDocumentElement();

            NodeList taskNodeList = root.getElementsByTagName("task");

            for (int i = 0; i < taskNodeList.getLength(); i++)
            {
                try
                {
                    Element taskNode = (Element) taskNodeList.item(i);
                    // The task ID comes from the first attribute of the task element, and each
                    // task element with a matching ID is queued.
                    int tmpTaskID = Integer.parseInt(taskNode.getAttributes()
                            .item(0).getNodeValue().trim());

                    if (tmpTaskID == taskID)
                    {
                        // Source paths are relative to the install directory and mapping files are
                        // relative to the dictionary folder; for example, srcFile a/b.xml becomes
                        // <install>/a/b.xml.
                        String srcFile = CORDYS_PATH
                                         + File.separator
                                         + taskNode
                                                 .getElementsByTagName("srcFile")
                                                 .item(0).getTextContent()
                                                 .trim();

                        String mappingFile = LOCALIZATION_DICTIONARY_PATH
                                             + File.separator
                                             + taskNode
                                                     .getElementsByTagName(
                                                             "mappingFile")
                                                     .item(0).getTextContent()
                                                     .trim();

                        String encoding = ((Element) taskNode
                                .getElementsByTagName("srcFile").item(0))
                                .getAttribute("encoding");

                        Charset charset = null;
                        // getAttribute returns an empty string when the attribute is absent, so a
                        // missing encoding falls back to the platform default charset. Here an
                        // unsupported name is caught below and only that task is skipped.
                        if (encoding == null || encoding.equals(""))
                        {
                            charset = Charset.defaultCharset();
                        }
                        else
                        {
                            charset = Charset.forName(encoding);
                        }

                        Task task = new TranslationTask(srcFile, mappingFile,
                                charset, log);
                        taskList.add(task);

                    }
                }
                catch (Exception e)
                {
                    // task nodes that cannot be read are skipped
                }
            }
        }
    }

    /**
     * Unlike the ID path, nothing is caught here: a task element missing srcFile or mappingFile,
     * or with an unsupported encoding, throws out of the constructor and no task is run.
     */
    private void initializeTranslationTask()
    {
        Element root = definitionDoc.getDocumentElement();

        NodeList taskNodeList = root.getElementsByTagName("task");

        for (int i = 0; i < taskNodeList.getLength(); i++)
        {
            Element taskNode = (Element) taskNodeList.item(i);
            String srcFile = CORDYS_PATH
                             + File.separator
                             + taskNode.getElementsByTagName("srcFile").item(0)
                                     .getTextContent().trim();

            String mappingFile = LOCALIZATION_DICTIONARY_PATH
                                 + File.separator
                                 + taskNode.getElementsByTagName("mappingFile")
                                         .item(0).getTextContent().trim();

            String encoding = ((Element) taskNode.getElementsByTagName(
                    "srcFile").item(0)).getAttribute("encoding");

            Charset charset = null;
            if (encoding == null || encoding.equals(""))
            {
                charset = Charset.defaultCharset();
            }
            else
            {
                charset = Charset.forName(encoding);
            }

            Task task = new TranslationTask(srcFile, mappingFile, charset, log);
            taskList.add(task);
        }
    }

    /**
     * Each plain file in the message folder becomes one ConnectorMessageTask, in the order
     * listFiles returns them; subfolders are left out by the filter.
     */
    private void initializeMessageTask()
    {
        File messageDir = new File(LOCALIZATION_MESSAGE_PATH);

        FileFilter fileFilter = new FileFilter()
        {
            public boolean accept(File file)
            {
                return !file.isDirectory();
            }
        };

        File[] messageFiles = messageDir.listFiles(fileFilter);

        for (int i = 0; i < messageFiles.length; i++)
        {
            Task task = new ConnectorMessageTask(messageFiles[i], log);
            taskList.add(task);
        }
    }

    /**
     * Tasks run in list order. On the first TaskException, undoTask is called on every task, but
     * only tasks that finished restore their backups. The failing task never marks itself
     * complete. Later tasks are not run, and the failure is logged and thrown.
     */
    private void execute() throws LocalizationException
    {
        // Opens the log file before the first write, so the whole run reaches it.
        beforeExecute();
        log.write("本地化开始.....");
        TaskException failure = null;
        try
        {
            for (Task task : taskList)
            {
                task.doTask();
            }
        }
        catch (TaskException e)
        {
            failure = e;
            log.write("本地化失败:" + e.getMessage());
            for (Task task : taskList)
            {
                task.undoTask();
            }
        }

        log.write("本地化结束");
        // The log is closed whether or not a task failed, and before the failure is rethrown.
        postExecute();
        if (failure != null)
        {
            throw new LocalizationException(failure);
        }
    }

    private void beforeExecute()
    {
        log.open();
    }

    private void postExecute()
    {
        log.close();
    }

    public static void main(String[] args)
    {
        // The comparison ignores case, so the tool must be launched from the chineseLocalization
        // folder inside the install directory.
        String currentPath = System.getProperty("user.dir").toUpperCase();
        if (!currentPath.equals(LOCALIZATION_PATH.toUpperCase()))
        {
            throw new RuntimeException(
                    "install.bat文件必须在chineselocalization目录下，同时chineselocalization目录必须在cordys的安装目录下");
        }

        if (args.length == 0)
        {
            System.out.println("无效的命令参数");
            System.exit(-1);
        }

        // The single argument selects the mode: a, m or a task ID.
        String localizationParam = args[0];

        try
        {
            Localization localization = new Localization(localizationParam);

            localization.execute();
        }
        catch (LocalizationException e)
        {
            e.printStackTrace();
            System.exit(-1);
        }

        // Exits with -1 for a missing argument, a failed construction or a failed task that was
        // rolled back.
        System.exit(0);
    }
}
