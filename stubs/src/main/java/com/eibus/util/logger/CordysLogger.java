/* Stand-in for the host's logger: logs through log4j, messages resolved from their message set. */
package com.eibus.util.logger;

import com.eibus.localization.IStringResource;

import org.apache.log4j.Logger;

public class CordysLogger {
    private final Logger logger;

    private CordysLogger(Logger logger) {
        this.logger = logger;
    }

    public static CordysLogger getCordysLogger(Class<?> clazz) {
        return new CordysLogger(Logger.getLogger(clazz));
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return logger.isInfoEnabled();
    }

    public void debug(String message) {
        logger.debug(message);
    }

    public void info(IStringResource message, Object... parameters) {
        logger.info(message.getMessage(parameters));
    }

    public void error(Throwable t, IStringResource message, Object... parameters) {
        logger.error(message.getMessage(parameters), t);
    }

    public void fatal(Throwable t, IStringResource message, Object... parameters) {
        logger.fatal(message.getMessage(parameters), t);
    }
}
