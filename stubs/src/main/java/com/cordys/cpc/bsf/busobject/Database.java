/*
 * Stand-in for the WS-AppServer's database access: one JDBC connection to the URL of the setting
 * jdbc.url (H2 in memory by default); the schema in <install>/components/apptoolkit/db/schema.sql
 * is run when it is first opened.
 */
package com.cordys.cpc.bsf.busobject;

import com.eibus.util.system.EIBProperties;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {
    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(EIBProperties.getProperty("jdbc.url",
                        "jdbc:h2:mem:apptoolkit;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE"));
                File schema = new File(EIBProperties.getInstallDir(), "components/apptoolkit/db/schema.sql");
                if (schema.exists()) {
                    try (Statement st = connection.createStatement()) {
                        for (String sql : new String(Files.readAllBytes(schema.toPath()), "UTF-8").split(";")) {
                            if (sql.trim().length() > 0) {
                                st.execute(sql);
                            }
                        }
                    }
                }
            }
            return connection;
        } catch (Exception e) {
            throw new IllegalStateException("Can not open the database: " + e.getMessage(), e);
        }
    }

    static synchronized void setAutoCommit(boolean autoCommit) {
        try {
            getConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized void endTransaction(boolean commit) {
        try {
            Connection c = getConnection();
            if (!c.getAutoCommit()) {
                if (commit) {
                    c.commit();
                } else {
                    c.rollback();
                }
                c.setAutoCommit(true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
