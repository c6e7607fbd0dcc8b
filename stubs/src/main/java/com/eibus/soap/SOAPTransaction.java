/* Stand-in for the host's SOAP processor: one SOAP request being served. */
package com.eibus.soap;

public class SOAPTransaction {
}
