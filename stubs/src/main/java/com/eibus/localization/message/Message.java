/* Stand-in for the host's localization: one message of a message set. */
package com.eibus.localization.message;

import com.eibus.localization.ILocalizableString;

import java.text.MessageFormat;

public class Message implements ILocalizableString {
    private final String id;
    private final String text;

    Message(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getMessage(Object... parameters) {
        return parameters == null || parameters.length == 0 ? text : MessageFormat.format(text.replace("'", "''"), parameters);
    }

    public String toString() {
        return getMessage();
    }
}
