/* Stand-in for the host's base64 helper: decodes to UTF-8 text. */
package com.eibus.util;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static String decode(String encoded) {
        return new String(java.util.Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
    }
}
