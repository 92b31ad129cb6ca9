package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.util.ClassLoaderBridge;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Opens JDBC connections and reports the outcome as a Vector: element 0 is a Boolean, element 1 is
 * the Connection or null, and element 2, a message, is present only on failure.
 */
public class databaseConnect implements AutoConvertStringToMatlabChar {

    String  databaseName;   /*identify a unique database instance on the local host*/
    String  userName,        		/*user name for database (jdbc/odbc)*/
    password,    				/*password for database (jdbc/odbc*/
    queryStatement,				/* will be sent to database */
    databaseUrl,				/* url for database usually jdbc:odbc:<connection name> or a driver specific url */
    jdbcDriver;     				/*class name of the jdbc driver to load in */
    Connection conn;                               /* connection found for database (jdbc/odbc);*/
    private static final Set registeredDrivers = new HashSet();   /* driver classes already registered */

    public databaseConnect(String datNam, String useNam, String pword, String jdbcDriver, String connDat){
        databaseUrl = connDat;
        this.jdbcDriver = jdbcDriver;
        databaseName = datNam;
        userName = useNam;
        password = pword;
    }

    /**
     * No driver class is set, so makeDatabaseConnection takes the ODBC bridge branch. For example,
     * dbName "sales" gives the URL "jdbc:odbc:sales".
     */
    public databaseConnect(String dbName, String dbUName, String dbPassword) {
        databaseName = dbName;
        userName = dbUName;
        password = dbPassword;
        databaseUrl = "jdbc:odbc:" + databaseName ;
    }

    /**
     * Only the driver is set and databaseUrl stays null, so makeDatabaseConnection reports
     * "Connection failed!".
     */
    public databaseConnect(String jdbcDriver) {
        this.jdbcDriver = jdbcDriver;
    }

    public databaseConnect() {}

