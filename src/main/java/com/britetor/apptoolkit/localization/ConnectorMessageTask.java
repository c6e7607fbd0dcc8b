/*
 * Installs one message file into the localization folder under the install directory and keeps the
 * file it replaces, so the change can be rolled back. doTask first copies any existing destination
 * file into a backup folder under a name not yet taken. It then copies the new file over the
 * destination and only then marks itself complete. undoTask restores from that backup only after a
 * completed doTask, and a shared FileLogWriter records each step.
 */
package com.britetor.apptoolkit.localization;

import com.britetor.apptoolkit.util.FileUtil;
import com.eibus.util.system.EIBProperties;

import java.io.File;
import java.io.IOException;

public class ConnectorMessageTask implements Task
{
    private final File messageFile;
    private final File dstMessageFile;
    private File bakFile;

    private static String bakFolder = Localization.LOCALIZATION_PATH
                                      + File.separator + "ConnectorMessage_bak";

    private final FileLogWriter log;

    private static final String MESSAGE_PATH = EIBProperties.getInstallDir()
                                               + File.separator
                                               + "localization";

    /**
     * Set only after the copy succeeds; undoTask does nothing until then.
     */
    private boolean isTaskComplete = false;

    /**
     * Runs once when the class loads. mkdir creates only the last directory level, so the
     * chineseLocalization folder must already exist for the backup folder to be made.
     */
    static
    {
        File file = new File(bakFolder);

        if (!file.exists())
        {
            file.mkdir();
        }
    }

    public ConnectorMessageTask(File messageFile, FileLogWriter log)
    {
        this.messageFile = messageFile;
        this.log = log;
        // The destination keeps the source file's name, so a message file named X replaces X in
        // the localization folder.
        dstMessageFile = new File(MESSAGE_PATH + File.separator
                                  + messageFile.getName());
    }

    public void doTask() throws TaskException
    {

        if (dstMessageFile.exists())
        {
            String bakFileName = bakFolder + File.separator
                                 + dstMessageFile.getName();
            String originalFileName = bakFileName;

            bakFile = new File(bakFileName);

            int bakFileNum = 1;

            // Keeps earlier backups: if name and name_1 already exist, the loop tries name_1, then
            // name_2, and uses name_2.
            while (bakFile.exists())
            {
                bakFileName = originalFileName + "_" + bakFileNum;
                bakFileNum++;
                bakFile = new File(bakFileName);
            }

            try
            {
                log.write("开始备份:" + dstMessageFile.getName());
                FileUtil.copy(dstMessageFile, bakFile);
            }
            catch (IOException e)
            {
                throw new TaskException("备份：" + dstMessageFile.getName()
                                        + "时出现异常错误");
            }
        }

        try
        {
            log.write("开始拷贝消息:" + dstMessageFile.getName());
            FileUtil.copy(messageFile, dstMessageFile);
            log.write("拷贝消息:" + dstMessageFile.getName() + "成功");
        }
        catch (IOException e)
        {
            throw new TaskException("拷贝：" + dstMessageFile.getName()
                                    + "时出现异常错误");
        }

        isTaskComplete = true;
    }

    /**
     * When no backup was made, the copied file stays in place. Copy errors are logged, as
     * undoTask must not throw.
     */
    public void undoTask()
    {
        if (!isTaskComplete)
        {
            return;
        }

        // no backup exists when the destination file was not there before
        if (bakFile != null && bakFile.exists())
        {
            try
            {
                FileUtil.copy(bakFile, dstMessageFile);
                log.write("成功还原文件:" + dstMessageFile.getName());
            }
            catch (IOException e)
            {
                log.write("还原文件失败:" + dstMessageFile.getName() + ": " + e.getMessage());
            }
        }

        isTaskComplete = false;
    }
}
