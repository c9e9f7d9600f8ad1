/*
 * Opens and shuts down an Apache Derby database over JDBC. initDb builds a client URL for a local
 * network server on port 1527 or an embedded URL, adds an optional boot password, loads the
 * driver, then connects a JdbcConnect and commits once. shutdownDb stops the embedded engine.
 */
package com.renrolor.db;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JdbcConnectDerby {

    private static Logger log = LogManager.getLogger();

    public static JdbcConnect initDb(String dbMode, String bootPwd,String jdbcFolder, String dbName, String user, String password) throws Exception {
    	// Backslashes become forward slashes so Windows paths fit the Derby URL, e.g. C:\data\db
    	// becomes C:/data/db.
    	jdbcFolder = jdbcFolder.replace("\\", "/");
    	
        JdbcConnect conn = new JdbcConnect();
        String driver;
        String connString;

        try {
        	conn.setDbMode(dbMode);
            if ("server".equals(dbMode)) {
                driver = "org.apache.derby.jdbc.ClientDriver";
                connString =
                    "jdbc:derby://localhost:1527/"+jdbcFolder;
            } else {
                driver = "org.apache.derby.jdbc.EmbeddedDriver";
                connString = "jdbc:derby:" + jdbcFolder;
            }
			// The logged URL masks the boot password, which is appended only afterwards.
			log.trace("Connection string = " + connString
					+ (!"".equals(bootPwd) && bootPwd != null ? ";bootPassword=..."
							: ""));

            connString +=  (!"".equals(bootPwd)&& bootPwd != null? ";bootPassword="+bootPwd:"");
            Class.forName(driver).newInstance();            
            conn.connect(connString, user, password);

            log.info("Connected to database via mode '" + conn.getFramework() + "'");
            conn.commit();
            return conn;
        } catch (SQLException e) {
            throw e;
        } 
    }

    public static void shutdownDb() {
        try {
        	log.debug("Shutting down Derby");
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException se) {
			// Derby reports a successful full shutdown by throwing, with error code 50000 and
			// state XJ015.
			if (se.getErrorCode() == 50000
					&& "XJ015".equals(se.getSQLState())) {
				log.debug("Derby shut down normally");
			} else {
				log.error("Derby shutdown failed", se);
			}
		}
	}
}
