/* Stand-in for the host's SOAP processor: the base of an application connector the processor opens. */
package com.eibus.soap;

import com.eibus.management.IManagedComponent;

public abstract class ApplicationConnector {
    protected Processor processor;
    private int configuration;

    public abstract ApplicationTransaction createTransaction(SOAPTransaction transaction);

    public abstract void open(Processor processor);

    public abstract void close(Processor processor);

    public void reset(Processor processor) {
    }

    /** Called by the processor before open. */
    public void setProcessor(Processor processor, int configuration) {
        this.processor = processor;
        this.configuration = configuration;
    }

    public Processor getProcessor() {
        return processor;
    }

    public int getConfiguration() {
        return configuration;
    }

    protected IManagedComponent createManagedComponent() {
        return new IManagedComponent() {
        };
    }
}
