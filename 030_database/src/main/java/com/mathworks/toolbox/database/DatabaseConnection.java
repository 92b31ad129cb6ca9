/*
 * Opens and manages one JDBC connection, choosing among three ways to connect: a
 * javax.sql.DataSource class built and configured by reflection from connection properties, a
 * named JDBC driver reached through DriverManager, or a JDBC-ODBC bridge driver. Some constructors
 * try to connect at once, while the storing-only constructors leave that to dbConnect, which
 * reports success as a boolean, or to makeDatabaseConnection, which reports it as a Vector read
 * back by validConnectionMade, getValidConnection and getConnectionMessage. Every path keeps its
 * result in connectionObject and, on failure, nulls it and records a message either in
 * connectionErrorMessage or in the returned Vector. Most remaining methods wrap calls on that
 * connection and turn SQLException into sentinel return values. The static connectionTimeOut sets
 * DriverManager's login timeout, which the DataSource path later reads.
 */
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
import java.sql.Statement;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * Callers release the held connection through closeConnection; the connect methods assign
 * connectionObject without closing any earlier one.
 */
public class DatabaseConnection implements AutoConvertStringToMatlabChar
{
   /**
    * databaseName is appended to a DriverManager URL when the URL does not already end with it;
    * dataSourceName is only read and written through its getter and setter.
    */
   String databaseName, dataSourceName;
   /**
    * Credentials go as the "user" and "password" properties on the DriverManager and bridge paths,
    * and through setUser and setPassword, only when nonblank, on the DataSource path.
    */
   String userName, password;
   /**
    * A non-null jdbcDriver selects the DriverManager path in dbConnect and makeDatabaseConnection
    * when connProps is empty; databaseUrl can be extended with databaseName on that path.
    */
   String databaseUrl, jdbcDriver;
   /**
    * Null when no connection was made, after a failed attempt, and after a successful
    * closeConnection.
    */
   Connection connectionObject;
   /**
    * Set on failure by the connecting constructors and dbConnect, either to the driver's exception
    * message or to a localized bundle message; a later success does not clear it.
    */
   String connectionErrorMessage = null;
   /**
    * Holds the last failure message from prepareStatement or createStatement; successful calls
    * leave it unchanged.
    */
   String createOrPrepareStatementErrorMessage = null;
   // Driver class names already registered by connectionTimeOut(String, int).
   private static final java.util.Set timeoutRegisteredDrivers =
       java.util.Collections.synchronizedSet(new java.util.HashSet());
   /**
    * A non-empty property set makes dbConnect and makeDatabaseConnection take the DataSource path;
    * the keys read are URL, Server, DriverType, PortNumber, AuthType and DataSourceClass.
    */
   private Properties connProps = new Properties();
   /**
    * Supplies the driverNotFound and bridgeNotFound messages used when a driver class cannot be
    * loaded.
    */
   ResourceBundle msgBundle = XMLMessageSystem.getBundle( "database:database" );

