package com.britetor.apptoolkit.exceptions;

import com.eibus.localization.IStringResource;
import com.eibus.soap.BodyBlock;
import com.eibus.xml.nom.Node;

/**
 * An exception whose text is a message of a message set, filled in with its parameters. It is
 * answered to the client as a SOAP fault.
 */
public class LocalizableException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Whose locale the fault text is given in.
     */
    public enum PreferredLocale
    {
        SOAP_LOCALE, SERVER_LOCALE
    }

    private final IStringResource message;

    private final String faultActor;

    public LocalizableException(IStringResource srMessage, Object... aoParameters)
    {
        this(null, PreferredLocale.SOAP_LOCALE, null, srMessage, aoParameters);
    }

    public LocalizableException(String faultActor, IStringResource srMessage,
            Object... aoParameters)
    {
        this(null, PreferredLocale.SOAP_LOCALE, faultActor, srMessage, aoParameters);
    }

    public LocalizableException(Throwable cause, IStringResource srMessage,
            Object... aoParameters)
    {
        this(cause, PreferredLocale.SOAP_LOCALE, null, srMessage, aoParameters);
    }

    public LocalizableException(Throwable cause, String faultActor,
            IStringResource srMessage, Object... aoParameters)
    {
        this(cause, PreferredLocale.SOAP_LOCALE, faultActor, srMessage, aoParameters);
    }

    public LocalizableException(Throwable cause,
            PreferredLocale plPreferredLocale, String faultActor,
            IStringResource srMessage, Object... aoParameters)
    {
        super(srMessage.getMessage(aoParameters), cause);
        this.message = srMessage;
        this.faultActor = faultActor;
    }

    /**
     * Puts a SOAP:Fault with this message's text in the place of the response body block.
     */
    public void toSOAPFault(BodyBlock bbResponse)
    {
        int response = bbResponse.getXMLNode();
        int body = Node.getParent(response);
        int fault = Node.createElement("SOAP:Fault", body);
        Node.createTextElement("faultcode", "Server." + message.getId(), fault);
        Node.createTextElement("faultstring", getMessage(), fault);
        if (faultActor != null)
        {
            Node.createTextElement("faultactor", faultActor, fault);
        }
        Node.delete(response);
    }
}
