/*
 * Connects to a database through DriverManager and reads its metadata to report a catalog name,
 * table names and table types as quoted, delimiter-joined strings. getConnectInfo must run before
 * databaseTableTypes or databaseTableNames, because those two read the shared dbinfo field.
 * databaseCatalogName instead takes its metadata as an argument. SQL errors are swallowed
 * throughout, so callers get whatever the fields last held.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;

public class databaseInformation implements AutoConvertStringToMatlabChar {
     
	DatabaseMetaData dbinfo;
	ResultSet dbcatalog,tableInfo;
	Connection dbConnection;
	String catalogName,tableName,tableType;
	boolean hasRow;
	String tableDelim = "','";

	
    databaseInformation(){}

    public void getConnectInfo(Connection con){
		try{
			dbinfo = con.getMetaData();
		}catch(java.sql.SQLException ex){
		}
	}

 /**
  * Any exception yields false and leaves dbConnection unchanged, whether the driver class cannot
  * be loaded or the connection is refused.
  */
 public boolean getTheURLs(String dbURI)   {
    /*--------------------------------------------------------------------------
      PURPOSE :  To Connect to the Database
     ---------------------------------------------------------------------------*/
            try
          {
                Class.forName ("com.ms.jdbc.odbc.JdbcOdbcDriver");
				dbConnection = DriverManager.getConnection (dbURI);
				return true;

		  }catch(Exception ex){
			return false;
	      }
	}

	public DatabaseMetaData dbMetaData(){
		return dbinfo;
	}
	/**
	 * Only the first catalog row is read. If the call throws, the name stored by an earlier call
	 * is returned, or null if there was none.
	 */
	public String databaseCatalogName(DatabaseMetaData dbinfo){
		try{
		    dbcatalog = dbinfo.getCatalogs();
			hasRow = dbcatalog.next();
			catalogName = dbcatalog.getString(1);
			dbcatalog.close();
		}catch(java.sql.SQLException s){
		}
	    return catalogName;
	}
	/**
	 * Column 4 of each row is appended after the "','" delimiter, and one closing quote is added
	 * at the end. Rows TABLE and VIEW give "','TABLE','VIEW'", and no rows give "'".
	 */
	public String databaseTableTypes(String catalogName){
		try{
		    tableType = "";
			tableInfo = dbinfo.getTables(catalogName,null,null,null);
			hasRow = tableInfo.next();
			while(hasRow){
				tableType = tableType+tableDelim+tableInfo.getString(4);
				hasRow = tableInfo.next(); 		
			}			
			tableInfo.close();
		}catch(java.sql.SQLException s){
		}
			tableType = tableType+"'";
	    return tableType;
	}

	/**
	 * Works like databaseTableTypes but reads column 3 of each getTables row.
	 */
	public String databaseTableNames(String catalogName){
		try{
		    tableName = "";
			tableInfo = dbinfo.getTables(catalogName,null,null,null);
			hasRow = tableInfo.next();
			while(hasRow){
				tableName = tableName+tableDelim+tableInfo.getString(3);
				hasRow = tableInfo.next(); 		
			}			
			tableInfo.close();
		}catch(java.sql.SQLException s){
		}
			tableName = tableName+"'";
	    return tableName;
	}

	public void closeTheConnection(){
		try{
			dbConnection.close();
		}catch(java.sql.SQLException s){
			return;
		}
	}
}
