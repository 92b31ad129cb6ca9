/*
 * Opens JDBC connections from settings stored in the instance and reports the outcome as a
 * positional Vector, with helpers for the login timeout, auto-commit mode, driver loading and
 * error text. Settings come from one of four constructors, and only the five-argument one sets
 * both a driver class and a url. makeDatabaseConnection loads the named driver or, when none is
 * named, one of two ODBC bridge classes, then connects and fills the Vector. validConnectionMade,
 * getValidConnection and getConnectionMessage read that Vector back by index. The timeout methods
 * act on DriverManager's JVM-wide login timeout, not on this instance.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds the connection settings. makeDatabaseConnection replaces the conn field with the
 * connection it opens; getTheErrorMessage and getTheNativeErrorMessage close theirs at once.
 */
public class databaseConnect implements AutoConvertStringToMatlabChar {
        String queryStatement;
        /**
         * Either a url prefix to which databaseName is appended, or a full url.
         * makeDatabaseConnection and urlStringCreated rewrite this field in place.
         */
        String databaseUrl;
        String jdbcDriver;
        String databaseName;
        String userName;
        String password;
        Connection conn;

        public databaseConnect(String databaseName, String userName,
                            String password, String jdbcDriver, String databaseUrl) {
                this.databaseUrl = databaseUrl;
                this.jdbcDriver = jdbcDriver;
                this.databaseName = databaseName;
                this.userName = userName;
                this.password = password;
        }

        public databaseConnect(String databaseName, String userName,
                            String password) {
                this.databaseName = databaseName;
                this.userName = userName;
                this.password = password;
                // With sales this yields jdbc:odbc:sales. jdbcDriver stays null, so
                // makeDatabaseConnection takes its bridge branch and uses this url without
                // appending the name again.
                this.databaseUrl = new StringBuffer("jdbc:odbc:").append(databaseName).toString();
        }

        public databaseConnect(String jdbcDriverName) {
                this.jdbcDriver = jdbcDriverName;
        }

        public databaseConnect() {
        }

        /**
         * Result layout: index 0 is a Boolean, index 1 the Connection or null, and index 2 an
         * error message present only on failure, so a successful result has two elements. The conn
         * field is set to the same connection or null.
         */
        public Vector makeDatabaseConnection() {
                Vector result = new Vector();
                String errorMessage = "";
                Boolean ok;
                if (jdbcDriver != null) {
                        try {
                                Class.forName(jdbcDriver);
                        } catch (Exception e) {
                                ok = new Boolean(false);
                                conn = null;
                                errorMessage = "Driver was not loaded!";
                                result.addElement(ok);
                                result.addElement(conn);
                                result.addElement(errorMessage);
                                return result;
                        }
                        try {
                                // Appends the name only when it is missing, so prefix jdbc:x: with
                                // name db becomes jdbc:x:db and a later call leaves it unchanged.
                                // A null name or url throws here and is reported as "Connection
                                // failed!".
                                if(!databaseUrl.endsWith(databaseName))
                                   databaseUrl = new StringBuffer(String.valueOf(databaseUrl)).append(databaseName).toString();

                                conn = DriverManager.getConnection(databaseUrl, userName,
                                                        password);
                                ok = new Boolean(true);
                                result.addElement(ok);
                                result.addElement(conn);
                        } catch (Exception e) {
                                ok = new Boolean(false);
                                conn = null;
                                errorMessage = "Connection failed!";
                                result.addElement(ok);
                                result.addElement(conn);
                                result.addElement(errorMessage);
                                return result;
                        }
                        return result;
                } else {
                        try {
                                // The com.ms bridge class is tried first and the sun one only if
                                // that fails to load; either one loading is enough to go on.
                                Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                        } catch (Exception e) {
                                try {
                                        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                                } catch (Exception e2) {
                                        ok = new Boolean(false);
                                        conn = null;
                                        errorMessage = "JDBC/ODBC driver not found or loaded!";
                                        result.addElement(ok);
                                        result.addElement(conn);
                                        result.addElement(errorMessage);
                                        return result;
                                }
                        }
                        try {
                                // This branch uses databaseUrl exactly as stored, without
                                // appending databaseName. Unlike the named-driver branch, it
                                // catches only SQLException.
                                conn = DriverManager.getConnection(
                                                        databaseUrl, userName, password);
                                ok = new Boolean(true);
                                result.addElement(ok);
                                result.addElement(conn);
                        } catch (SQLException e3) {
                                ok = new Boolean(false);
                                conn = null;
                                errorMessage = "Unable to connect with JDBC/ODBC bridge!";
                                result.addElement(ok);
                                result.addElement(conn);
                                result.addElement(errorMessage);
                        }
                        return result;
                }
        }

