/*
 * Stand-in for the host's settings: the install dir comes from the system property
 * cordys.install.dir; other settings from <install>/config/wcp.properties, where a system property
 * of the same name wins.
 */
package com.eibus.util.system;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class EIBProperties {
    private static Properties wcp;

    public static String getInstallDir() {
        return new File(System.getProperty("cordys.install.dir", ".")).getAbsolutePath();
    }

    public static synchronized String getProperty(String key, String defaultValue) {
        if (wcp == null) {
            wcp = new Properties();
            File file = new File(getInstallDir(), "config/wcp.properties");
            if (file.exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    wcp.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Can not read " + file, e);
                }
            }
        }
        return System.getProperty(key, wcp.getProperty(key, defaultValue));
    }

    public static boolean getBoolean(String key) {
        return Boolean.parseBoolean(getProperty(key, "false"));
    }
}
