package com.mathworks.toolbox.database;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wraps a JDBC driver loaded through ClassLoaderBridge. DriverManager hands out only drivers whose
 * class its caller's loader can see, so a driver from the dynamic class path is registered inside
 * this wrapper, which every call is passed on to.
 */
public class DrivJDBC implements Driver
{
    private Driver driver;

    public DrivJDBC(Driver d)
    {
        this.driver = d;
    }

    public boolean acceptsURL(String u) throws SQLException
    {
        return this.driver.acceptsURL(u);
    }

    public Connection connect(String u, Properties p) throws SQLException
    {
        return this.driver.connect(u, p);
    }

    public int getMajorVersion()
    {
        return this.driver.getMajorVersion();
    }

    public int getMinorVersion()
    {
        return this.driver.getMinorVersion();
    }

    public DriverPropertyInfo[] getPropertyInfo(String u, Properties p) throws SQLException
    {
        return this.driver.getPropertyInfo(u, p);
    }

    public boolean jdbcCompliant()
    {
        return this.driver.jdbcCompliant();
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        return this.driver.getParentLogger();
    }
}
