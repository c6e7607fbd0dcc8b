/* Stand-in for the WS-AppServer's connector to the SOAP processor it runs in. */
package com.cordys.cpc.bsf.connector;

import com.eibus.soap.Processor;

public class BsfConnector {
    private final Processor processor;

    public BsfConnector(Processor processor) {
        this.processor = processor;
    }

    public Processor getProcessor() {
        return processor;
    }
}
