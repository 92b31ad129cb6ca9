/*
 * Gives callers plain-value access to JDBC driver management: loading a JDBC-ODBC bridge driver
 * class, finding a driver for a URL through DriverManager, asking a Driver about itself, and
 * reading or changing the global DriverManager settings. Most methods that can raise SQLException
 * turn it into null, false or -1, or drop it.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.io.PrintStream;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;

public class databaseDrivers implements AutoConvertStringToMatlabChar{

    /**
     * Class.forName loads and initializes the named class, which lets a JDBC driver register
     * itself with DriverManager. The second name is tried only when the first fails, and if
     * neither loads, the object is still created.
     */
    public databaseDrivers(){
        try{
            Class.forName("com.ms.jdbc.odbc.JdbcOdbcDriver");
        }catch (Exception e){
            try{
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            }catch (Exception f){;
            }
        }
    }

    /**
     * Has no try block, so a null d throws NullPointerException to the caller.
     */
    public boolean driverJdbc(Driver d){
        return d.jdbcCompliant();
    }

    public int driverMajorVersion(Driver d){
        int version;
        try{
            version = d.getMajorVersion();
        }catch(Exception e){
            version = -1;
        }
        return version;
    }

    public int driverMinorVersion(Driver d){
        int version;
        try{
            version = d.getMinorVersion();
        }catch(Exception e){
            version = -1;
        }
        return version;
    }

    public void driverPropertyInfo(Driver d, String url){
        Properties props = new Properties();
        try{
            d.getPropertyInfo(url, props);
        }catch(Exception e){;

        }
    }

    /**
     * DriverManager.getDriver throws SQLException when no registered driver accepts the URL, and
     * that case returns null.
     */
    public Driver driverReturn(String url){
        Driver returnedDriver;
        try{
            returnedDriver = DriverManager.getDriver(url);
        }catch (SQLException e){
            returnedDriver = null;
        }
        return returnedDriver;
    }

    public boolean driverURL(Driver d, String url){
        boolean accepts;
        try{
            accepts = d.acceptsURL(url);
        }catch(SQLException e){
            accepts = false;
        }
        return accepts;
    }

    /**
     * A driver counts as valid when getMajorVersion returns without throwing; a null d throws
     * there and gives false.
     */
    public boolean driverValid(Driver d){
        boolean valid;
        try{
            d.getMajorVersion();
            valid = true;
        }catch(Exception e){
            valid = false;
        }
        return valid;
    }

    public void driversDeregisterDriver(Driver d){
        try{
            DriverManager.deregisterDriver(d);
        }catch(SQLException e){;

        }
    }

    /**
     * Each driver's toString text is quoted and followed by a comma, so two drivers give 'A','B',
     * and none give an empty string.
     */
    public String driversGetDrivers(){
	String s = "";
        Enumeration sq = DriverManager.getDrivers();
        String e;
        while (sq.hasMoreElements()){
	    e = new StringBuffer("'").append(sq.nextElement()).
		append("'").toString();
	    s = new StringBuffer(s).append(e).append(",").toString();
        }
        return s;
    }

    public int driversGetLoginTimeout(){
        return DriverManager.getLoginTimeout();
    }

    public PrintStream driversGetLogStream(){
        return DriverManager.getLogStream();
    }

    public void driversPrintLn(String message){
        DriverManager.println(message);
    }

    public void driversRegisterDriver(Driver d){
        try{
            DriverManager.registerDriver(d);
        }catch(SQLException e){;

        }
    }

    /**
     * The timeout belongs to DriverManager as a whole, so it applies to every later login attempt
     * in the JVM.
     */
    public void driversSetLoginTimeout(int seconds){
        DriverManager.setLoginTimeout(seconds);
    }

    /**
     * Runs the same lookup as driverReturn and driverPropertyInfo for one fixed URL, and ignores
     * any failure.
     */
    public static void main(String arg[]){
        String u = "jdbc:odbc:dbtoolboxdemo";
	Properties props = new Properties();
        Driver d = null;
        try{
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
            d = DriverManager.getDriver(u);
            d.getPropertyInfo(u, props);
        }catch (Exception e){;

        }
    }
}