    /*Make the database connection to the specified database, using the specified user name and password
         check valid connection else trap error

        */
    public Vector makeDatabaseConnection() {
        /*
         *  the connection attempts to begin a connection with the ODBC:DATABASE
         *  if successful a 'true' boolean is added to the vector along the connection
         *  otherwise a 'false' boolean will be added with a 'null' connection pointer and an error message
         */
        Vector retVal = new Vector();
        String successStatus="";

        if (jdbcDriver != null) {
            // if non-odbc case
            // first load the jdbc driver class ,then make a connection
            // using database name,user name and password, if successful return true
            // an active connection as pointer variable
            // else return
            // -false
            // -null connection pointer
            // -an error message
            try {
                Object x = null;
                // Any failure here (class not found, instantiation, or the Driver cast) returns
                // the three-element failure Vector.
                Driver foo = (Driver)ClassLoaderBridge.findClass(jdbcDriver).newInstance();
                synchronized (registeredDrivers) {
                    if (!registeredDrivers.contains(jdbcDriver)) {
                        DriverManager.registerDriver(new DrivJDBC(foo));
                        registeredDrivers.add(jdbcDriver);
                    }
                }

            } catch (Exception e) {
                Boolean connected = new Boolean(false);
                conn = null;
                String connectionMessage = "Driver was not loaded!";
                retVal.addElement(connected);
                retVal.addElement(conn);
                retVal.addElement(connectionMessage);
                return retVal;
            }
            try {
                /* if databaseUrl does not end with the string `databaseName', then append
                        databaseName to databaseUrl. This is needed for most drivers.  Do not
                append if string ends with something unexpected, like ')' or ';'
                        */
                if (   databaseUrl.endsWith(databaseName) == false
                       &databaseUrl.endsWith(")") == false
                       &databaseUrl.endsWith(";") == false) {
                    // Example: "jdbc:sub:" with name "sales" becomes "jdbc:sub:sales". The field
                    // itself is updated, so a later call finds it already ending in the name and
                    // adds nothing.
                    databaseUrl = databaseUrl + databaseName;
                }
                // Every exception, including one from a null URL or name, becomes "Connection
                // failed!" and the driver's text is not kept. getTheErrorMessage retries to obtain
                // that text.
                conn = DriverManager.getConnection(databaseUrl,
                        userName,
                        password);
                Boolean connected = new Boolean(true);
                retVal.addElement(connected);
                retVal.addElement(conn);
                return retVal;
            } catch (Exception e) {
                Boolean connected = new Boolean(false);
                conn = null;
                String connectionMessage = "Connection failed!";
                retVal.addElement(connected);
                retVal.addElement(conn);
                retVal.addElement(connectionMessage);
                return retVal;
            }
        } else {  /* JDBC/ODBC bridge case */

            // The com.ms bridge class is tried first, then the sun one. Failure is reported only
            // when neither loads.
            try { Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver"); }
            catch ( Exception e ) {
                try { Class.forName("sun.jdbc.odbc.JdbcOdbcDriver"); }
                catch ( Exception f ) {
                    Boolean connected = new Boolean(false);
                    conn = null;
                    String connectionMessage = "JDBC/ODBC driver not found or loaded!";
                    retVal.addElement(connected);
                    retVal.addElement(conn);
                    retVal.addElement(connectionMessage);
                    return retVal;
                }
            }
            /*
                try to make the database connection, and extract any SQLExceptions' message
                */
            try
                {
                    // Only SQLException is caught here. A success Vector holds just two elements.
                    conn = DriverManager.getConnection(databaseUrl,
                            userName,
                            password);
                    Boolean connected = new Boolean(true);
                    retVal.addElement(connected);
                    retVal.addElement(conn);
                }
            catch(SQLException e)
                {
                    Boolean connected = new Boolean(false);
                    conn = null;
                    String connectionMessage = "Unable to connect with JDBC/ODBC bridge!";
                    retVal.addElement(connected);
                    retVal.addElement(conn);
                    retVal.addElement(connectionMessage);
                }
            return retVal;
        }
    }


    /**
     * status must come from makeDatabaseConnection, where element 0 is always the Boolean.
     */
    public boolean validConnectionMade(Vector status){
        Boolean connectionStatus = (Boolean)status.elementAt(0);
        boolean theStatus = connectionStatus.booleanValue();
        return theStatus;
    }

    public Connection getValidConnection(Vector status){
        Connection valCon = (Connection)status.elementAt(1);
        return valCon;
    }

    /**
     * Call only on a failure Vector. A success Vector has two elements, so elementAt(2) throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getConnectionMessage(Vector status){
        String theMessage = (String)status.elementAt(2);
        return theMessage;
    }

    /**
     * The login timeout is global to DriverManager, and loading a class only decides whether a
     * value is returned. A null jdbcDriver falls through to the bridge classes. Returns -1 when
     * none of them loads.
     */
    public int connectionTimeOut(){
        try{
            Class.forName(jdbcDriver);
            int driverTime = DriverManager.getLoginTimeout();
            return driverTime;
        }catch(Exception e){
            try{
                Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                int driverTime = DriverManager.getLoginTimeout();
                return driverTime;
            }catch(Exception f){
                try{
                    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                    int driverTime = DriverManager.getLoginTimeout();
                    return driverTime;
                }catch(Exception g){return -1;}
            }
        }
    }
    /**
     * setTime is in seconds and applies to every driver. Returns the value read back, or -1 when
     * no driver class loads.
     */
    public int connectionTimeOut(int setTime){
        try{
            Class.forName(jdbcDriver);
            DriverManager.setLoginTimeout(setTime);
            return DriverManager.getLoginTimeout();
        }catch(Exception e){
            try{
                Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
                DriverManager.setLoginTimeout(setTime);
                return DriverManager.getLoginTimeout();
            }catch(Exception f){
                try{
                    Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                    DriverManager.setLoginTimeout(setTime);
                    return DriverManager.getLoginTimeout();
                }catch(Exception g){return -1;}
            }
        }
    }

    /**
     * Reports the current auto-commit state as "true" or "false" without changing it. On
     * SQLException the driver's message is returned instead, so callers must compare against those
     * two strings.
     */
    public String toggleAutoCommit(Connection theConnection){
        String val = "";
        boolean status = false;
        try{
            status = theConnection.getAutoCommit();
        }catch(SQLException e){
            return e.getMessage();
        }
        if(status){
            return "true";
        }else{
            return "false";
        }
    }
    /**
     * Any value other than exactly "false" (case-sensitive) turns auto-commit on. A null
     * autoCommitState throws NullPointerException, which is not caught here.
     */
    public String toggleAutoCommit(Connection theConnection, String autoCommitState){
        String val = "";
        boolean autoCommmitStatus = false;
        try{
            if(autoCommitState.equals("false")){
                theConnection.setAutoCommit(false);
            }else{
                theConnection.setAutoCommit(true);
            }
            autoCommmitStatus = theConnection.getAutoCommit();
        }catch(SQLException e){
            return e.getMessage();
        }
        if(autoCommmitStatus){
            return "true";
        }else{
            return "false";
        }
    }

    /**
     * Reconnects only to capture the failure text, and returns "" on success. A successful attempt's
     * connection is closed at once. The null-driver case tries only the sun bridge
     * class.
     */
    public String getTheErrorMessage(){
        String connectionMessage = "";
        if(jdbcDriver != null){
            try{
                ClassLoaderBridge.findClass(jdbcDriver);
            }catch(Exception e){
                return "JDBC Driver Error: " + e.getMessage()
                + ". Driver Not Found/Loaded." ;
            }
            try{
                DriverManager.getConnection(databaseUrl, userName, password).close();
            }catch(Exception e){
                connectionMessage = e.getMessage();
            }
        }else{
            try{
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            }catch(Exception e){
                return e.getMessage();
            }
            try{
                DriverManager.getConnection(databaseUrl, userName, password).close();
            }catch (SQLException e){
                connectionMessage = e.getMessage();
            }
        }
        return connectionMessage;
    }

    /**
     * On failure the exception message is returned in place of the URL.
     */
    public String getTheUrl(Connection connection){
        java.sql.DatabaseMetaData dbmd;
        String currentUrl = "";
        try{
            dbmd=connection.getMetaData();
            currentUrl = dbmd.getURL();
        }catch(SQLException e){
            currentUrl = e.getMessage();
        }
        return currentUrl;
    }

    /**
     * Only ClassNotFoundException is caught, so a null jdbcDriver throws NullPointerException to
     * the caller.
     */
    public boolean loadDriver(){
        boolean validLoad=false;
        try{
            Class.forName(jdbcDriver);
            validLoad = true;
        }catch(ClassNotFoundException e){
            validLoad = false;
        }
        return validLoad;
    }
    /**
     * An empty result means the class loaded.
     */
    public String errorLoadingDriver(){
        String errMessage = "";
        try{
            Class.forName(jdbcDriver);
        }catch(ClassNotFoundException e){
            errMessage = e.getMessage();
        }
        return errMessage;
    }
    public String driver(){
        return jdbcDriver;
    }

    /**
     * Appends on every call and stores the result, so "jdbc:odbc:" with "sales" called twice gives
     * "jdbc:odbc:salessales".
     */
    public String urlStringCreated(){
        databaseUrl = databaseUrl + databaseName;
        return databaseUrl;
    }
    public String getTheNativeErrorMessage(){
        String connectionMessage = "";
        /* load the appropriate driver */
        try  {
            if(jdbcDriver != null && !jdbcDriver.equals("")) {
                ClassLoaderBridge.findClass(jdbcDriver);
                connectionMessage = "Driver loaded";
            }
        }catch (ClassNotFoundException e){
            /*return expetion message != null*/
            try{connectionMessage = e.getMessage(); }catch(Exception ee){connectionMessage = ""; }
        }

        // The connect attempt always runs. Its SQLException text replaces any earlier message. On
        // success, the new connection is closed at once.
        try
            {
                DriverManager.getConnection(databaseUrl,
                        userName,
                        password).close();
            }
        catch(SQLException e)
            {
                /*return expetion message != null*/
                try{connectionMessage = e.getMessage(); }catch(Exception ee){connectionMessage = ""; }
            }
        return connectionMessage;
    }
    public static void main(String args[]){
        databaseConnect dbcon = new databaseConnect("oracle",
        "scott",
        "tiger",
        "oracle.jdbc.driver.OracleDriver",
        "jdbc:oracle:oci7:");

        dbcon.makeDatabaseConnection();
    }

}
