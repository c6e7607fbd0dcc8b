package com.britetor.apptoolkit.localization;

/**
 * The localization tool could not be set up.
 */
public class LocalizationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LocalizationException(String message)
    {
        super(message);
    }

    public LocalizationException(Throwable cause)
    {
        super(cause);
    }
}
