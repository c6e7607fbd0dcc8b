/* Stand-in for the host's localization: a text resource with {0}-style parameters. */
package com.eibus.localization;

public interface IStringResource {
    String getId();

    String getMessage(Object... parameters);
}
