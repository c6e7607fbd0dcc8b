package com.britetor.apptoolkit.applicationconnector.um.exceptions;

import com.britetor.apptoolkit.exceptions.LocalizableException;
import com.eibus.localization.IStringResource;

/**
 * SOAP Exception for UM connector.
 *
 */
public class UMException extends LocalizableException
{

    /**
     * The generated serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Throws a new localizable exception with default fault actor and
     * preferred locale settings.
     *
     * @param srMessage Object specifying the message associated with this exception.
     * @param aoParameters Objects that serve as substitution parameters within the
     * message string.
     */
    public UMException(IStringResource srMessage, Object... aoParameters)
    {
        // Used by createLDAPMethod with METHOD_NOT_IMPLEMENT and the operation name as the only
        // substitution parameter.
        super(srMessage, aoParameters);
    }

    /**
     * Throws a new localizable exception with specified fault
     * actor and default preferred locale settings.
     *
     * @param faultActor Identifies the source of the exception.
     * @param srMessage Object specifying the message associated with this exception.
     * @param aoParameters Objects that serve as substitution parameters within the
     * message string.
     */
    public UMException(String faultActor, IStringResource srMessage,
            Object... aoParameters)
    {
        // Overloads are chosen by argument order. A leading String is always the fault actor; it
        // never becomes a substitution parameter.
        super(faultActor, srMessage, aoParameters);
    }

    /**
     * Throws a new localizable exception with default fault actor and
     * preferred locale settings.
     *
     * @param cause The cause of this exception (<code>null</code> permitted).
     * @param srMessage Object specifying the message associated with this exception.
     * @param aoParameters Objects that serve as substitution parameters within the
     * message string.
     */
    public UMException(Throwable cause, IStringResource srMessage,
            Object... aoParameters)
    {
        // Keeps the underlying exception as the cause. The varargs that follow are still only
        // message parameters.
        super(cause, srMessage, aoParameters);
    }

    /**
     * Throws a new localizable exception with specified fault actor and
     * preferred locale settings.
     *
     * @param cause The cause of this exception (<code>null</code> permitted).
     * @param plPreferredLocale Object specifying how the message string will be localized.
     * @param faultActor Identifies the source of the exception.
     * @param srMessage Object specifying the message associated with this exception.
     * @param aoParameters Objects that serve as substitution parameters within the
     * message string.
     */
    public UMException(Throwable cause,
            LocalizableException.PreferredLocale plPreferredLocale, String faultActor,
            IStringResource srMessage, Object... aoParameters)
    {
        // The only overload that sets the preferred locale. All others use the default locale
        // handling of LocalizableException.
        super(cause, plPreferredLocale, faultActor, srMessage, aoParameters);
    }

    /**
     * Throws a new localizable exception with specified fault actor and
     * default preferred locale settings.
     *
     * @param cause The cause of this exception (<code>null</code> permitted).
     * @param faultActor Identifies the source of the exception.
     * @param srMessage Object specifying the message associated with this exception.
     * @param aoParameters Objects that serve as substitution parameters within the
     * message string.
     */
    public UMException(Throwable cause, String faultActor,
            IStringResource srMessage, Object... aoParameters)
    {
        // Cause and fault actor together, with the default preferred locale.
        super(cause, faultActor, srMessage, aoParameters);
    }

}
