package com.mathworks.toolbox.database;

import com.mathworks.fl.i18n.XMLMessageSystem;
import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.util.ClassLoaderBridge;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.sql.DataSource;

/**
 * DatabaseConnection represents a database connection supported by JDBC, ODBC,
 * or MATLAB Database explorer and holds the connection values to a datasource.
 *
 */

public class DatabaseConnection implements AutoConvertStringToMatlabChar
{/*begin class*/

    /**
     * database name to be accessed
     */
    String databaseName;
    /**
     * name of the ODBC data source
     */
    String dataSourceName;
    /**
     * name of a databse user
     */
    String userName;
    /**
     * an object with data source password
     */
    String password;
    /**
     * JDBC connect URL string
     */
    String databaseUrl;
    /**
     * JDBC driver name
     */
    String jdbcDriver;
    /**
     * Connection objects holds the connection to a database
     */
    Connection connectionObject;
    /**
     * an error message describing a problem while establishing database connection
     */
    String connectionErrorMessage = null;
    /**
     * an error message describing a problem while preparing a SQL statement
     */
    String createOrPrepareStatementErrorMessage = null;
    // Driver class names already registered by connectionTimeOut(String, int).
    private static final java.util.Set timeoutRegisteredDrivers =
        java.util.Collections.synchronizedSet(new java.util.HashSet());
    /**
     * Properties object which holds the connection values for SQL database
     */
    private Properties connProps = new Properties();
    /**
     * Message bundle for accessing the values for the keys
     */
    ResourceBundle msgBundle = XMLMessageSystem.getBundle("database:database");

    /**
     * Static block that loads the libdbpswdjni library which has the implementation
     * for the callout method, to decrypt the stored password.
     */
    static
    {/*begin static block*/
        // System.loadLibrary maps the base name to the platform file, for example
        // "libdbpswdjni.dll" on Windows and "libmwlibdbpswdjni.so" on Linux.
        final String osname = System.getProperty("os.name");
        
        // A missing library raises an UnsatisfiedLinkError during class initialization.
        if(osname.toLowerCase().startsWith("win"))
            System.loadLibrary("libdbpswdjni");
        else
            System.loadLibrary("mwlibdbpswdjni");
    } /*end static block*/
    // Native method that decrypts the stored password
    private native String getPassword(String encryptedPass);  
    
