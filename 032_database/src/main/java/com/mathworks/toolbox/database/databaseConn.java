/*
 * Wraps single java.sql.Connection calls so the caller gets plain values instead of checked
 * exceptions. Each method runs one JDBC call on the connection it is given and maps a SQLException
 * to a fixed fallback such as -1, null, false, true or a message. connConnect opens connections,
 * while the other methods take one as an argument and keep no reference to it. Only
 * connClearWarnings and connCommit write the shared status field. A null connection raises
 * NullPointerException from every method except connRollback.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;

public class databaseConn implements AutoConvertStringToMatlabChar {

    /**
     * Result of the last connClearWarnings or connCommit call on this instance: 1 for success and
     * -1 for a SQLException. Both methods share it.
     */
    int status;
    
    public databaseConn() {}
    
    /**
     * Always tries to load the JDBC-ODBC bridge class, whatever the url names. If that class is
     * absent, the connection is still attempted. Any failure is only printed, and the caller
     * gets null.
     */
    public Connection connConnect(String url, String userid, String password) 
    {
        Connection conn = null;
        try 
        {
            System.out.println("Loading driver");
            try
            {
                Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
                System.out.println("Driver loaded");
            }
            catch (ClassNotFoundException e)
            {
                System.out.println("Driver not found");
            }
            // Runs after the load attempt whatever its outcome. DriverManager chooses among
            // registered drivers by the url, and any exception here, SQLException included, lands
            // in the outer catch.
            conn = DriverManager.getConnection(url, userid, password);
            System.out.println("good connection");
        } 
        catch (Exception e) 
        {
            System.out.println("bad connection");
        }
        return conn;
        
    }
  
    public int connClearWarnings(Connection conn)
    {
        try 
        {
            conn.clearWarnings();
            status = 1;
        } 
        catch (SQLException e) 
        {
            status = -1;
        }
        return status;
    }
    

    public int connCommit(Connection conn) 
    {
        try 
        {
            conn.commit();
            status = 1;
        } 
        catch (SQLException e) 
        {
            status = -1;
        }
        return status;
    }

    public int connRollback(Connection mo) 
    {
        // This local variable shadows the status field, so a rollback never changes the value the
        // other two status methods leave behind.
        int status;
        try 
        {
                    mo.rollback(); 
                    status = 1;
        } 
        catch (Exception e) 
        {
                    // Because this catches Exception rather than SQLException, a null connection
                    // also returns -1 here.
                    status = -1;
        }
        return status;
    }

    public CallableStatement connPrepareCall(Connection conn, String sql)
    {
        CallableStatement stmt;
        try
        {
           stmt = conn.prepareCall(sql);
        }
        catch(SQLException e)
        {
           stmt = null;
        }     
        return stmt;
    }
    
    public PreparedStatement connPrepareStatement(Connection conn, String sql)
    {
        PreparedStatement stmt;
        try
        {
           stmt = conn.prepareStatement(sql);
        }
        catch(SQLException e)
        {
           stmt = null;
        }     
        return stmt;
    }

    public boolean connAutoCommit(Connection conn)
    {
        boolean commit;
        try
        {
            commit = conn.getAutoCommit();
        }
        catch(SQLException e)
        {
            commit = false;
        }
        return commit;
    }
    
    public String connCatalog(Connection conn)
    {
        String catalog;
        try
        {
            catalog = conn.getCatalog();
            // A null catalog becomes the two characters [] and a present one is wrapped in single
            // quotes, so sales is returned as 'sales'.
            if (catalog == null) {
               catalog = new StringBuffer("[]").toString();
            } else {
               catalog = new StringBuffer("'").append(catalog).append("'").toString();
            }
        }
        catch(SQLException e)
        {
            // This text is unquoted, which is how a caller can tell it from a real catalog, since
            // that is always quoted or [].
            catalog = "Unable to return catalog for connection.";
        }        
        return catalog;
    }

    public DatabaseMetaData connMetaData(Connection conn)
    {
        DatabaseMetaData MetaData;
        try
        {
            MetaData = conn.getMetaData();
        }
        catch(SQLException e)
        {
            MetaData = null;
        }
        return MetaData;
    }

    public int connTransactionIsolation(Connection conn)
    {
        int iso;
        try
        {
           iso = conn.getTransactionIsolation();
        }
        catch(SQLException e)
        {
            // -1 matches none of the Connection.TRANSACTION_* constants, so it marks failure
            // without overlap.
            iso = -1;
        }
      return iso;  
    }
    
     public String connWarnings(Connection conn)
     {
         String s;
         try{
             SQLWarning warnings = conn.getWarnings();
             // Only the first warning's text is returned; later warnings chained behind it are not
             // read.
             s = warnings == null ? null : warnings.toString();
         }
         catch(SQLException e)
         {
             s = null;
         }
         return s;
     }
     
   public boolean connIsConnection(Connection conn)
    {
        boolean isconn;
        try
        {
            // Validity is judged only by whether getMetaData throws; the metadata object itself is
            // dropped.
            DatabaseMetaData metadata = conn.getMetaData();
            isconn = true;
        }
        catch(SQLException e)
        {
            isconn = false;
        }
        return isconn;
    }   
   
    public boolean connIsClosed(Connection conn)
    {
        boolean closed;
        try
        {
            closed = conn.isClosed();
        }
        catch(SQLException e)
        {
           // A failed check is reported as closed.
           closed = true;
        }
        return closed;
    }
  
    public boolean connIsReadOnly(Connection conn)
    {
        boolean ro;
        try
        {
            ro = conn.isReadOnly();
        }
        catch(SQLException e)
        {
           // A failed check is reported as writable, the same as a real false.
           ro = false;
        }
        return ro;
    }
  
} //databaseConn