  /**
   * Tries to connect immediately through DriverManager only when jDriver is non-null; with a null
   * jDriver nothing is attempted, and connectionObject and connectionErrorMessage both stay null.
   */
  public DatabaseConnection(String dbsName, String usName, String pwd, String jDriver, String dbsUrl, String dsnName)
  {
     databaseUrl = dbsUrl;
     jdbcDriver = jDriver;
     databaseName = dbsName;
     userName = usName;
     password = pwd;

    if (jdbcDriver != null )
    {
       Driver jdbcDriverObject = null;
       try {
          if ( (  !databaseUrl.endsWith(databaseName) )
              & ( !databaseUrl.endsWith(")") )
              & ( !databaseUrl.endsWith(";") )
              & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
          // getDriver throws SQLException when no registered driver accepts the URL, which moves
          // control to loading and registering jdbcDriver.
          jdbcDriverObject = DriverManager.getDriver(databaseUrl);
       } catch (Exception e){
          try {
              // The class is located through ClassLoaderBridge, and the new instance is registered
              // wrapped in a DrivJDBC rather than registered directly.
              Class clasDriver = ClassLoaderBridge.findClass(jdbcDriver);
              Driver tmp = (Driver)clasDriver.newInstance();  
              DriverManager.registerDriver(new com.mathworks.toolbox.database.DrivJDBC(tmp));
          }
          catch (Exception e1)
          {
            connectionObject = null;
            connectionErrorMessage = msgBundle.getString("driverNotFound");
          }
      }
      try {
          // Repeats the append test; when the first pass already appended, the URL now ends with
          // databaseName, so the name is never added twice.
          if ( (  !databaseUrl.endsWith(databaseName) )
                & ( !databaseUrl.endsWith(")") )
                & ( !databaseUrl.endsWith(";") )
                & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
               
          // The "defaultRowPrefetch" entry travels with the credentials in the same Properties
          // handed to getConnection. Properties rejects null values, so a null userName or
          // password throws NullPointerException, which the catch below records.
          Properties props = new Properties();
          props.put("user", userName);
          props.put("password", password);

          props.put("defaultRowPrefetch", "10000");
          connectionObject = DriverManager.getConnection(databaseUrl, props);
      } catch( Exception e){
          connectionObject = null;
          connectionErrorMessage = e.getMessage();
      }
    }
  }

  /**
   * Connects through a JDBC-ODBC bridge using "jdbc:odbc:" plus the database name, so "sales"
   * gives "jdbc:odbc:sales".
   */
  public DatabaseConnection(String dbsName, String usName, String pwd, String dsnName)
  {
    databaseName = dbsName;
    userName = usName;
    password = pwd;
    databaseUrl = "jdbc:odbc:"+databaseName; 

    // Load MS JDBC-ODBC Bridge Driver Class
    try {
      // Loading a bridge class lets it register itself with DriverManager, as JDBC drivers
      // conventionally do; the second class name is tried only when the first cannot be loaded.
      Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
    } catch (Exception e) {
      // Load Sun JDBC-ODBC Bridge Driver Class
      try {
        Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
      } catch (Exception e1) {
        connectionObject = null;
        connectionErrorMessage = msgBundle.getString("bridgeNotFound");
      }
    }
    //  Make a connection to the database using the ODBC-JDBC Bridge
    try {
      // Only SQLException is caught here, so a null userName or password makes props.put throw
      // NullPointerException out of the constructor.
      Properties props = new Properties();
      props.put("user", userName);
      props.put("password", password);

      props.put("defaultRowPrefetch", "10000");
      connectionObject = DriverManager.getConnection(databaseUrl, props);
    } catch( SQLException e ) {
      connectionObject = null;
      connectionErrorMessage = e.getMessage();
    }

  }

  /**
   * Builds the DataSource named by the DataSourceClass property, configures it, and connects
   * through it at once. Each setter is looked up by reflection only when its value is non-null and
   * nonempty.
   */
  public DatabaseConnection(String dbsName, String usName, String pwd,Properties prop, String dsnName)
  {
    this.databaseName = dbsName;
    this.userName = usName;
    this.password = pwd;
    this.connProps = prop;

    String url,server,sDataSourceClass,DriverType,PortNumber,AuthType;

	try
	{
	  url = connProps.getProperty( "URL" );
      server = connProps.getProperty( "Server" );
      DriverType = connProps.getProperty( "DriverType" );
     
	  PortNumber = connProps.getProperty( "PortNumber" );
      AuthType = connProps.getProperty( "AuthType" );

      sDataSourceClass  = connProps.getProperty( "DataSourceClass" );
      // A class that cannot be found raises ClassNotFoundException, which is reported with the
      // localized driverNotFound message rather than the exception text.
      Class ClassDataSource = ClassLoaderBridge.findClass(sDataSourceClass);
      Object DataSource = ClassDataSource.newInstance();
		
      Class stringparam = String.class;
      // The lookup is skipped when no server is given, so the null Method below is never invoked.
      Method 
          MethodSetServerName = (null != server && server.length() > 0)
              ? ClassDataSource.getMethod("setServerName", stringparam) : null;

        // Set the Server Name
      if( null != server && server.length() > 0)
	  {		
		  MethodSetServerName.invoke(DataSource, server);
	  }
	  
      // Set the URL property
	  if( null != url && url.length() > 0 )
	  {		
		// url.getClass() is String.class, so this finds setURL(String). A DataSource class lacking
		// any setter looked up here throws NoSuchMethodException, which fails the whole connection
		// through the generic catch.
		Method 
		  MethodSetURL = ClassDataSource.getMethod("setURL", url.getClass() );

		MethodSetURL.invoke(DataSource, url);
      }
      
      if( null != DriverType && DriverType.length() > 0 )
	  {		
		Method 
		  MethodSetDriverType = ClassDataSource.getMethod("setDriverType", DriverType.getClass() );

		MethodSetDriverType.invoke(DataSource, DriverType);
      }
      
      // Set Database Name
      if( null != databaseName && databaseName.length() > 0)
	  {		
		Method 
		   MethodSetDatabaseName = ClassDataSource.getMethod("setDatabaseName", this.databaseName.getClass());
		 
		   MethodSetDatabaseName.invoke(DataSource, this.databaseName);
	  }

      // Set the default user name
      if( null != userName && userName.length() > 0)
	  {		
		Method 
		   MethodSetUser = ClassDataSource.getMethod("setUser", this.userName.getClass());
		 
		   MethodSetUser.invoke(DataSource, this.userName);
	  }
      
      // Set the default password name
      if( null != password && password.length() > 0)
	  {		
		Method 
		   MethodSetPassword = ClassDataSource.getMethod("setPassword", this.password.getClass());
		 
		   MethodSetPassword.invoke(DataSource, this.password);
	  }

      // Set the default port number
      if( null != PortNumber && PortNumber.length() > 0)
	  {				
		// getMethod with Integer.TYPE matches a primitive int parameter, and invoke unboxes the
		// parsed value: "1433" becomes 1433, while a non-numeric port throws NumberFormatException
		// and fails the connection.
		Class cls = Integer.TYPE;
		Method MethodSetPortNumber = ClassDataSource.getMethod("setPortNumber", cls);
		 	
		MethodSetPortNumber.invoke(DataSource,Integer.parseInt(PortNumber));
	  }
	  
      // Set the authentication type
      if( null != AuthType && AuthType.length() > 0 )
      {
		  // Only "Windows", in any letter case, has an effect, turning on setIntegratedSecurity;
		  // any other AuthType value is ignored.
		  if( AuthType.equalsIgnoreCase("Windows") )
		  {
			  Class cls = Boolean.TYPE;
			  Method MethodSetIntegratedSecurity = ClassDataSource.getMethod("setIntegratedSecurity", cls);

			  MethodSetIntegratedSecurity.invoke(DataSource,true);
		  }

      }
		
	  Properties props = new Properties();
      // Unlike the other setters, a missing or failing setConnectionProperties is ignored, so
      // DataSource classes without it still connect.
      try
	  {
		Method 
		  MethodSetConnectionProperties = ClassDataSource.getMethod("setConnectionProperties", props.getClass());
    
		props.put("defaultRowPrefetch", "10000");    
			
		MethodSetConnectionProperties.invoke(DataSource, props);
      }
	  catch (Exception err)
	  {
	  	// Do nothing
      }

      // Set the Timeout
      int iLoginTimeout=DriverManager.getLoginTimeout();
	  // The DriverManager login timeout, which connectionTimeOut sets for the whole JVM, is copied
	  // onto the DataSource only when nonzero; at zero the DataSource keeps its own default.
	  if (iLoginTimeout!=0)
	  {			
		Class cls = Integer.TYPE;
		Method MethodSetLoginTimeout = ClassDataSource.getMethod("setLoginTimeout", cls);
		MethodSetLoginTimeout.invoke(DataSource,iLoginTimeout);
	  }
      
	  // The instance must implement javax.sql.DataSource; otherwise the cast throws
	  // ClassCastException, handled by the generic catch.
	  connectionObject = ( (DataSource)DataSource).getConnection();
    } catch( SQLException e ) {
      connectionObject = null;
      connectionErrorMessage = e.getMessage();
    } catch (ClassNotFoundException e) {
      connectionObject = null;
      connectionErrorMessage = msgBundle.getString("driverNotFound");
    } catch( Exception e){
      connectionObject = null;
      connectionErrorMessage = e.getMessage();
    }

  }

  /**
   * Stores only the driver class name, which the instance connectionTimeOut methods load; no
   * connection is made.
   */
  public DatabaseConnection(String drDrivName)
  {
    jdbcDriver = drDrivName;
  }

  /**
   * Leaves every field at its default, with connProps empty.
   */
  public DatabaseConnection( )
  {

  }

  public Connection getDatabaseConnection()
  {
    return (connectionObject);
  }    

  public String getConnectionErrorMessage()
  {
    return(connectionErrorMessage);
  }    

  /**
   * Loads a driver class and returns the current DriverManager login timeout, trying jdbcDriver
   * first and then the two bridge classes in order; -1 means none of them could be loaded. A null
   * jdbcDriver makes Class.forName throw, which moves on to the bridge classes.
   */
  public int connectionTimeOut()
  {
    int timeout;
    try
    {
      Class.forName(jdbcDriver);
      timeout = DriverManager.getLoginTimeout();
    }
    catch (Exception e)
    {
      try
      {
        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        timeout = DriverManager.getLoginTimeout();
      }
      catch (Exception e1)
      {
        try
        {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          timeout = DriverManager.getLoginTimeout();
        }
        catch (Exception e2)
        {
          timeout = -1;
        }
      }
    }
    return timeout;
  } 

  /**
   * Uses the same fallback order as the getter, but sets the global login timeout to iTimeout
   * before reading it back, so the result is iTimeout as stored by DriverManager, or -1 when no
   * class loads.
   */
  public int connectionTimeOut(int iTimeout)
  {
    int timeout;
    try
    {
      Class.forName(jdbcDriver);
      DriverManager.setLoginTimeout(iTimeout);
      timeout = DriverManager.getLoginTimeout();
    }
    catch (Exception e)
    {
      try
      {
        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        DriverManager.setLoginTimeout(iTimeout);
        timeout = DriverManager.getLoginTimeout();
      }
      catch (Exception e1)
      {
        try
        {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          DriverManager.setLoginTimeout(iTimeout);
          timeout = DriverManager.getLoginTimeout();
        }
        catch (Exception e2)
        {
          timeout = -1;
        }
      }
    }
	return timeout;
  } 

  /**
   * Static variant that locates the driver class through ClassLoaderBridge. A timeout of 0 returns
   * 0, and a null or empty driver name returns iTimeout, both without touching DriverManager; for
   * example ("", 30) returns 30 and sets nothing.
   */
  public static int connectionTimeOut(String drDrivName,int iTimeout)
  {
    int timeout;
    
	if(iTimeout==0)
		return 0;
    if( null == drDrivName )
    { 
      return iTimeout;
    }
    if(0==drDrivName.toString().length())
    {
      return iTimeout;
    }
    try
    {
	  Class clasDriver = ClassLoaderBridge.findClass(drDrivName);
      // The driver is instantiated, and registered on the first call for its name, before the
      // timeout is set. If that fails, the bridge classes are tried in the same order as for
      // connecting.
      Driver tmp = (Driver)clasDriver.newInstance();
      // timeoutRegisteredDrivers is a synchronized set, so when two threads add the same name only
      // one gets true and registers the wrapper. Each call still creates a new driver instance.
      if (timeoutRegisteredDrivers.add(drDrivName))
        DriverManager.registerDriver(new com.mathworks.toolbox.database.DrivJDBC(tmp));
      // The login timeout is global to DriverManager, so it affects later connections made by any
      // instance, including the value the DataSource path reads with getLoginTimeout.
      DriverManager.setLoginTimeout(iTimeout);
      timeout = DriverManager.getLoginTimeout();
    }
    catch (Exception e)
    {
      try
      {
        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        DriverManager.setLoginTimeout(iTimeout);
        timeout = DriverManager.getLoginTimeout();
      }
      catch (Exception e1)
      {
        try
        {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
          DriverManager.setLoginTimeout(iTimeout);
          timeout = DriverManager.getLoginTimeout();
        }
        catch (Exception e2)
        {
          timeout = -1;
        }
      }
    }
    return timeout;

  }
  /**
   * Reads the given connection's auto-commit state without changing it and returns "true" or
   * "false", or the SQLException message when the read fails; callers can tell these apart only by
   * the string's content.
   */
  public String toggleAutoCommit( Connection connection )
  {
    boolean check = false;
    String commit="";
    try
    {
      check = connection.getAutoCommit();
    }
    catch (SQLException e)
    {
      return e.getMessage();
    }
    if (check == true)
    {
      return "true";
    }
    else
    {
      return "false";
    }
  }

  /**
   * Only the exact string "false" turns auto-commit off; any other value, such as "FALSE" or
   * "off", turns it on. The returned state is read back from the connection, and a null onOrOff
   * throws NullPointerException, which is not caught.
   */
  public String toggleAutoCommit( Connection connection, String onOrOff )
  {
    boolean check = false;
    String commit="";
    try
    {
      if (onOrOff.equals("false"))
        connection.setAutoCommit(false);
      else
        connection.setAutoCommit(true);

      check = connection.getAutoCommit();
    }
    catch (SQLException e)
    {
      return e.getMessage();
    }
    if (check == true)
    {
      return "true";
    }
    else
    {
      return "false";
    }
  }


  /**
   * Reports "on" or "off" for the held connection, not the "true"/"false" of toggleAutoCommit;
   * null means the driver threw, and a null connectionObject throws NullPointerException.
   */
  public String getAutoCommit( )
  {
    try
    {
      if (connectionObject.getAutoCommit()==false)
        return "off";
      else
        return "on";
    }
    catch (SQLException e)
    {
      return null;
    }
  }

  /**
   * Returns false both for a writable connection and when the driver throws.
   */
  public boolean isReadOnly()
  {
    try
    {
    return(connectionObject.isReadOnly());
    }
    catch (SQLException e)
    {
      return false;
    }
  }

  /**
   * Returns 1 on success and -1 on SQLException. A null connectionObject is not caught here, while
   * rollback catches any Exception and returns -1 for it.
   */
  public int commit()
  {
    try
    {
      connectionObject.commit();
      return(1);
    }
    catch (SQLException e)
    {
      return (-1);
    }
  }

  public int rollback()
  {
    try
    {
      connectionObject.rollback();
      return(1);
    }
    catch (Exception e)
    {
      return(-1);
    }
  }  
  
  /**
   * A driver failure maps to -1, which is outside the range of the java.sql.Connection
   * TRANSACTION_ constants, all of which are non-negative.
   */
  public int getTransactionIsolation()
  {
    try
    {
      return(connectionObject.getTransactionIsolation());
    }
    catch (SQLException e)
    {
      return(-1);
    }
  }

  public String getCatalog()
  {
    try
    {
      return(connectionObject.getCatalog());
    }
    catch (SQLException e)
    {
      return(null);
    }
  }

  /**
   * Reports only the first warning in the chain; null means either no warning or a failed read.
   */
  public String getWarnings()
  {
    try
    {
      java.sql.SQLWarning warning = connectionObject.getWarnings();
      return (warning == null ? null : warning.getMessage().toString());
    }
    catch (SQLException e)
    {
      return (null);
    }
  }

  /**
   * On failure returns null and leaves the driver's message in
   * createOrPrepareStatementErrorMessage.
   */
  public PreparedStatement prepareStatement( String sqlStatement )
  {
    PreparedStatement stmtObject = null;
    try
    {
      stmtObject = connectionObject.prepareStatement( sqlStatement );
    }
    catch( SQLException e )
    {
      createOrPrepareStatementErrorMessage = e.getMessage();
    }
    return(stmtObject);
  }
  
  /**
   * Wraps a new plain Statement, together with the held connection, in a DatabaseStatement;
   * returns null on SQLException.
   */
  public DatabaseStatement createStatement( )
  {
    Statement stmtObject;
    DatabaseStatement dbStmtObj = null;
    try
    {
      stmtObject = connectionObject.createStatement();
      dbStmtObj = new DatabaseStatement(connectionObject,stmtObject);
    }
    catch( SQLException e )
    {
      createOrPrepareStatementErrorMessage = e.getMessage();
    }
    return(dbStmtObj);
  }  

  /**
   * Works on the connection passed in, not the held one, and records no message on failure; null
   * signals any SQLException.
   */
  public CallableStatement prepareCall( Connection connection, String callStatement )
  {
    CallableStatement stmtObject;
    try
    {
      stmtObject = connection.prepareCall( callStatement );
    }
    catch( SQLException e )
    {
      stmtObject = null;
    }
    return(stmtObject);
  }

  /**
   * A null connectionObject makes isClosed throw, and any exception is reported as closed, so this
   * returns true when there is no connection.
   */
  public boolean isClosed()
  {
    try
    {
      return(connectionObject.isClosed());
    }
    catch (Exception e)
    {
      return(true); // really we mean can't find method on undefined object
    }
  }

  /**
   * Fetching metadata serves as a live-connection probe. A null connection gives false.
   */
  public boolean isConnection()
  {
    try
    {
      if (connectionObject == null)
        return(false);
      connectionObject.getMetaData();
      return(true);
    }
    catch (SQLException e)
    {
      return(false);
    }
  }

  public void closeConnection()
  {
    try
    {
      // Because isClosed reports true for a null connection, close is skipped in that case. The
      // field is nulled only after a successful close; an SQLException from close leaves it set
      // and is swallowed.
      if (!this.isClosed()) // dump it or it could be null
      { 
        connectionObject.close();
        connectionObject=null;
      }
      System.gc();
    }
    catch( SQLException e )
    {
    }
  }

  /**
   * A driver error from this setter or setTransactionIsolation is rethrown unchecked; one from
   * setReadOnly is swallowed.
   */
  public void setAutoCommit(boolean autoCommit)
  {
    try
    {
      connectionObject.setAutoCommit(autoCommit);
    }
    catch( SQLException e )
    {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
    
  /**
   * Driver errors are discarded, so a caller can confirm the mode only by calling isReadOnly
   * afterwards.
   */
  public void setReadOnly( boolean readOnly )
  {
    try
    {
      connectionObject.setReadOnly(readOnly);
    }
    catch( SQLException e )
    {
    }
  }

  public void setTransactionIsolation( int level )
  {
    try
    {
      connectionObject.setTransactionIsolation(level);
    }
    catch( SQLException e )
    {
      throw new RuntimeException(e.getMessage(), e);
    }
  }
    
  /**
   * Stores the driver, URL and credentials without connecting; dbConnect or makeDatabaseConnection
   * later appends databaseName to the URL as needed and connects through DriverManager.
   */
  public DatabaseConnection(String dbsName, String usName, String pwd, String drDrivName, String dbsUrl)
  {
     databaseUrl = dbsUrl;
     jdbcDriver = drDrivName;
     databaseName = dbsName;
     userName = usName;
     password = pwd;
  }

  /**
   * Keeps the caller's Properties object itself, so later changes to it are seen by dbConnect,
   * which takes the DataSource path when it is non-empty; a null prop makes dbConnect throw at its
   * isEmpty check.
   */
  public DatabaseConnection(String dbsName, String usName, String pwd,Properties prop)
  {
    databaseName = dbsName;
    userName = usName;
    password = pwd;
    connProps = prop;
  }

  /**
   * Builds the bridge URL the same way as the four-argument constructor but does not connect;
   * dbConnect uses it when connProps is empty and jdbcDriver is null.
   */
  public DatabaseConnection(String dbsName, String usName, String pwd)
  {
    databaseName = dbsName;
    userName = usName;
    password = pwd;
    databaseUrl = "jdbc:odbc:"+databaseName; 
  }

  /**
   * Connects an instance built by a storing-only constructor and returns true on success; on
   * false, connectionErrorMessage holds the reason. Paths are chosen in order: non-empty connProps
   * uses the DataSource, otherwise a non-null jdbcDriver uses DriverManager, otherwise the
   * JDBC-ODBC bridge.
   */
  public boolean dbConnect()
  {

    String url,server,sDataSourceClass,DriverType,PortNumber,AuthType;

	  if(false==connProps.isEmpty())
	  {
	    try
		{
	      url = connProps.getProperty( "URL" );
	      server = connProps.getProperty( "Server" );
        DriverType = connProps.getProperty( "DriverType" );
	      
		    PortNumber = connProps.getProperty( "PortNumber" );
        AuthType = connProps.getProperty( "AuthType" );

        sDataSourceClass  = connProps.getProperty( "DataSourceClass" );
        // Configures the DataSource the same way as the Properties constructor, but each failure
        // also returns false instead of only recording the message.
        Class ClassDataSource = ClassLoaderBridge.findClass(sDataSourceClass);
        Object DataSource = ClassDataSource.newInstance();
		
        Class stringparam = String.class;
        Method MethodSetServerName = (null != server && server.length() > 0)
            ? ClassDataSource.getMethod("setServerName", stringparam) : null;

        // Set the Server Name
        if( null != server && server.length() > 0)
	      {		
		        MethodSetServerName.invoke(DataSource, server);
	      }
	  
        // Set the URL property
	      if( null != url && url.length() > 0 )
	      {		
		      Method MethodSetURL = ClassDataSource.getMethod("setURL", url.getClass() );
		      MethodSetURL.invoke(DataSource, url);
        }
        
        if( null != DriverType && DriverType.length() > 0 )
	      {		
		      Method MethodSetDriverType = ClassDataSource.getMethod("setDriverType", DriverType.getClass() );
		      MethodSetDriverType.invoke(DataSource, DriverType);
        }
        
        // Set Database Name
        if( null != databaseName && databaseName.length() > 0)
	      {		
		      Method MethodSetDatabaseName = ClassDataSource.getMethod("setDatabaseName", databaseName.getClass());
		      MethodSetDatabaseName.invoke(DataSource, databaseName);
	      }

        // Set the default user name
        if( null != userName && userName.length() > 0)
	      {		
		     Method MethodSetUser = ClassDataSource.getMethod("setUser", userName.getClass());
		     MethodSetUser.invoke(DataSource, userName);
	      }
        
        // Set the default password name
        if( null != password && password.length() > 0)
	      {		
		        Method 
		         MethodSetPassword = ClassDataSource.getMethod("setPassword", password.getClass());  
		        MethodSetPassword.invoke(DataSource, password);
	      }

        // Set the default port number
        if( null != PortNumber && PortNumber.length() > 0)
	      {				
		      Class cls = Integer.TYPE;
		      java.lang.reflect.Method 
		          MethodSetPortNumber = ClassDataSource.getMethod("setPortNumber", cls);
		 	
		      MethodSetPortNumber.invoke(DataSource,Integer.parseInt(PortNumber));
	      }
	  
        // Set the authentication type
        if( null != AuthType && AuthType.length() > 0 )
        {
		  if( AuthType.equalsIgnoreCase("Windows") )
		  {
			  Class cls = Boolean.TYPE;
			  java.lang.reflect.Method 
			  MethodSetIntegratedSecurity = ClassDataSource.getMethod("setIntegratedSecurity", cls);

			  MethodSetIntegratedSecurity.invoke(DataSource,true);
		  }

        }
		
	    Properties props = new Properties();
        try
	    {
		  java.lang.reflect.Method MethodSetConnectionProperties = ClassDataSource.getMethod("setConnectionProperties", props.getClass() );
		  props.put("defaultRowPrefetch", "10000");  		
		  MethodSetConnectionProperties.invoke(DataSource, props);
        }
	    catch (Exception err)
	    {
	      // Do nothing
        }

        // Set the Timeout

        int iLoginTimeout=DriverManager.getLoginTimeout();
	    if (iLoginTimeout!=0)
	    {			
		    Class cls = Integer.TYPE;
		    java.lang.reflect.Method MethodSetLoginTimeout = ClassDataSource.getMethod("setLoginTimeout", cls);
		    MethodSetLoginTimeout.invoke(DataSource,iLoginTimeout);
	    }
      
	    connectionObject = ( (DataSource)DataSource).getConnection();
	  } 
      catch( SQLException e )
      {
        connectionObject = null;
        connectionErrorMessage = e.getMessage();
        return(false);
      }
	    catch (ClassNotFoundException e)
	    {
		      connectionObject = null;
          connectionErrorMessage = msgBundle.getString("driverNotFound");
          return(false);
      }
      catch(Exception e)
	    {
		    connectionObject = null;
        connectionErrorMessage = e.getMessage();
        return(false);
      }
	    return (true);
	  } 	  
    else if (jdbcDriver != null )
    {
       Driver jdbcDriverObject = null;
       try {
          if ( (  !databaseUrl.endsWith(databaseName) )
              & ( !databaseUrl.endsWith(")") )
              & ( !databaseUrl.endsWith(";") )
              & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
          jdbcDriverObject = DriverManager.getDriver(databaseUrl);
       } catch (Exception e){
          try {
              Class clasDriver = ClassLoaderBridge.findClass(jdbcDriver);
              Driver tmp = (Driver)clasDriver.newInstance();
              DriverManager.registerDriver(new com.mathworks.toolbox.database.DrivJDBC(tmp));
          }
          catch (Exception e1)
          {
            // A failed registration returns false here, before any connection attempt.
            connectionObject = null;
            connectionErrorMessage = msgBundle.getString("driverNotFound");
            return(false);
          }
      }
      try {
          if ( (  !databaseUrl.endsWith(databaseName) )
                & ( !databaseUrl.endsWith(")") )
                & ( !databaseUrl.endsWith(";") )
                & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
               
          Properties props = new Properties();
          props.put("user", userName);
          props.put("password", password);

          props.put("defaultRowPrefetch", "10000");
          connectionObject = DriverManager.getConnection(databaseUrl, props);
      } catch( Exception e){
          connectionObject = null;
          connectionErrorMessage = e.getMessage();
          return(false);
      }
    }
    else
    {
      // Load MS JDBC-ODBC Bridge Driver Class
      try {
        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
      } catch (Exception e) {
        // Load Sun JDBC-ODBC Bridge Driver Class
        try {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (Exception e1) {
          connectionObject = null;
          connectionErrorMessage = msgBundle.getString("bridgeNotFound");
          return(false);
        }
      }
      //  Make a connection to the database using the ODBC-JDBC Bridge
      try {
        // Only SQLException is caught, so a null userName or password makes props.put throw
        // NullPointerException to the caller.
        Properties props = new Properties();
        props.put("user", userName);
        props.put("password", password);

        connectionObject = DriverManager.getConnection(databaseUrl, props);
      } catch( SQLException e ) {
        connectionObject = null;
        connectionErrorMessage = e.getMessage();
        return(false);
      }
    }
    return(true);
  }

  /**
   * Uses the same three-way path choice as dbConnect, but returns the outcome as a Vector: element
   * 0 is a Boolean success flag, element 1 the Connection or null, and element 2, present only on
   * failure, the message. This method never sets connectionErrorMessage.
   */
  public Vector makeDatabaseConnection()
  {
    Vector connectionVector = new Vector();
    String errMessgStr="";
	  databasePrefs dbPref = new databasePrefs();
	  if( false == connProps.isEmpty() )
	  {
	    String url,server,sDataSourceClass,DriverType,PortNumber,AuthType;
	    try
	    {
        url = connProps.getProperty( "URL" );
        server = connProps.getProperty( "Server" );
        DriverType = connProps.getProperty( "DriverType" );
		    PortNumber = connProps.getProperty( "PortNumber" );
        AuthType = connProps.getProperty( "AuthType" );
        sDataSourceClass  = connProps.getProperty( "DataSourceClass" );
        Class ClassDataSource = ClassLoaderBridge.findClass(sDataSourceClass);

        Object DataSource = ClassDataSource.newInstance();
		
        Class stringparam = String.class;
        Method MethodSetServerName = (null != server && server.length() > 0)
            ? ClassDataSource.getMethod("setServerName", stringparam) : null;

        // Set the Server Name
        if( null != server && server.length() > 0 )
		    {		
		      MethodSetServerName.invoke(DataSource, server);
	      }
	  
        // Set the URL property
	      if( null != url && url.length() > 0 )
	      {		
		      Method MethodSetURL = ClassDataSource.getMethod("setURL", url.getClass());
		      MethodSetURL.invoke(DataSource, url);
        }
        
        if( null != DriverType && DriverType.length() > 0 )
	      {		
		      Method MethodSetDriverType = ClassDataSource.getMethod("setDriverType", DriverType.getClass());
		      MethodSetDriverType.invoke(DataSource, DriverType);
        }
        
        // Set Database Name
        if( null != databaseName && databaseName.length() > 0)
	      {		
		      Method MethodSetDatabaseName = ClassDataSource.getMethod("setDatabaseName", databaseName.getClass());
		      MethodSetDatabaseName.invoke(DataSource, databaseName);
	      }

        // Set the default user name
        if( null != userName && userName.length() > 0)
	      {		
		      Method MethodSetUser = ClassDataSource.getMethod("setUser", userName.getClass());
		      MethodSetUser.invoke(DataSource, userName);
	      }
        
        // Set the default password name
        if( null != password && password.length() > 0)
	      {		
		      Method MethodSetPassword = ClassDataSource.getMethod("setPassword", password.getClass());
		      MethodSetPassword.invoke(DataSource, password);
	      }

        // Set the default port number
        if( null != PortNumber && PortNumber.length() > 0)
	      {
		      Class cls = Integer.TYPE;
		      java.lang.reflect.Method 
		          MethodSetPortNumber = ClassDataSource.getMethod("setPortNumber", cls);
		 	
		      MethodSetPortNumber.invoke(DataSource,Integer.parseInt(PortNumber));
	      }
	  
        // Set the authentication type
        if( null != AuthType && AuthType.length() > 0 )
        {
		      if( AuthType.equalsIgnoreCase("Windows") )
		      {
			      Class cls = Boolean.TYPE;
			      java.lang.reflect.Method 
			      MethodSetIntegratedSecurity = ClassDataSource.getMethod("setIntegratedSecurity", cls);

			      MethodSetIntegratedSecurity.invoke(DataSource,true);
		      }
        }
		
	      Properties props = new Properties();
	      try
	      {
          java.lang.reflect.Method 
          MethodSetConnectionProperties = ClassDataSource.getMethod("setConnectionProperties", props.getClass() );
          props.put("defaultRowPrefetch", "10000");  		
          MethodSetConnectionProperties.invoke(DataSource, props);
        }
	      catch (Exception err)
	      {
          // Do nothing
        }

        // Set the Timeout

        int iLoginTimeout=DriverManager.getLoginTimeout();
	      if (iLoginTimeout!=0)
	      {	
		      Class cls = Integer.TYPE;
		      java.lang.reflect.Method MethodSetLoginTimeout = ClassDataSource.getMethod("setLoginTimeout", cls);
		      MethodSetLoginTimeout.invoke(DataSource,iLoginTimeout);
		
	      }
        connectionObject = ( (DataSource)DataSource).getConnection();
		
		  // A successful result holds just two elements, so getConnectionMessage falls back to an
		  // empty string for it.
		  connectionVector.addElement( new Boolean(true) );
        connectionVector.addElement( connectionObject );    
        return(connectionVector);
      }
      catch( SQLException e )
      {
        connectionVector.addElement( new Boolean(false) );
        connectionObject = null;
        errMessgStr = e.getMessage();
        connectionVector.addElement( connectionObject );
        connectionVector.addElement( errMessgStr );
        return(connectionVector);
      }
      catch (ClassNotFoundException e)
      {
        connectionVector.addElement( new Boolean(false) );
        connectionObject = null;
        errMessgStr = msgBundle.getString("driverNotFound");
        connectionVector.addElement( connectionObject );
        connectionVector.addElement( errMessgStr );
        return(connectionVector);
      }
      catch(Exception e)
      {
        connectionVector.addElement( new Boolean(false) );
        connectionObject = null;
        errMessgStr = e.getMessage();
        connectionVector.addElement( connectionObject );
        connectionVector.addElement( errMessgStr );
        return(connectionVector);
      }
    } 
    else if (jdbcDriver != null )
    {
       Driver jdbcDriverObject = null;
       try {
          if ( (  !databaseUrl.endsWith(databaseName) )
              & ( !databaseUrl.endsWith(")") )
              & ( !databaseUrl.endsWith(";") )
              & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
          jdbcDriverObject = DriverManager.getDriver(databaseUrl);
       } catch (Exception e){
          try {
              Class clasDriver = ClassLoaderBridge.findClass(jdbcDriver);
              Driver tmp = (Driver)clasDriver.newInstance();
              DriverManager.registerDriver(new com.mathworks.toolbox.database.DrivJDBC(tmp));
          }
          catch (Exception e1)
          {
            // Every failure Vector carries three elements: false, a null Connection and the
            // message.
            connectionVector.addElement( new Boolean(false) );
            connectionObject = null;
            errMessgStr = msgBundle.getString("driverNotFound");
            connectionVector.addElement( connectionObject );
            connectionVector.addElement( errMessgStr );
            return(connectionVector);
          }
      }
      try {
          if ( (  !databaseUrl.endsWith(databaseName) )
                & ( !databaseUrl.endsWith(")") )
                & ( !databaseUrl.endsWith(";") )
                & ( !databaseUrl.endsWith("&") )
             )
          {
             databaseUrl = databaseUrl + databaseName;
          }
		  
		  // Set default user name and password 
		  Properties props = new Properties();
		  props.put("user", userName);
		  props.put("password", password);
		  props.put("defaultRowPrefetch", "10000");  
		  
		  
		  connectionObject = DriverManager.getConnection(databaseUrl, props);
		  
		  connectionVector.addElement( new Boolean(true) );
          connectionVector.addElement( connectionObject );    
          
		  return(connectionVector);
		  
      } catch( Exception e){
          connectionVector.addElement( new Boolean(false) );
          connectionObject = null;
          errMessgStr = e.getMessage();
          connectionVector.addElement( connectionObject );
          connectionVector.addElement( errMessgStr );
          return(connectionVector);
      }
    }
    else // we must be using JDBC-ODBC Bridge
    {
      // Load MS JDBC-ODBC Bridge Driver Class
      try {
        Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
      } catch (Exception e) {
        // Load Sun JDBC-ODBC Bridge Driver Class
        try {
          Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        } catch (Exception e1) {
          connectionVector.addElement( new Boolean(false) );
          connectionObject = null;
          errMessgStr = msgBundle.getString("bridgeNotFound");
          connectionVector.addElement( connectionObject );
          connectionVector.addElement( errMessgStr );
          return(connectionVector);
        }
      }
      //  Make a connection to the database using the ODBC-JDBC Bridge
      try {
          Properties props = new Properties();
          props.put("user", userName);
          props.put("password", password);
          props.put("defaultRowPrefetch", "10000");
          connectionObject = DriverManager.getConnection(databaseUrl, props);
          // Unlike the other branches, this one returns after the catch, so success and failure
          // share the final return.
          connectionVector.addElement( new Boolean(true) );
          connectionVector.addElement( connectionObject );
      } catch( SQLException e ) {

        connectionVector.addElement( new Boolean(false) );
        connectionObject = null;
        errMessgStr = e.getMessage();
        connectionVector.addElement( connectionObject );
        connectionVector.addElement( errMessgStr );
      }
      return(connectionVector);
    }
  }

  /**
   * Expects a Vector built by makeDatabaseConnection; an empty Vector makes elementAt throw
   * ArrayIndexOutOfBoundsException.
   */
  public boolean validConnectionMade( Vector connectionVector )
  {
    boolean truthValue = false;
    Boolean value = ( (Boolean)connectionVector.elementAt(0) ); // true or false
    truthValue = value.booleanValue();
    return(truthValue);
  }

  /**
   * Returns null for a failed attempt, since failure Vectors hold null at index 1.
   */
  public Connection getValidConnection( Vector connectionVector )
  {
    return( (Connection)connectionVector.elementAt(1) );
  }

  /**
   * Any exception, including the missing index 2 of a successful Vector, yields the empty string.
   */
  public String getConnectionMessage( Vector connectionVector )
  {
    String returnMessage=null;

    try{
      returnMessage =(String)connectionVector.elementAt(2);
    }catch( Exception e ) {
      returnMessage ="";
    }
    return (returnMessage);
  }

 /**
  * Returns the held connection only while it is open, and null when it is absent or closed; an
  * SQLException from isClosed is passed to the caller rather than mapped to null.
  */
 public Connection getConnectionObject() throws SQLException{
    if ( connectionObject != null )
    {
       try
       {
          if(connectionObject.isClosed())
             return null;
             else
                return connectionObject;
       }catch (SQLException se)
       {
          throw se ;
       }
    }else return null;
    
 }

public String getDataSourceName() {
	return dataSourceName;
}

public void setDataSourceName(String name) {
	dataSourceName = name;
}

public String getUserName() {
	return userName;
}

/**
 * Returns the stored Properties itself, so changes made through it alter which path dbConnect
 * takes.
 */
public Properties getConnProps() {
	return connProps;
}

/**
 * After a DriverManager connection attempt, this can include the appended database name.
 */
public String getDatabaseUrl() {
	return databaseUrl;
}

public String getJdbcDriver() {
	return jdbcDriver;
}

public String getDatabaseName() {
	return databaseName;
}

}