    /**
     * constructor for DatabaseConnection
     *
     * @param dbName name of the database to be accessed
     * @param user name of a valid database user
     * @param passwd a string of characters as database password
     * @param jdbcDriver a string containing JDBC driver name
     * @param jdbcUrl a string of characters JDBC connect URL string
     * @param connProps a properties object that holds the connection values
     * @param reserved1 not used in constructor for JDBC connection
     * @param decodePassword a boolean value to determine whether to decrypt the password
     */
    public DatabaseConnection(String dbName, String user, String passwd, String jdbcDriver, String jdbcUrl, Properties connProps, String reserved1, boolean decodePassword)
    {/*begin DatabaseConnection */
        // This constructor does not throw on connection failure; callers check
        // getDatabaseConnection for null and read getConnectionErrorMessage. With a null driver
        // name nothing is attempted and both stay null.
        this.databaseUrl = jdbcUrl;
        this.jdbcDriver = jdbcDriver;
        this.databaseName = dbName;
        this.userName = user;
        
        // Decoding goes through the native library loaded in the static block; the decoded text is
        // what is later sent as the password.
        if(decodePassword)
            this.password = getPassword(passwd);
        else
            this.password = passwd;
        
        boolean tempBool;
        Driver db;
        
        if(this.jdbcDriver != null)
        {/*begin if block*/
            db = null;
            try
            {/*try*/
                tempBool = !(this.databaseUrl.endsWith(this.databaseName))&!(this.databaseUrl.endsWith(")"))&!(this.databaseUrl.endsWith(";"))&!(this.databaseUrl.endsWith("&"));
                if(tempBool)
                    this.databaseUrl = this.databaseUrl + this.databaseName;
                
                // getDriver throws SQLException when no registered driver accepts the URL, which
                // sends control to the driver loading in the catch.
                DriverManager.getDriver(this.databaseUrl);
            }/*try*/
            catch(Exception e)
            {/*catch*/
                // No registered driver accepts the URL, so load the driver class
                // through ClassLoaderBridge and register it with DriverManager.
                try
                {
                    Class driverClass = ClassLoaderBridge.findClass(this.jdbcDriver);
                    db = (Driver)driverClass.newInstance();
                    DriverManager.registerDriver(new DrivJDBC(db));
                }
                catch (Exception ex)
                {
                    // Execution continues into the next try even when the driver could not be
                    // loaded; if getConnection then throws, its message replaces the
                    // driverNotFound text.
                    connectionObject = null;
                    // No class definition found for the driver class
                    this.connectionErrorMessage = msgBundle.getString("driverNotFound");
                }
            }/*catch*/
            try
            {/*try*/
                // Repeating the suffix check is harmless: once the name has been appended the URL
                // ends with it, so it is never appended twice.
                tempBool = !(this.databaseUrl.endsWith(this.databaseName)) & !(this.databaseUrl.endsWith(")")) & !(this.databaseUrl.endsWith(";")) & !(this.databaseUrl.endsWith("&"));
                if(tempBool)
                    this.databaseUrl = this.databaseUrl + this.databaseName;
                
                if(connProps == null)
                    connProps = new Properties();
                
                // These puts change the caller's Properties object, which keeps the user and
                // password after the call. Properties rejects null values, so a null user name or
                // password throws and the catch below leaves the connection null.
                connProps.put("user", userName);
                connProps.put("password", password);
                
                // set Oracle connection property at connection time
                // as this property needs to be set before the connection is created
                if(this.jdbcDriver.contains("OracleDriver") || this.databaseUrl.contains("oracle"))
                    connProps.put("defaultRowPrefetch", "10000");
                    
                connectionObject = DriverManager.getConnection(this.databaseUrl, connProps);
            }/*try*/
            catch(Exception e)
            {/*catch*/
                connectionObject = null;
                this.connectionErrorMessage = e.getMessage();
            }/*catch*/
        }/*end if block*/
    }/*end DatabaseConnection */
    