        public boolean validConnectionMade(Vector vect) {
                boolean ok;
                // Index 0 is present in every result, so this works for success and failure alike.
                ok = ((Boolean) vect.elementAt(0)).booleanValue();
                return ok;
        }

        public Connection getValidConnection(Vector vect) {
                Connection con;
                con = (Connection)(vect.elementAt(1));
                return con;
        }

        public String getConnectionMessage(Vector vect) {
                String message;
                // Throws ArrayIndexOutOfBoundsException on a successful result, which has no
                // element 2.
                message = (String) vect.elementAt(2);
                return message;
        }

        /**
         * Loads a driver class before reading the timeout: first jdbcDriver, then the com.ms
         * bridge, then the sun bridge. It returns -1 only if all three fail. A null jdbcDriver
         * makes Class.forName throw and falls through to the bridges.
         */
        public int connectionTimeOut()
        {
            int timeOut;
            try{
                Class.forName(jdbcDriver);
                timeOut = DriverManager.getLoginTimeout();
            }
            catch (Exception e) {
                try {
                        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                        timeOut = DriverManager.getLoginTimeout();
                        return timeOut;
                } catch (Exception e1) {
                
                    try {
                            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                            timeOut = DriverManager.getLoginTimeout();
                            return timeOut;
                    } catch (Exception e2) {
                        timeOut = -1;
                        return timeOut;
                    }
                }
              }
            return timeOut;
        }

        /**
         * Uses the same three-step fallback as the reader above. The seconds value is set on
         * DriverManager for the whole JVM, and the value read back after setting is what is
         * returned.
         */
        public int connectionTimeOut(int seconds)
        {
            int timeOut;
            try{
                Class.forName(jdbcDriver);
                DriverManager.setLoginTimeout(seconds);
                timeOut = DriverManager.getLoginTimeout();
            }
            catch (Exception e) {
                try {
                        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                        DriverManager.setLoginTimeout(seconds);
                        timeOut = DriverManager.getLoginTimeout();
                        return timeOut;
                } catch (Exception e1) {
                
                    try {
                            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                            DriverManager.setLoginTimeout(seconds);
                            timeOut = DriverManager.getLoginTimeout();
                            return timeOut;
                    } catch (Exception e2) {
                        timeOut = -1;
                        return timeOut;
                    }
                }
              }
            return timeOut;
        }

        /**
         * Only reads the mode and returns "true" or "false"; on a SQLException its message is
         * returned in the same string instead.
         */
        public String toggleAutoCommit(Connection key) {
                String result = "";
                boolean mode;
                try {
                        mode = key.getAutoCommit();
                } catch (SQLException e) {
                        result = e.getMessage();
                        return result;
                }
                if (mode == true) {
                        result = "true";
                } else {
                        result = "false";
                }
                return result;
        }

        public String toggleAutoCommit(Connection set,
                        String commitMode) {
                String result = "";
                boolean mode;
                try {
                        // Only the exact text "false" turns auto-commit off; "FALSE", "0" or
                        // anything else turns it on. A null commitMode throws
                        // NullPointerException, which is not caught.
                        if (commitMode.equals("false")) {
                                set.setAutoCommit(false);
                        } else {
                                set.setAutoCommit(true);
                        }
                        // Reads the mode back so the reply reflects what the driver accepted, not
                        // just what was requested.
                        mode = set.getAutoCommit();
                } catch (SQLException e) {
                        result = e.getMessage();
                        return result;
                }
                if (mode == true) {
                        result = "true";
                } else {
                        result = "false";
                }
                return result;

        }

