/* Stand-in for the host's management: the name of the running process (system property cordys.process.name). */
package com.eibus.management;

public class ManagedProcess {
    public static String getProcessName() {
        return System.getProperty("cordys.process.name", "WsAppServer");
    }
}