    /**
     * Constructor for DatabaseConnection to be used by MATLAB Database Explorer
     *
     * @param dbName name of the database
     * @param user name of a database user
     * @param passwd password of the database user
     * @param connProps connection properties, including the data source class
     * @param reserved1 not used
     */
    public DatabaseConnection(String dbName, String user, String passwd, Properties connProps, String reserved1)
    {/*begin DatabaseConnection*/
        this.databaseName = dbName;
        this.userName = user;
        this.password = passwd;
        // The caller's Properties object is kept as given; a null one makes the first getProperty
        // throw into the generic catch below.
        this.connProps = connProps;
        try
        {/*try*/
            // Get the extra properties from connectionproperties

            String strURL = this.connProps.getProperty("URL");
            String strServerName = this.connProps.getProperty("Server");
            String strDriverType = this.connProps.getProperty("DriverType");
            String strPortNumber = this.connProps.getProperty("PortNumber");
            String strAuthType = this.connProps.getProperty("AuthType");
            // Get the SQL data source

            Class cls = ClassLoaderBridge.findClass(this.connProps.getProperty("DataSourceClass"));
            Object sqlDataSource = cls.newInstance();
            Method m;
            // Check for the valid set of values from the connection properties
            Object[] SetServerName =
            {
                strServerName
            };
            // Like the other setters, setServerName is looked up only when its value is present.
            boolean isValid = (null != strServerName) && (strServerName.length() > 0);
            if (isValid)
            {/*begin if*/
                m = cls.getMethod("setServerName", String.class);
                m.invoke(sqlDataSource, SetServerName);
            }/*end if*/
            // Check for the valid set of values from the connection properties
            Object[] SetURL =
            {
                strURL
            };
            if (null != strURL && strURL.length() > 0)
            {/*begin if*/
                // strURL.getClass() is String.class, so this finds the setter taking one String;
                // the same holds for the setters below.
                m = cls.getMethod("setURL", strURL.getClass());
                m.invoke(sqlDataSource, SetURL);
            }/*end if*/
            // Check for the valid set of values from the connection properties
            Object[] SetDriverType =
            {
                strDriverType
            };
            if (null != strDriverType && strDriverType.length() > 0)
            {/*begin if*/
                m = cls.getMethod("setDriverType", strDriverType.getClass());
                m.invoke(sqlDataSource, SetDriverType);
            }/*end if*/

            // Check for the valid set of values from the connection properties
            Object[] SetDbName =
            {
                dbName
            };
            if (null != dbName && dbName.length() > 0)
            {/*begin if*/
                m = cls.getMethod("setDatabaseName", dbName.getClass());
                m.invoke(sqlDataSource, SetDbName);
            }/*end if*/
            // Check for the valid set of values from the connection properties
            Object[] SetUsername =
            {
                user
            };
            if (null != user && user.length() > 0)
            {/*begin if*/
                m = cls.getMethod("setUser", user.getClass());
                m.invoke(sqlDataSource, SetUsername);
            }/*end if*/
            // Check for the valid set of values from the connection properties
            Object[] SetPassword =
            {
                passwd
            };
            if (null != passwd && passwd.length() > 0)
            {/*begin if*/
                m = cls.getMethod("setPassword", passwd.getClass());
                m.invoke(sqlDataSource, SetPassword);
            }/*end if*/
            // Check for the valid set of values from the connection properties
            Object[] SetPortNumber =
            {
                strPortNumber
            };
            if (null != strPortNumber && strPortNumber.length() > 0)
            {/*begin if*/
                m = cls.getMethod("setPortNumber", Integer.TYPE);
                // The port must parse as a decimal int, e.g. "1433" becomes 1433; anything else
                // throws NumberFormatException into the generic catch.
                m.invoke(sqlDataSource, Integer.parseInt(strPortNumber));
            }/*end if*/
            // Check for the valid set of values from the connection properties

            Object[] SetAuthType =
            {
                strAuthType
            };
            // Windows authentication turns on integrated security
            if (null != strAuthType && strAuthType.length() > 0 && strAuthType.equalsIgnoreCase("Windows"))
            {/*begin if*/
                // Only an AuthType equal to "Windows" ignoring case, such as "windows", enables
                // this; other values leave the setting untouched.
                m = cls.getMethod("setIntegratedSecurity", Boolean.TYPE);
                m.invoke(sqlDataSource, Boolean.TRUE);
            }/*end if*/
            // Set oracle row prefetch connection property for cached connections
            
            Object[] SetDBPrefetch = { "10000" };
            Properties connectionProps = new Properties();
            m = null;
            // Any failure here, including a class without setConnectionProperties, is swallowed,
            // so the connection is still attempted without the prefetch setting.
            try
            {/*start try*/
               // only data sources with setConnectionProperties get the property
               m = cls.getMethod("setConnectionProperties", Properties.class);  
               connectionProps.put("defaultRowPrefetch", 
                                              SetDBPrefetch[0]);
                // The argument array is reused: it first supplied the "10000" value and now
                // carries the Properties object as the single argument to setConnectionProperties.
                SetDBPrefetch = new Object[1];
                SetDBPrefetch[0] = connectionProps;  
               m.invoke(sqlDataSource, SetDBPrefetch); 
            }/*end try*/
            catch(Exception e)
            {/*start catch*/
            }/*end catch*/
            // set defined Login Timeout
            int connTimeout = DriverManager.getLoginTimeout();
            Object[] SetTimeout =
            {
                connTimeout
            };
            // A DriverManager timeout of 0 means no limit, so the data source keeps its own
            // default then. The getConnection below casts to DataSource, so a class that does not
            // implement it ends in the generic catch.
            if (connTimeout != 0)
            {/*begin if*/
                m = cls.getMethod("setLoginTimeout", Integer.TYPE);
                m.invoke(sqlDataSource, SetTimeout);
            }/*end if*/
            // get a DataSource connection
            connectionObject = ((DataSource)sqlDataSource).getConnection();

        }/*end try*/
        catch (SQLException e)
        {/*begin catch*/
            // SQLException occured while establishing connection to the datasource.
            connectionObject = null;
            this.connectionErrorMessage = e.getMessage();
        }/*end catch*/
        catch (ClassNotFoundException e)
        {/*begin catch*/
            // ClassNotFoundException occured while looking for a class definition
            connectionObject = null;
            this.connectionErrorMessage = msgBundle.getString("driverNotFound");
        }/*end catch*/
        catch (Exception e)
        {/*begin catch*/
            // Any other exception occured.
            connectionObject = null;
            // Reflection wraps exceptions thrown by a setter in InvocationTargetException, whose
            // own message is usually null, so the stored error message can be null here.
            this.connectionErrorMessage = e.getMessage();
        }/*end catch*/
    }/*end DatabaseConnection*/
    