        /**
         * Opens a new connection only to capture its error message. On success it returns "" and
         * closes that connection.
         */
        public String getTheErrorMessage() {
                String message = "";
                if (jdbcDriver != null) {
                        try {
                                Class.forName(jdbcDriver);
                        } catch (Exception e1) {
                                return new StringBuffer(
                                                "JDBC Driver Error: ").append(e1.getMessage()).append(
                                                ". Driver Not Found/Loaded.").toString();
                        }
                        try {
                                DriverManager.getConnection(databaseUrl, userName,
                                                        password).close();
                        } catch (Exception e2) {
                                message = e2.getMessage();
                        }
                        return message;
                } else {
                        // With no driver named, only the com.ms bridge class is tried here. Its
                        // load failure message is returned bare, without the prefix used above.
                        try {
                                Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                        } catch (Exception e1) {
                                return e1.getMessage();
                        }
                        try {
                                DriverManager.getConnection(databaseUrl, userName,
                                                        password).close();
                        } catch (SQLException e2) {
                                message = e2.getMessage();
                        }
                        return message;
                }
        }

        public String getTheUrl(Connection key) {
                String result = "";
                try {
                        // The url comes from the driver's metadata, so it can differ in form from
                        // databaseUrl. On a SQLException its message is returned in its place.
                        DatabaseMetaData data = key.getMetaData();
                        result = data.getURL();
                } catch (SQLException e) {
                        result = e.getMessage();
                }
                return result;
        }

        /**
         * Only ClassNotFoundException maps to false; a null jdbcDriver makes Class.forName throw
         * NullPointerException out of this method.
         */
        public boolean loadDriver() {
                int timeOut = 0;
                boolean success = true;
                try {
                        Class.forName(jdbcDriver);
                } catch (ClassNotFoundException e) {
                        success = false;
                        return success;
                }
                return success;
        }

        /**
         * An empty string means the class loaded; otherwise the ClassNotFoundException message is
         * returned.
         */
        public String errorLoadingDriver() {
                String message = "";
                try {
                        Class.forName(jdbcDriver);
                } catch (ClassNotFoundException e1) {
                        message = e1.getMessage();
                        return message;
                }
                return message;
        }

        public String driver()
        {
                String driver = jdbcDriver;
                return driver;
        }

        /**
         * Appends unconditionally, so two calls with prefix jdbc:x: and name db give jdbc:x:db and
         * then jdbc:x:dbdb. A null url becomes the text "null" first. Afterwards the endsWith
         * check in makeDatabaseConnection will not append again.
         */
        public String urlStringCreated() {
                databaseUrl = new StringBuffer(String.valueOf(databaseUrl)).append(databaseName).toString();
                return databaseUrl;
        }

        /**
         * The message is overwritten in order: first "Driver loaded" or the class-loading error,
         * then any connection error replaces it, so a full success returns "Driver loaded". A null
         * jdbcDriver throws NullPointerException, which is not caught.
         */
        public String getTheNativeErrorMessage() {
                String message = "";
                try {
                        Class.forName(jdbcDriver);
                        message = "Driver loaded";
                } catch (ClassNotFoundException e1) {
                        message = e1.getMessage();
                }

                try {
                        DriverManager.getConnection(databaseUrl, userName,
                                                password).close();
                } catch (SQLException e2) {
                        message = e2.getMessage();
                }
                return message;
        }

        public static void main(String args[]) {
                // Builds one instance with a fixed driver class, url prefix, database name and
                // credentials, then opens a connection; the result Vector is not inspected.
                databaseConnect test = new databaseConnect("oracle", "scott", "tiger",
                                        "oracle.jdbc.driver.OracleDriver",
                                "jdbc:oracle:oci7:");
                Vector result = test.makeDatabaseConnection();
        }

} //databaseConnect
