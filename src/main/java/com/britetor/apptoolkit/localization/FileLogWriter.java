/*
 * Appends timestamped messages to one log file and echoes each one to the console. open must be
 * called before messages reach the file; until then, or when opening fails, write prints to the
 * console only. write is synchronized so that entries from tasks sharing one writer do not
 * interleave.
 */
package com.britetor.apptoolkit.localization;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

class FileLogWriter
{
    private FileWriter fw = null;
    private final String logFilePath;

    public FileLogWriter(String filePath)
    {
        logFilePath = filePath;
    }

    public synchronized void write(String message)
    {
        if (fw == null)
        {
            // the log file could not be opened: the message still goes to the console
            System.out.println(message);
            return;
        }
        try
        {
            Date dt = new Date();
            fw.write("\n" + dt.toString() + " ");
            fw.write(message);
            fw.flush();
            System.out.println(message);
        }
        catch (IOException e)
        {
        }
    }

    public void open()
    {
        try
        {
            // Opens in append mode, so entries from earlier runs are kept.
            fw = new FileWriter(logFilePath, true);
        }
        catch (IOException ioe)
        {
            System.out.println("Can not open WatchDog.Error.txt file");
        }
    }

    public void close()
    {
        try
        {
            fw.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