    /**
     * public constructor
     * 
     * @param jdbcdriver the JDBC driver class name, used by connectionTimeOut
     */
    public DatabaseConnection(String jdbcdriver)
    {/*begin DatabaseConnection*/
        // connectionObject stays null here, so getAutoCommit, isReadOnly and the other methods
        // that catch only SQLException throw NullPointerException, while isClosed reports true and
        // rollback returns -1.
        this.jdbcDriver = jdbcdriver;
    }/*end DatabaseConnection*/
    
    /**
     * Instantiate an empty DatabaseConnection object
     */
    public DatabaseConnection()
    {/*begin DatabaseConnection*/}/*end DatabaseConnection*/
    
    /**
     * Returns the connection object from the database.
     *
     * @return a connection object
     */
    public Connection getDatabaseConnection()
    {/*begin getDatabaseConnection*/
        return connectionObject;
    }/*end getDatabaseConnection*/
    
    /**
     * This method returns the database connection error.
     *
     * @return exception message,describing the failure in getting a connection
     */
    public String getConnectionErrorMessage()
    {/*begin getConnectionErrorMessage*/
        return connectionErrorMessage;
    }/*end getConnectionErrorMessage*/
    
    /**
     * This method returns the maximum time in seconds that this
     * datasource will wait while attemting to connect to a database
     *
     * @return an integer - maximum time in seconds
     */
    public int connectionTimeOut()
    {/*begin connectionTimeOut*/
        try
        {/*try*/
            // Class.forName uses this class's loader, not ClassLoaderBridge; a null or unknown
            // driver name returns -1 below.
            Class.forName(jdbcDriver);
            return(DriverManager.getLoginTimeout());
        }/*try*/
        catch(Exception e)
        {/*catch*/
            return -1;
        }/*catch*/
    }/*end connectionTimeOut*/
    
    /**
     * This method sets the maximum time in seconds that this
     * datasource will wait while attempting to connect to a database.
     *
     * @param seconds maximum time
     * @return the current login time out
     */
    public int connectionTimeOut(int seconds)
    {/*begin connectionTimeOut*/
        try
        {/*try*/
            Class.forName(jdbcDriver);
            // The login timeout is held JVM-wide by DriverManager, so it applies to every later
            // connection, not only this one.
            DriverManager.setLoginTimeout(seconds);
            return(DriverManager.getLoginTimeout());
        }/*try*/
        catch (Exception e)
        {/*catch*/
            return -1;
        }/*catch*/
    }/*end connectionTimeOut*/
    
    /**
     * This method sets the maximum time in seconds that this driver manager will
     * wait while attempting to connect to a database.
     *
     * @param driver_class the driver class name as a string
     * @param seconds maximum time
     * @return the current login time out
     */
    public static int connectionTimeOut(String driver_class, int seconds)
    {/*begin connectionTimeOut*/
        // Zero returns 0 without touching DriverManager, and a null or empty driver name returns
        // the requested seconds without setting anything.
        if (seconds == 0)
            return 0;
        if (driver_class == null)
            return seconds;
        if (driver_class.toString().length() == 0)
            return seconds;
        Driver db;
        try
        {/*try*/
            // Load the driver through ClassLoaderBridge and register it on the first call for
            // its name
            Class driverClass = ClassLoaderBridge.findClass(driver_class);
            db = (Driver)driverClass.newInstance();
            if (timeoutRegisteredDrivers.add(driver_class))
                DriverManager.registerDriver(new DrivJDBC(db));
            DriverManager.setLoginTimeout(seconds);
            return(DriverManager.getLoginTimeout());
        }/*try*/
        catch(Exception e)
        {/*catch*/
            return -1;
        }/*catch*/
    }/*end connectionTimeOut*/
    
