/* Stand-in for the host's SOAP processor: an application connector's work on one request. */
package com.eibus.soap;

public interface ApplicationTransaction {
    boolean canProcess(String serviceType);

    boolean process(BodyBlock request, BodyBlock response);

    void commit();

    void abort();
}
