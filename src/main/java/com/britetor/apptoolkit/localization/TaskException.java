package com.britetor.apptoolkit.localization;

/**
 * A localization task could not be done.
 */
public class TaskException extends Exception
{
    private static final long serialVersionUID = 1L;

    public TaskException(String message)
    {
        super(message);
    }

    public TaskException(Throwable cause)
    {
        super(cause);
    }
}