    /**
     * Gets the commit status of the current transaction
     *
     * @return on if autocommit is on.
     * @return off if autocommit is off.
     */
    public String getAutoCommit()
    {/*begin getAutoCommit*/
        try
        {/*try*/
            // The status comes back as the strings "on" or "off", or null when the driver raises
            // SQLException.
            if (connectionObject.getAutoCommit() == false)
                return "off";
            else
                return "on";
        }/*try*/
        catch(SQLException ex)
        {/*catch*/
            return null;
        }/*catch*/
    }/*end getAutoCommit*/
    
    /**
     * Gets the read-only mode in which this connection is set
     *
     * @return true if this connection is read-only, otherwise false if it is not
     */
    public boolean isReadOnly()
    {/*begin isReadOnly*/
        try
        {/*try*/
            return connectionObject.isReadOnly();
        }/*try*/
        catch(SQLException ex)
        {/*catch*/
            // An error is reported the same as a writable connection.
            return false;
        }/*catch*/
    }/*end isReadOnly*/
    
    /**
     * Commits changes made
     *
     * @return 1 if commit succeeds, otherwise -1 if it fails
     */
    public int commit()
    {/*begin commit*/
        int rc = -1;
        try
        {/*try*/
            connectionObject.commit();
            rc = 1;
        }/*try*/
        catch(SQLException e)
        {/*catch*/
            rc = -1;
        }/*catch*/
        return rc;
    }/*end commit*/
    
    /**
     * Rolls back changes made
     *
     * @return 1 if rollback succeeds, otherwise -1
     */
    public int rollback()
    {/*begin rollback*/
        int rc = -1;
        try
        {/*try*/
            connectionObject.rollback();
            rc = 1;
        }/*try*/
        catch(Exception e)
        {/*catch*/
            rc = -1;
        }/*catch*/
        return rc;
    }/*end rollback*/
    
    /**
     * Gets the transaction isolation level of this current connection
     *
     * @return transaction isolation levels as defined in java.sql.Connection
     */
    public int getTransactionIsolation()
    {/*begin getTransactionIsolation*/
        try
        {/*try*/
            return connectionObject.getTransactionIsolation();
        }/*try*/
        catch(SQLException ex)
        {/*catch*/
            // -1 cannot be confused with a real level, since the java.sql.Connection constants are
            // 0, 1, 2, 4 and 8.
            return -1;
        }/*catch*/
    }/*end getTransactionIsolation*/
    
    /**
     * Gets the catalog name in which this connection is set
     *
     * @return name of the currently accessed catalog for this connection
     */
    public String getCatalog()
    {/*begin getCatalog*/
        try
        {/*try*/
            return connectionObject.getCatalog();
        }/*try*/
        catch(SQLException ex)
        {/*catch*/
            return null;
        }/*catch*/
    }/*end getCatalog*/
    
    /**
     * Get the first warning reported by calls on this connection
     */
    public String getWarnings()
    {/*begin getWarnings*/
        try
        {
            // Only the first warning in the chain is returned; later ones reached through
            // getNextWarning are not read.
            SQLWarning warning = connectionObject.getWarnings();
            if (warning == null || warning.getMessage() == null)
                return null;
            return warning.getMessage().toString();
        }
        catch(SQLException ex)
        {
            return null;
        }
    }/*end getWarnings*/
    
    /**
     * Gets a prepared statement which allows a result set to be returned for the 
     * inserted rows to Matlab.
     *
     * @return a prepared statement for the sql statement
     */
    public PreparedStatement prepareStatement(String sql, String[] columnNames)
    {/*begin prepareStatement*/
        PreparedStatement pstmt = null;
        try
        {
            // The column names tell the driver which generated values to return through
            // getGeneratedKeys after an insert.
            pstmt = connectionObject.prepareStatement(sql,columnNames);
        }
        catch(SQLException ex)
        {
            // This message is not cleared on success, so it holds the last failure from any of the
            // statement methods.
            createOrPrepareStatementErrorMessage = ex.getMessage();
        }
        return pstmt;
    }/*end prepareStatement*/
    
