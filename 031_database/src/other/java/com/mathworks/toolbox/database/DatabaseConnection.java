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
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import javax.sql.DataSource;

/**
 * The class <code>DatabaseConnection</code> provides methods that interact with
 * a database connection object. 
 * <p>
 * The methods connect the database to MATLAB environement and accomidates
 * all the methods to retrieve data from it.
 */

public class DatabaseConnection implements AutoConvertStringToMatlabChar {

	String databaseName;

	String dataSourceName;

	String userName;

	String password;

	String databaseUrl;

	String jdbcDriver;

	Connection connectionObject;

	String connectionErrorMessage = null;

	String createOrPrepareStatementErrorMessage = null;

	private Properties connProps = new Properties();

	// Driver class names already registered by connectionTimeOut(String, int).
	private static final Set<String> timeoutRegisteredDrivers = Collections
			.synchronizedSet(new HashSet<String>());

	// The resource bundle.
	ResourceBundle msgBundle = XMLMessageSystem.getBundle("database:database");

	/**
	 * Creates the <code>DatabaseConnection</code> class from an
	 * <code>Connection</code> object using jdbc driver.
	 */
	public DatabaseConnection(String dName, String userName, String passwd,
			String jdbcDriver, String conn, String typeCode) {
		this.databaseUrl = conn;
		this.jdbcDriver = jdbcDriver;
		databaseName = dName;
		this.userName = userName;
		password = passwd;
		// With a null driver, nothing is attempted: connectionObject stays null and no error
		// message is set.
		if (jdbcDriver != null) {
			Driver driverObj = null;
			try {
				int jdbcName = 1;

				if (!databaseUrl.endsWith(databaseName))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith(")"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith(";"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith("&"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if ((jdbcName) != 0)
					databaseUrl = databaseUrl + databaseName;
				// This throws when no registered driver accepts the URL. The fallback below then
				// loads the driver class through ClassLoaderBridge and registers it wrapped in
				// DrivJDBC.
				DriverManager.getDriver(databaseUrl);
			} catch (Exception e) {
				// if no registered driver accepts the URL, load the driver
				// class through the classloader bridge and register it.
				try {
					driverObj = (Driver) ClassLoaderBridge.findClass(
							this.jdbcDriver).newInstance();
					DriverManager.registerDriver(new DrivJDBC(driverObj));
				} catch (Exception ex) {
					// No return here, so the connection attempt below still runs. If that attempt
					// also fails, its exception message replaces this one.
					connectionObject = null;
					connectionErrorMessage = msgBundle
							.getString("driverNotFound");
				}
			}
			try {

				// This repeats the suffix check because the first block may have failed before
				// appending. If the name was already appended, the URL now ends with it and is not
				// extended a second time.
				int jdbcName = 1;

				if (!databaseUrl.endsWith(databaseName))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith(")"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith(";"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if (!databaseUrl.endsWith("&"))
					jdbcName = jdbcName & 1;
				else
					jdbcName = jdbcName & 0;
				if ((jdbcName) != 0)
					databaseUrl = databaseUrl + databaseName;
				Properties props = new Properties();

				// user and password are passed in explicitly as connection
				// properties.
				props.put("user", this.userName);
				// Properties rejects null values, so a null user name or password fails here and
				// is reported through connectionErrorMessage.
				props.put("password", this.password);
				// The match is case-sensitive on both the driver class name and the URL.
				if (this.jdbcDriver.contains("OracleDriver")
						|| this.databaseUrl.contains("oracle"))
					props.put("defaultRowPrefetch", "10000");
				connectionObject = DriverManager.getConnection(this.databaseUrl,
						props);
			} catch (Exception e) {
				connectionObject = null;
				connectionErrorMessage = e.getMessage();
			}
		}
	}

	/**
	 * Creation of the <code>DatabaseConnection</code> class from an
	 * <code>Connection</code> object using connection properties
	 */
	public DatabaseConnection(String dbName, String usr, String passwd,
			Properties connprops, String objname) {
		databaseName = dbName;
		userName = usr;
		password = passwd;
		// The given object replaces the default empty Properties. A null argument fails at the
		// first getProperty and ends in the generic catch.
		connProps = connprops;

		// Set the connection properties

		try {
			// Get the connection properties
			String urlString = connProps.getProperty("URL");
			String serverNameString = connProps.getProperty("Server");
			String driverTypeString = connProps.getProperty("DriverType");
			String portNumberString = connProps.getProperty("PortNumber");
			String authTypeString = connProps.getProperty("AuthType");
			Class<?> dataSourceClass = ClassLoaderBridge.findClass(connProps
					.getProperty("DataSourceClass"));

			Object dataSource = null;
			Method setProperty1 = null;
			dataSource = dataSourceClass.newInstance();
			if (null != serverNameString && serverNameString.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setServerName",
						String.class);
				setProperty1.invoke(dataSource, serverNameString);
			}

			if (null != urlString && urlString.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setURL",
						urlString.getClass());
				setProperty1.invoke(dataSource, urlString);
			}

			if (null != driverTypeString && driverTypeString.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setDriverType",
						driverTypeString.getClass());
				setProperty1.invoke(dataSource, driverTypeString);
			}

			// Add the database name
			if (null != databaseName && databaseName.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setDatabaseName",
						databaseName.getClass());
				setProperty1.invoke(dataSource, databaseName);
			}

			// Add the user name ( may not be provided in Windows Authentication
			// mode)
			if (null != userName && userName.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setUser",
						userName.getClass());
				setProperty1.invoke(dataSource, userName);
			}

			// Add the password ( may not be provided in Windows Authentication
			// mode)
			if (null != password && password.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setPassword",
						password.getClass());
				setProperty1.invoke(dataSource, password);
			}

			// A non-numeric port makes parseInt throw NumberFormatException, which ends in the
			// generic catch.
			if (null != portNumberString && portNumberString.length() > 0) {
				setProperty1 = dataSourceClass.getMethod("setPortNumber",
						int.class);
				setProperty1.invoke(dataSource,
						Integer.parseInt(portNumberString));
			}

			// Only "Windows" (any case) turns on integrated security. Any other value is ignored.
			if ((null != authTypeString && authTypeString.length() > 0)
					&& authTypeString.equalsIgnoreCase("Windows")) {
				setProperty1 = dataSourceClass.getMethod(
						"setIntegratedSecurity", boolean.class);
				setProperty1.invoke(dataSource, true);
			}

			Properties props = new Properties();
			// Only defaultRowPrefetch is passed here. A missing setConnectionProperties method or
			// a failed call is ignored.
			try { // some data sources have no setConnectionProperties
					// method; that case is ignored.
				setProperty1 = dataSourceClass.getMethod(
						"setConnectionProperties", Properties.class);
				props.put("defaultRowPrefetch", "10000");
				setProperty1.invoke(dataSource, props);
			} catch (Exception ex) {

			}

			// Add the login timeout
			int loginTimeOut = DriverManager.getLoginTimeout();
			// A global login timeout of 0 is not forwarded, so the data source keeps its own
			// default.
			if (loginTimeOut != 0) {
				setProperty1 = dataSourceClass.getMethod("setLoginTimeout",
						int.class);
				setProperty1.invoke(dataSource, loginTimeOut);
			}

			// A class that does not implement DataSource throws ClassCastException here, which
			// ends in the generic catch.
			connectionObject = ((DataSource) dataSource).getConnection();
		} catch (SQLException e) {
			connectionObject = null;
			connectionErrorMessage = e.getMessage();
		} catch (ClassNotFoundException e) {
			connectionObject = null;
			connectionErrorMessage = msgBundle.getString("driverNotFound");
		} catch (Exception e) {
			connectionObject = null;
			connectionErrorMessage = e.getMessage();
		}

	}

	/**
	 * Creates a <code>DatabaseConnection</code> object that only stores the
	 * JDBC driver class name.
	 * 
	 * @param driver
	 *            JDBC driver class name
	 */
	public DatabaseConnection(String driver) {
		jdbcDriver = driver;
	}

	/**
	 * Creates the <code>DatabaseConnection</code> object.
	 */
	public DatabaseConnection() {
	}

	/**
	 * Returns the <code>Connection</code> object associated with this database.
	 * If no <code>Connection</code> object has been created, returns a null.
	 * 
	 * @return DatabaseConnection
	 */
	public java.sql.Connection getDatabaseConnection() {
		return connectionObject;
	}

	/**
	 * Returns the error message associated with this database.
	 * 
	 * @return Error Message
	 */
	public String getConnectionErrorMessage() {
		return connectionErrorMessage;
	}

	/**
	 * The maximum time in seconds that this driver will wait while attempting
	 * to connect to a database.
	 * 
	 * @return -1 if unable to get driver or time out interval
	 */
	public int connectionTimeOut() {
		try {
			// This uses Class.forName, not ClassLoaderBridge, so a driver reachable only through
			// the bridge returns -1. The timeout read is DriverManager's JVM-wide value.
			Class.forName(jdbcDriver);
		} catch (Exception e) {
			return -1;
		}
		return DriverManager.getLoginTimeout();
	}

	/**
	 * The maximum time in seconds that this driver will wait while attempting
	 * to connect to a database.
	 * 
	 * @return -1 if unable to get driver or time out interval
	 */
	public int connectionTimeOut(int time) {
		try {
			Class.forName(jdbcDriver);
			// This sets DriverManager's JVM-wide login timeout, which affects every later
			// connection, not just this one.
			DriverManager.setLoginTimeout(time);
		} catch (Exception e) {
			return -1;
		}
		return DriverManager.getLoginTimeout();
	}

	/**
	 * The maximum time in seconds that this driver will wait while attempting
	 * to connect to a database.
	 * 
	 * @return -1 if unable to get driver or time out interval
	 */
	public static int connectionTimeOut(String jdbcDriver, int time) {
		// For 0, or for a missing driver name, the requested value is returned without changing
		// DriverManager.
		if (time == 0)
			return 0;
		if (jdbcDriver == null)
			return time;
		if (jdbcDriver.toString().length() == 0)
			return time;
		try {
			Driver driverObj = (Driver) ClassLoaderBridge.findClass(jdbcDriver)
					.newInstance();
			// The wrapper is registered with DriverManager only on the first call for a given
			// driver name, before setting the global timeout.
			if (timeoutRegisteredDrivers.add(jdbcDriver))
				DriverManager.registerDriver(new DrivJDBC(driverObj));
			DriverManager.setLoginTimeout(time);
		} catch (Exception e) {
			return -1;
		}
		return DriverManager.getLoginTimeout();
	}

	/**
	 * Retrieves the current auto-commit mode setting for this
	 * <code>Connection</code> object.
	 */
	public String getAutoCommit() {
		try {
			String pln = "on";
			// This throws NullPointerException if no connection was made, because only
			// SQLException is caught.
			boolean commitFlag = connectionObject.getAutoCommit();
			if (!commitFlag)
				return "off";
			else
				return pln;
		} catch (SQLException exc) {
			return null;
		}
	}

	/**
	 * Retrieves whether this Connection object has been in read-only mode as a
	 * hint to the driver to enable database optimizations.
	 * 
	 * @return <code>boolean</code> representing whether it's a read-only
	 *         connection or not.
	 */
	public boolean isReadOnly() {
		try {
			return connectionObject.isReadOnly();
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * Makes all changes made since the previous commit/rollback permanent and
	 * releases any database locks currently held by this <code>Connection</code>
	 * object. This method should be used only when auto-commit has been
	 * disabled.
	 * 
	 * @return <code>int</code> representing whether the statement has commited
	 *         changes or not. It returns a 1 if sucessful or -1 in case of an
	 *         Exception.
	 */
	public int commit() {
		try {
			connectionObject.commit();
		} catch (java.sql.SQLException exc) {
			return -1;
		}
		return 1;
	}

	/**
	 * Undoes all changes made in the current transaction and releases any
	 * database locks currently held by this Connection object. This method
	 * should be used only when auto-commit has been disabled.
	 * 
	 * @return <code>int</code> representing whether the statement has rolled
	 *         back changes or not. It returns a 1 if sucessful or -1 in case of
	 *         an Exception.
	 */
	public int rollback() {
		try {
			connectionObject.rollback();
		} catch (Exception exc) {
			return -1;
		}
		return 1;
	}

	/**
	 * Retrieves this Connection object's current transaction isolation level.
	 * 
	 * @return <code>int</code> representing the current transaction and
	 *         isolation level or -1 in case of an Exception.
	 */
	public int getTransactionIsolation() {
		try {
			return connectionObject.getTransactionIsolation();
		} catch (SQLException e) {
			return -1;
		}
	}

	/**
	 * Retrieves this <tt>Connection</tt> object's current catalog name
	 * 
	 * @return <code>String</code> representing the value of the Catalog Name or
	 *         null.
	 */

	public String getCatalog() {
		try {
			return connectionObject.getCatalog();
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Retrieves this <tt>Connection</tt> object's current warnings
	 * 
	 * @return <code>String</code> representing the value of the Warning Message
	 *         or null.
	 */
	public String getWarnings() {
		try {
			java.sql.SQLWarning warning = connectionObject.getWarnings();
			if (warning == null)
				return null;
			// Only the first warning is reported; chained warnings are not read.
			return warning.getMessage().toString();
		} catch (SQLException e) {
			return null;
		}
	}

	/**
	 * Creates a <code>PreparedStatement</code> object for sending parameterized
	 * SQL statements to the database.
	 * 
	 * @return <code>PreparedStatement</code> or null.
	 */

	public java.sql.PreparedStatement prepareStatement(String sql) {
		PreparedStatement pst = null;
		try {

			pst = connectionObject.prepareStatement(sql);
		} catch (SQLException e) {
			// On failure this returns null and keeps the driver's message in
			// createOrPrepareStatementErrorMessage.
			createOrPrepareStatementErrorMessage = e.getMessage();

		}
		return pst;
	}

	/**
	 * Creates a <code>DatabaseStatement</code> object for sending SQL
	 * statements to the database
	 * 
	 * @return <code>DatabaseStatement</code> object or null.
	 */
	public com.mathworks.toolbox.database.DatabaseStatement createStatement() {
		DatabaseStatement stmt = null;
		try {
			Statement st = connectionObject.createStatement();
			stmt = new DatabaseStatement(
					connectionObject,st);
		} catch (SQLException e) {
			createOrPrepareStatementErrorMessage = e.getMessage();

		}
		return stmt;
	}

	/**
	 * Creates a <code>CallableStatement</code> object for calling database
	 * stored procedures.
	 * 
	 * @return <code>CallableStatement</code> object or null if it is not a
	 *         proper ConnectionObject.
	 */
	public java.sql.CallableStatement prepareCall(java.sql.Connection conn,
			String sql) {

		CallableStatement cstmt;
		try {
			// This uses the connection passed in, not this object's connectionObject.
			cstmt = conn.prepareCall(sql);
		} catch (SQLException e) {

			cstmt = null;
		}
		return cstmt;
	}

	/**
	 * Retrieves whether this <code>Connection</code> object has been closed. A
	 * connection is closed if the method <code>close()</code> has been called
	 * on it.
	 * 
	 * @return <code>boolean</code> representing whether <code>Connection</code>
	 *         is closed or not.
	 */
	public boolean isClosed() {
		try {
			// Any exception, including a null connectionObject, reports the connection as closed.
			return connectionObject.isClosed();
		} catch (java.lang.Exception exc) {
			return true;
		}
	}

	/**
	 * Validate the <code>Connection</code> object to check if it is proper.
	 * 
	 * @return <code>boolean</code> representing if it is a connected
	 *         <code>connection</code> object or not.
	 */
	public boolean isConnection() {
		try {
			// A connection counts as valid when its metadata can be fetched.
			if (connectionObject == null)
				return false;
			connectionObject.getMetaData();
			return true;
		} catch (SQLException exc) {
			return false;
		}

	}

	/**
	 * Releases the <code>Connection</code> object's resources immediately
	 * instead of waiting for them to be automatically released.
	 */
	public void closeConnection() {
		try {
			// isClosed() is true for a null connection, so close is skipped in that case. The
			// field is cleared only after close succeeds, and if close throws, gc is not
			// requested.
			if (!(isClosed())) {
				connectionObject.close(); // help the garbage collector here
				connectionObject = null;
			}
			System.gc();
		} catch (java.sql.SQLException exc) {
		}
	}

	/**
	 * Sets this connection's auto-commit mode to the given state. If a
	 * connection is in auto-commit mode, then all its SQL statements will be
	 * executed and committed as individual transactions. Otherwise, its SQL
	 * statements are grouped into transactions that are terminated by a call to
	 * either the method commit or the method rollback.
	 * 
	 * @param flag
	 *            new auto-commit mode
	 */

	public void setAutoCommit(boolean flag) {
		try {
			connectionObject.setAutoCommit(flag);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Puts this connection in read-only mode as a hint to the driver to enable
	 * database optimizations.
	 * 
	 * @param flag
	 *            true to enable read-only mode
	 */
	public void setReadOnly(boolean flag) {
		try {
			// A failed change is ignored, and isReadOnly() still reports the previous mode.
			connectionObject.setReadOnly(flag);
		} catch (SQLException e) {
		}
	}

	/**
	 * Attempts to change the transaction isolation level for this connection
	 * object to the one given.
	 * 
	 * @param value
	 *            transaction isolation level
	 */

	public void setTransactionIsolation(int value) {
		try {
			connectionObject.setTransactionIsolation(value);
		} catch (SQLException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}
