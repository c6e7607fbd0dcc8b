/* Stand-in for the host's localization: a text that can be localized. */
package com.eibus.localization;

public interface ILocalizableString extends IStringResource {
}
