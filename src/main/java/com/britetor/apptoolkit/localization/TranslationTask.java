/*
 * Rewrites one source file in place using a dictionary of string replacements and keeps a backup,
 * so the change can be rolled back. doTask checks that both files exist, parses the mapping XML
 * and copies the source to a free name in a backup folder. It then runs localization, which reads
 * the whole file with the given charset, applies each mapping entry and writes the file back with
 * the same charset. Only after all of that does doTask mark itself complete, which is what lets
 * undoTask copy the backup over the source.
 */
package com.britetor.apptoolkit.localization;

import com.britetor.apptoolkit.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class TranslationTask implements Task
{
    private final File srcFile;

    private final File mappingFile;

    private File bakFile;

    private Charset charset;

    private final FileLogWriter log;

    private Document mappingFileDoc;

    private boolean isTaskComplete = false;

    private static String bakFolder = Localization.LOCALIZATION_PATH
                                      + File.separator + "TranslationFile_bak";

    /**
     * Per-run counters: totalNum counts every task element including skipped ones, actualNum the
     * replacements made now, and alreadyNum the entries found already replaced.
     */
    private int totalNum;

    private int actualNum;

    private int alreadyNum;

    /**
     * Appended to on each localization call and never cleared.
     */
    private StringBuffer localizationMsg = new StringBuffer();

    /**
     * Creates the backup folder once per class load; mkdir makes only the last directory level.
     */
    static
    {
        File file = new File(bakFolder);
        if (!file.exists())
        {
            file.mkdir();
        }
    }

    public TranslationTask(String srcFilePath, String mappingFilePath,
            Charset charset, FileLogWriter log)
    {
        srcFile = new File(srcFilePath);
        mappingFile = new File(mappingFilePath);
        this.charset = charset;
        this.log = log;
    }

    public void doTask() throws TaskException
    {
        if (!srcFile.exists())
        {
            String msg = "File:" + srcFile.getAbsolutePath()
                         + "does not exist";
            log.write(msg);
            throw new TaskException(msg);
        }

        if (!mappingFile.exists())
        {
            String msg = "File:" + mappingFile.getAbsolutePath()
                         + "does not exist";
            log.write(msg);
            throw new TaskException(msg);
        }

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // External entities and DTDs are off, so only the mapping file itself is read; a parse
            // error becomes a TaskException before anything is backed up.
            mappingFileDoc = db.parse(mappingFile);

            if (mappingFileDoc == null)
            {
                StringBuffer errMsg = new StringBuffer();
                errMsg.append("The translation dictionary File:")
                        .append(mappingFile).append(" is invalid");
                throw new Exception(errMsg.toString());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new TaskException(e);
        }

        String bakFileName = bakFolder + File.separator + srcFile.getName();

        bakFile = new File(bakFileName);

        String originalFileName = bakFileName;

        int bakFileNum = 1;

        // Keeps older backups: with name and name_1 present, bakFileNum goes 1 then 2 and the
        // backup is name_2.
        while (bakFile.exists())
        {
            bakFileName = originalFileName + "_" + bakFileNum;
            bakFileNum++;
            bakFile = new File(bakFileName);
        }

        try
        {
            log.write("开始备份:" + srcFile.getName());
            FileUtil.copy(srcFile, bakFile);
        }
        catch (IOException e)
        {
            throw new TaskException("备份：" + srcFile.getName() + "时出现异常错误");
        }

        // A failure here leaves isTaskComplete false, so undoTask will not restore this file. A
        // task element missing location, old or new throws NullPointerException and is caught
        // here.
        try
        {
            localization();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new TaskException("替换文件：" + srcFile.getName()
                                    + "时出现异常错误\n" + e.getMessage());
        }

        isTaskComplete = true;
    }

    private void localization() throws IOException, LocalizationException
    {
        log.write("开始替换文件:" + srcFile.getName());
        // The whole file is held in memory and written back once at the end, so no change reaches
        // disk unless every entry is processed.
        StringBuffer bf = FileUtil.getStringBufferFromFile(srcFile, charset);

        Element root = mappingFileDoc.getDocumentElement();

        NodeList taskNodeList = root.getElementsByTagName("task");

        totalNum = taskNodeList.getLength();
        actualNum = 0;
        alreadyNum = 0;

        taskLoop:

        for (int i = 0; i < totalNum; i++)
        {
            Element taskNode = (Element) taskNodeList.item(i);

            String location = taskNode.getElementsByTagName("location").item(0)
                    .getTextContent().trim();

            String oldStr = taskNode.getElementsByTagName("old").item(0)
                    .getTextContent().trim();

            // An empty old value means the location string itself is replaced.
            if (oldStr == null || oldStr.equals(""))
            {
                oldStr = location;
            }

            String newStr = taskNode.getElementsByTagName("new").item(0)
                    .getTextContent().trim();
            // Entries with any empty value are skipped but still counted in totalNum.
            if ((location == null) || location.equals("") || (oldStr == null)
                    || oldStr.equals("") || (newStr == null) || newStr.equals(""))
            {
                continue;
            }

            // Example: text a title="Save" b, location title="Save", old Save, new Store. Save
            // after the location is replaced, the location no longer matches, and the loop ends
            // with actualNum 1.
            int locationIndex = bf.indexOf(location);

            if (locationIndex >= 0)
            {
                while (locationIndex >= 0)
                {
                    int srcIndex = bf.indexOf(oldStr, locationIndex);

                    if (srcIndex >= 0)
                    {
                        bf.replace(srcIndex, srcIndex + oldStr.length(), newStr);

                        log.write("成功将：" + oldStr + "替换为:" + newStr);

                        // 因为替换后，位置原因已经改变，所以需要重新查找定位
                        locationIndex = bf.indexOf(location);

                        actualNum++;
                    }
                    else
                    {
                        continue taskLoop;
                    }
                }
            }
            else
            {
                // The location was not found, so this builds what it would look like after
                // replacement; finding that means an earlier run already applied it. In the
                // example above, title="Store" is found and alreadyNum grows by 1.
                StringBuffer tmp = new StringBuffer(location);

                tmp.replace(tmp.indexOf(oldStr), location.indexOf(oldStr)
                                                 + oldStr.length(), newStr);

                locationIndex = bf.indexOf(tmp.toString());

                if (locationIndex < 0)
                {
                    log.write("找不到:" + location);
                }
                else
                {
                    log.write("位置：" + location + "已经被替换");
                    alreadyNum++;
                }
            }
        }

        FileUtil.writeToFile(srcFile, bf, charset);
        // The cumulative figure adds the entries found already replaced to those replaced now.
        localizationMsg.append("替换结束:").append(srcFile.getName()).append("。\n")
                .append("共有").append(totalNum).append("处需替换\n")
                .append("本次替换").append(actualNum).append("处\n")
                .append("累计替换:").append(alreadyNum + actualNum).append("处\n");
        log.write(localizationMsg.toString());
    }

    /**
     * Restores the source file from its backup. Copy errors are logged, as undoTask must not
     * throw.
     */
    public void undoTask()
    {
        // Only a completed doTask is undone; before that, bakFile may not have been created.
        if (!isTaskComplete)
        {
            return;
        }

        try
        {
            FileUtil.copy(bakFile, srcFile);
            log.write("成功还原文件:" + srcFile.getName());
        }
        catch (IOException e)
        {
            log.write("还原文件失败:" + srcFile.getName() + ": " + e.getMessage());
        }

        isTaskComplete = false;
    }

    @Override
    public String toString()
    {
        StringBuffer bf = new StringBuffer();
        bf.append("TASK(file:").append(srcFile.getAbsolutePath()).append("");
        return bf.toString();
    }

}