    /**
     * Gets a prepared statement
     *
     * @return a prepared statement for the sql statement
     */
    public PreparedStatement prepareStatement(String sql)
    {/*begin prepareStatement*/
        PreparedStatement pstmt = null;
        try
        {
            pstmt = connectionObject.prepareStatement(sql);
        }
        catch(SQLException ex)
        {
            createOrPrepareStatementErrorMessage = ex.getMessage();
        }
        return pstmt;
    }/*end prepareStatement*/
    
    /**
     * Creates an SQL statement
     *
     * @return a DatabaseStatement with a SQL statement object
     */
    public DatabaseStatement createStatement()
    {/*begin createStatement*/
        Statement sqlStmt;
        DatabaseStatement dstmt = null;
        try
        {/*try*/
            sqlStmt = connectionObject.createStatement();
            dstmt = new DatabaseStatement(connectionObject,sqlStmt);
        }/*try*/
        catch(SQLException ex)
        {/*catch*/
            createOrPrepareStatementErrorMessage = ex.getMessage();
        }/*catch*/
        return dstmt;
    }/*end createStatement*/

    /**
     * Creates a callable statement
     *
     * @param pConn connection for which the statement needs to be prepared
     * @param procName procedure for which the statement needs to be prepared
     * @return CallableStatement for the procedure call
     */
    public CallableStatement prepareCall(Connection pConn, String procName)
    {
        CallableStatement cstmt = null;
        try
        {
            // The statement is made on the given connection, not on connectionObject; a failure
            // returns null and records no message.
            cstmt = pConn.prepareCall(procName);
        }
        catch(SQLException ex)
        {
            cstmt = null;
        }
        return cstmt;
    }
    
    /**
     * Gets whether the connection is closed
     *
     * @return true if closed
     */
    public boolean isClosed()
    {
        try
        {
            return connectionObject.isClosed();
        }
        catch(Exception ex)
        {
            return true;
        }
    }
    
    /**
     * Gets whether the connection is open.
     *
     * @return true if connection is valid, otherwise false
     */
    public boolean isConnection()
    {
        boolean con_status = false;
        try
        {
            // getMetaData serves only as a probe; any SQLException counts as not connected.
            if (connectionObject == null)
                return false;
            connectionObject.getMetaData();
            con_status = true;
        }
        catch (SQLException e)
        {
            con_status = false;
        }
        return con_status;
    }
    
    /**
     * Close the current connection
     *
     */
    public void closeConnection()
    {/*begin closeConnection*/
        try
        {/*try*/
            // isClosed also returns true for a null connection, so close is only reached on a live
            // object and a second call does nothing but request a collection.
            if ((isClosed() == false))
            {
                connectionObject.close();
                // Even if the Handle still exists, it will be garbage collected
                // at next gc.
                connectionObject = null;
            }
            // A collection is requested on every call, even when the connection was already
            // closed.
            System.gc();
        }/*try*/
        catch(SQLException ex)
        {}
    }/*end closeConnection*/
    
    /**
     * Sets whether the autocommit status of the current connection
     * 
     * @param val this parameter could be true or false, false to disable auto commit status
     *
     */
    public void setAutoCommit(boolean val)
    {/*begin setAutoCommit*/
        try
        {/*try*/
            connectionObject.setAutoCommit(val);
        }/*try*/
        catch(SQLException ex)
        {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }/*end setAutoCommit*/
    
    /**
     * Sets on whether the read-only status of the current connection
     * 
     * @param set true makes this connection readable only, otherwise false can set it.
     *
     */
    public void setReadOnly(boolean set)
    {/*begin setReadOnly*/
        try
        {/*try*/
            connectionObject.setReadOnly(set);
        }/*try*/
        catch(SQLException ex)
        {}
    }/*end setReadOnly*/
    
    /**
     * This method sets this database connection's transaction isolation level
     * 
     * @param level this parameter could be any of these as defined in java.sql.Connection
     *
     */
    public void setTransactionIsolation(int level)
    {/*begin setTransactionIsolation*/
        try
        {/*try*/
            connectionObject.setTransactionIsolation(level);
        }/*try*/
        catch(SQLException ex)
        {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }/*end setTransactionIsolation*/
}/*end class*/
