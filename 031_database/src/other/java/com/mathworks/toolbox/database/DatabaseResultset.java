package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;
import com.mathworks.toolbox.database.utilities.booleanArrayList;
import com.mathworks.toolbox.database.utilities.byteArrayList;
import com.mathworks.toolbox.database.utilities.doubleArrayList;
import com.mathworks.toolbox.database.utilities.floatArrayList;
import com.mathworks.toolbox.database.utilities.intArrayList;
import com.mathworks.toolbox.database.utilities.longArrayList;
import com.mathworks.toolbox.database.utilities.shortArrayList;
import com.mathworks.toolbox.database.utilities.stringArrayList;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/** Allows user to retrieve data associated with a ResultSet object. */
public class DatabaseResultset implements AutoConvertStringToMatlabChar { 

  /** Used to store data values present in the current Resultset object. */
  private Object[] dataReturn;
  
  /** Used to store row ID's for null values. */	
  private doubleArrayList[] nullRows;
  
  /** Used to track rows fetched from database */
  private double totalRowsFetched = 0;

  /** Stores the result of a query computed by a statement. */	
  private ResultSet jdbcResultsetObj = null;
  
  /** Statement Object that creates and executes the Resultset. */
  private Statement jdbcStatementObj = null;

  /** Variable to inform user about errors from method fetch */
  private String errorFetchingResultset = null;
	
  /** variable to set the type of columns */
 private int[] selectedColumnTypes;
  
  /** variable to set columns name */
 private String[] selectedColumnNames;
  
  /** variable to specify whether numeric data needs to be signed or unsigned */
  private boolean[] isSigned;

  /** Constructor called from DatabaseStatement class's executeSelectStatement method. 
   Column types, names and signedness are initialised from the resultset metadata.
  @param jdbcStatementObj Statement Object that creates and executes the Resultset.
  @param jdbcResultsetObj Result of successful query execution provided by the Database. 
 */ 
  public DatabaseResultset(Statement jdbcStatementObj, ResultSet jdbcResultsetObj) {
  if (jdbcStatementObj == null || jdbcResultsetObj == null) {
  	this.jdbcStatementObj = null;
  	this.jdbcResultsetObj = null;
  	return;
  }
  this.jdbcStatementObj = jdbcStatementObj;
  this.jdbcResultsetObj = jdbcResultsetObj;
  // Metadata is read here rather than on demand, because readData needs column types, names and
  // signedness before any row is read.
  DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();
  selectedColumnTypes = rsmd.getAllColumnTypes();
  selectedColumnNames = rsmd.getAllColumnNames();
  int colCount = rsmd.getColumnCount();
  isSigned = new boolean[colCount];
  for (int col = 0; col < colCount; col++) {
  	// Metadata columns are 1-based while the arrays are 0-based, so column col+1 fills slot col.
  	isSigned[col] = rsmd.isSigned(col + 1);
  }
  }
 
  /** Creates a Resultset object without an associated Statement. 
   Column names, types and signedness are initialised from the resultset metadata.
  @param jdbcResultsetObj Result of successful query execution provided by the Database. 
  */ 
  public DatabaseResultset(ResultSet jdbcResultsetObj) {
   if (jdbcResultsetObj == null) {
   	this.jdbcResultsetObj = null;
   	return;
   }
   this.jdbcResultsetObj = jdbcResultsetObj;
   DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();
   selectedColumnNames = rsmd.getAllColumnNames();
   selectedColumnTypes = rsmd.getAllColumnTypes();
   int colCount = rsmd.getColumnCount();
   isSigned = new boolean[colCount];
   for (int col = 0; col < colCount; col++) {
   	isSigned[col] = rsmd.isSigned(col + 1);
   }
  }
  
  /** Returns the ResultSet Object associated with this Resultset object. 
   @return Resultset object.
  */
  public ResultSet getjdbcResultset() {
  		return jdbcResultsetObj;
  }



  /** Returns Statement object that created and executed the Resultset.
   @return Statement object
  */
  public Statement getjdbcStatement() {
  		return jdbcStatementObj;
  }
  
  /** Returns string describing errors at fetch time.
   @return errorFetchingResultset error in fetching resultset. 
  */  
  public String getErrorFetchingResultset() {
  	return errorFetchingResultset;
  }



  /** Retrieves a DatabaseResultsetMetaData object that can be used to get information 
   about the types and properties of the columns in a ResultSet object. 
   @return retreived ResultSetMetaData Object
   @see DatabaseResultsetMetaData
  */
  public DatabaseResultsetMetaData getResultsetMetaData() {
  	if(jdbcResultsetObj == null) {  	 
  		return null;
  	}
  	
  	DatabaseResultsetMetaData mData = new DatabaseResultsetMetaData(jdbcResultsetObj);
  	return mData;
  }


  /** Closes the ResultSet object associated with this Resultset object. 
   This method should be called by the user to free the ResultSet resources.
  */
  public void closeResultset() {
  	try {
  		// Any exception on close is swallowed and nothing is reported.
  		jdbcResultsetObj.close();
  	} catch(Exception sqlExcep) { };
  }



  /** Used to set whether numeric data for each column in the ResultSet needs to be signed. 
   @param inputSigned signed value
  */
  public void setIsSigned(boolean[] inputSigned) {

  	 DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();

	  	if (inputSigned == null)
  	{  	
  		return;
  	}
  	
  	// The replacement must have exactly one entry per resultset column. Null or a different length
  	// is ignored and the previous values stay.
  	if (inputSigned.length != rsmd.getColumnCount())
  	{  	
  		return;
  	}
  	isSigned = inputSigned;  	 
   } 
  
  
  
  
  
  /** Column names of the Resulset are set by the user. 
   @param selectColNames  selected column names
  */
  public void setSelectedColumnNames(String[] selectColNames) {
	   	
    DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();
	  	
	if (selectColNames == null) 
  	{  	
  		return;
  	}
  	
  	// Same rule: a null array or a wrong length is ignored.
  	if (selectColNames.length != rsmd.getColumnCount())
  	{  	
  		return;
  	}
  	
  	selectedColumnNames = selectColNames;
  }
  
  
  /** Returns column names of the Resulset currently set. 
  @return selectedColumnNames  selected column names
 */
  public String[] getSelectedColumnNames() {
  	return selectedColumnNames;
  }
  
  
  
  /** Used to set the specific JDBC data types of the columns in the ResultSet. 
  @param selectColTypes  selected column Types
   */
   public void setSelectedColumnTypes(int[] selectColTypes) {
	   	
    DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();
	  	
	if (selectColTypes == null) 
  	{  	
  		return;
  	}
  	
  	// Same rule: a null array or a wrong length is ignored.
  	if (selectColTypes.length != rsmd.getColumnCount())
  	{  	
  		return;
  	}
  	
  	// readData picks each column's list class from these types in one switch and casts to it in
  	// another. A type must map to the same list class in both, or the cast fails and readData
  	// returns -1.
  	selectedColumnTypes = selectColTypes;
  }
  
  
   /** Returns the specific JDBC data types of the columns in the ResultSet currently set. 
   @return selectedColumnTypes  selected column Types
  */
   public int[] getSelectedColumnTypes() {
   	return selectedColumnTypes;
   }
   
   
   
  /** Fetches data from the resultset and inserts it into ArrayLists.
   @param numRows NUmber of rows to fetch from the resultset. 
   @return number of rows actually fetched, or -1 if fetching failed
  */
	public int readData(int numRows) {
  	
  	DatabaseResultsetMetaData rsmd = this.getResultsetMetaData();
  	
  	int rowsRead = 0;
  	int fetchSize = numRows;
  	int colType = 0;

	  	
  	try {
  		
  		int colCount = rsmd.getColumnCount();
  		
  		// Each call replaces the lists, so only rows from the latest call are kept. The cursor
  		// position and totalRowsFetched carry over between calls.
  		dataReturn = new Object[colCount]; 
  		nullRows = new doubleArrayList[colCount]; 
  		
 
  		for(int col = 0; col < colCount; col++) {

  			nullRows[col] = new doubleArrayList(fetchSize);
  			
  			// Unsigned integer columns go to double lists because their range can exceed the
  			// signed Java type. For example, an unsigned TINYINT of 200 would not fit a byte,
  			// whose maximum is 127.
  			switch(selectedColumnTypes[col]) {
		    	
				case Types.LONGNVARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
				case Types.ROWID:
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
				// Type code 1003 is read with getString like the other character types.
				case 1003:
				{						
						dataReturn[col] = new stringArrayList();
					
		    			break;
				}
				
				case Types.BIGINT:
				{
					if(isSigned[col] == true) {						
						dataReturn[col] = new longArrayList(fetchSize);
					} else {
						
						dataReturn[col] = new doubleArrayList(fetchSize);
					}
						
		    			break;
		    		}
				
				case Types.BIT:
				case Types.BOOLEAN: {	    			
		    			dataReturn[col] = new booleanArrayList(fetchSize);
	    			break;		
	    			}
					    			
	 	    	case Types.FLOAT:

		    	case Types.REAL:{

	    			dataReturn[col] = new floatArrayList(fetchSize);
	    			break;
		    	}

		    	case Types.LONGVARBINARY:
		    	case Types.VARBINARY:
		    	case Types.BINARY:
		    	case Types.OTHER:
		    	case Types.ARRAY: {	    			
						dataReturn[col] = new ArrayList<Object>();

	    			break;
		    	}

				case Types.NUMERIC:
	    		case Types.DECIMAL:
	    		case Types.DOUBLE:
		    	{

	    			dataReturn[col] = new doubleArrayList(fetchSize);
	    			break;
				}
	    		
			    case Types.INTEGER: 
	    			
	    				{
					    	if(isSigned[col] == true) {						
								dataReturn[col] = new intArrayList(fetchSize);
							} else {
								
								dataReturn[col] = new doubleArrayList(fetchSize);
							}
				    			break;
	    				}

			    case Types.TINYINT:
			    		{
					    	if(isSigned[col] == true) {						
								dataReturn[col] = new byteArrayList(fetchSize);
							} else {
								
								dataReturn[col] = new doubleArrayList(fetchSize);
							}
				    			break;
			    		}			    		
				
				case Types.SMALLINT: {
			    	if(isSigned[col] == true) {						
						dataReturn[col] = new shortArrayList(fetchSize);
					} else {
						
						dataReturn[col] = new doubleArrayList(fetchSize);
					}

	    			break;
				}
				
			    case Types.DATE: {

						dataReturn[col] = new stringArrayList();					
				    	break;
				}

				case Types.TIME: 
				{
					dataReturn[col] = new stringArrayList();
					break;
						   
				}
				
			    case Types.TIMESTAMP: 
			    {
						dataReturn[col] = new stringArrayList();
				
			    		break;
			    }
			    
			    default:
			    		dataReturn[col] = new ArrayList<Object>();			    		
 			}
  		} 

  		
  	 while( jdbcResultsetObj.next() ) {
  		 
  		 // Incremented before the columns are read, so nullRows gets 1-based positions counted
  		 // across all calls. If a first call reads 10 rows, a null in the first row of the next
  		 // call is recorded as 11.
  		 totalRowsFetched++;
  		 
  		for(int col = 0; col < colCount; col++) {

  			colType = selectedColumnTypes[col];
  			
  			switch(colType) {
  			
  			case Types.LONGNVARCHAR:
  			case Types.NCHAR:
  			case Types.NVARCHAR:
  			case Types.ROWID:
  			case Types.LONGVARCHAR:
  			case Types.CHAR:
  			case Types.VARCHAR:
  			case 1003:
  			{ 		
					stringArrayList strArrayList = ((stringArrayList)dataReturn[col]);
					String data1 = null;
					data1 = jdbcResultsetObj.getString(col+1);

					// wasNull reports on the column read just before, so it must come right after
					// the getter for this column.
					if(jdbcResultsetObj.wasNull())  {  					
						// Nulls get a placeholder so every column list stays as long as the number
						// of rows read. Only nullRows marks nulls reliably, because a placeholder
						// can equal a real value.
						strArrayList.add("");
						nullRows[col].add(totalRowsFetched);
					} else {
										
						strArrayList.add(data1.toString());
					}
  					break;
  				}
  			
  			
  			case Types.BIGINT: {
  				
  				if(isSigned[col] == true) {
	  				longArrayList courRow = ((longArrayList)dataReturn[col]);

	  				long data2 = 0;
	  				data2 = jdbcResultsetObj.getLong(col+1);
						
	  				if(jdbcResultsetObj.wasNull()) {
	  									
	  					// Long.MIN_VALUE stands in for null in signed BIGINT columns. A stored
	  					// Long.MIN_VALUE looks the same and is told apart only by nullRows.
	  					courRow.add(Long.MIN_VALUE);
	  					nullRows[col].add(totalRowsFetched);
	  				} else {
	  						  					
	  					courRow.add(data2);
	  				}
  				} else {
  					
  					doubleArrayList courRow = ((doubleArrayList)dataReturn[col]);

	  				double data2 = 0;
	  				data2 = jdbcResultsetObj.getDouble(col+1);
						
	  				if(jdbcResultsetObj.wasNull()) {
	  									
	  					// 0.0 stands in for null in unsigned integer columns, and it is also a
	  					// legal value.
	  					courRow.add(0.0);
	  					nullRows[col].add(totalRowsFetched);
	  				} else {
	  						  					
	  					courRow.add(data2);
	  				}
  				}
  				break;
  			}
  			
  			case Types.BIT:
  			case Types.BOOLEAN: {  				
					booleanArrayList courRow = ((booleanArrayList)dataReturn[col]);
					boolean data3 = false;
					data3 = jdbcResultsetObj.getBoolean(col+1);

					if(jdbcResultsetObj.wasNull()) {	
						courRow.add(false);
						nullRows[col].add(totalRowsFetched);
					} else {  												
						
						courRow.add(data3);
					}
					
  				break;
  			}
  			
  			case Types.LONGVARBINARY:
  			case Types.VARBINARY:
  			case Types.BINARY:
  			case Types.OTHER:
  			case Types.ARRAY:
  			{

	  				ArrayList courRow = ((ArrayList)dataReturn[col]);
	  				Object data4 = null;
  				
	  				data4 = jdbcResultsetObj.getObject(col+1);
						
	  				if(jdbcResultsetObj.wasNull()) {
	  									
	  					courRow.add("");
	  					nullRows[col].add(totalRowsFetched);
	  				} else {
	  						  					
	  					courRow.add(data4);
	  				}

  					break;
  			}
  			
  			case Types.FLOAT:
  			case Types.REAL:
  			{
					
  				floatArrayList courRow = ((floatArrayList)dataReturn[col]);
  				float data5 = 0;
  				
  				data5 = jdbcResultsetObj.getFloat(col+1);
						
  				if(jdbcResultsetObj.wasNull()) {
  									
  					// NaN stands in for null in FLOAT and REAL columns.
  					courRow.add(Float.NaN);
  					nullRows[col].add(totalRowsFetched);
  				} else {
  														  					
  					courRow.add(data5);
  				}
  				break;
  			}
  			
  			case Types.NUMERIC:
  			case Types.DECIMAL:
  			case Types.DOUBLE:
  			{
  				doubleArrayList courRow = ((doubleArrayList)dataReturn[col]);
  				double data6 = 0;
  				
  				data6 = jdbcResultsetObj.getDouble(col+1);
  				
  				if(jdbcResultsetObj.wasNull()) {
  									
  					courRow.add(Double.NaN);
  					nullRows[col].add(totalRowsFetched);
  				} else {
  						  					
  					courRow.add(data6);
  				} 				
  				 				  					
  				break;				 				 				
  			
  			}
  			
  			case Types.INTEGER: {
  				
  				if(isSigned[col] == true) {
		  				intArrayList courRow = ((intArrayList)dataReturn[col]);
		  				int data7 = 0;
		  				
		  				data7 = jdbcResultsetObj.getInt(col+1);
							
		  				if(jdbcResultsetObj.wasNull()) {
		  									
		  					courRow.add(Integer.MIN_VALUE);
		  					nullRows[col].add(totalRowsFetched);	
		  				} else {
		  						  					
		  					courRow.add(data7);
		  				}
  				} else {
  					
  					doubleArrayList courRow = ((doubleArrayList)dataReturn[col]);
	  				double data7 = 0;
	  				
	  				data7 = jdbcResultsetObj.getDouble(col+1);
						
	  				if(jdbcResultsetObj.wasNull()) {
	  									
	  					courRow.add(0.0);
	  					nullRows[col].add(totalRowsFetched);
	  				} else {
	  						  					
	  					courRow.add(data7);
	  				}
  				}
  				break;
  			}
  			
  			
  			case Types.TINYINT:
  					
  				
  				if(isSigned[col] == true) {
						byteArrayList courRow = ((byteArrayList)dataReturn[col]);
						byte data9 = 0;
		  				
						data9 = jdbcResultsetObj.getByte(col+1);
							
						if(jdbcResultsetObj.wasNull()) {

							courRow.add(Byte.MIN_VALUE);
							nullRows[col].add(totalRowsFetched);	
						} else {

							courRow.add(data9);
						}
  					} else {
  						
  						doubleArrayList courRow = ((doubleArrayList)dataReturn[col]);
  						double data9 = 0;
		  				
  						data9 = jdbcResultsetObj.getDouble(col+1);
							
  						if(jdbcResultsetObj.wasNull()) {
  											
  							courRow.add(0.0);
  							nullRows[col].add(totalRowsFetched);	
  						} else {
  								  					
  							courRow.add(data9);
  						}
  					}
  				break;
			
		
			case Types.SMALLINT: {
				if(isSigned[col] == true) {
					shortArrayList courRow = ((shortArrayList)dataReturn[col]);
					short data11 = 0;
	  				
					data11 = jdbcResultsetObj.getShort(col+1);
						
					if(jdbcResultsetObj.wasNull()) {
	
						courRow.add(Short.MIN_VALUE);
						nullRows[col].add(totalRowsFetched);	
					} else {

						courRow.add(data11);
					}
  				} else {
  					
  					doubleArrayList courRow = ((doubleArrayList)dataReturn[col]);
	  				double data11 = 0;
	  				
	  				data11 = jdbcResultsetObj.getDouble(col+1);
						
	  				if(jdbcResultsetObj.wasNull()) {
	  									
	  					courRow.add(0.0);
	  					nullRows[col].add(totalRowsFetched);
	  				} else {
	  						  					
	  					courRow.add(data11);
	  				}
  				}
  				break;			
	  			
			}
			
			case Types.DATE: {

					stringArrayList courRow = ((stringArrayList)dataReturn[col]);
					Date data13 = null;
					
					// Date, time and timestamp nulls are detected from the null return rather than
					// wasNull. Values are kept as their toString forms; for a date that is
					// yyyy-mm-dd.
					data13  = jdbcResultsetObj.getDate(col+1);
						
					if(data13 != null) {
						courRow.add(data13.toString());
					} else {
	
						courRow.add("");
						nullRows[col].add(totalRowsFetched);	
					}			
			    	break;
			}

			case Types.TIME: 
			{
				stringArrayList courRow = ((stringArrayList)dataReturn[col]);
				Time data14 = null;
					
				data14  = jdbcResultsetObj.getTime(col+1);
					
				if(data14 != null) {
					courRow.add(data14.toString());
				} else {

					courRow.add("");
					nullRows[col].add(totalRowsFetched);
				}
				break;
					   
  			}
  			
  				
		    case Types.TIMESTAMP: 
		    {
				stringArrayList courRow = ((stringArrayList)dataReturn[col]);
				Timestamp data15 = null;
					
				data15  = jdbcResultsetObj.getTimestamp(col+1);
					
				if(data15 != null) {
					courRow.add(data15.toString());
				} else {

					courRow.add("");
					nullRows[col].add(totalRowsFetched);
				}
						  			
				break;
		    }

		    default: {
				ArrayList courRow = ((ArrayList)dataReturn[col]);
				Object data12 = null;
				
				data12 = jdbcResultsetObj.getObject(col+1);
								
				if(jdbcResultsetObj.wasNull()) {
								
					courRow.add(null);
					nullRows[col].add(totalRowsFetched);	
				} else {
						  					
					courRow.add(data12);
				}
 				
				break;
		    }

  		}
  		               
  	 }
  		 // Counted once per row, after all columns are read. With numRows of zero or less,
  		 // rowsRead is already 1 after the first row and never equals fetchSize, so every
  		 // remaining row is read.
  		 rowsRead++;
  		 if(rowsRead == fetchSize){
  			break;
  		 }
	 }
	
  	 if(rowsRead == 0) {
			
  		return 0;  		 
  	}
  	 
  	 
  	} catch (Exception sqle) {
  		
  		 // Any failure, including a wrong list cast, keeps the driver's message for
  		 // getErrorFetchingResultset and returns -1. Lists filled before the failure stay as they
  		 // are.
  		 errorFetchingResultset = sqle.getMessage();
		 return -1;
		 
	}
	 
	return rowsRead;
	}
	
	
	
	
	

  /** Returns signed byte values for the specified column present in the ResultSet. 
   @param colNum column required
   @return signed byte values in the column   
  */ 
  public byte[] getByteDataList(int colNum) {

	  // colNum is 1-based and the getter must match the list class readData chose. This one is for
	  // signed TINYINT only; unsigned ones are read with getDoubleDataList. Calling any getter
	  // before readData throws, since no lists exist yet.
	  return (((byteArrayList)dataReturn[colNum-1]).toArray());	 
  } 
  
  
  
  /** Returns signed short values for the specified column present in the ResultSet.
   @param colNum column required
   @return signed short values in the column
  */ 
  public short[] getShortDataList(int colNum) {
	  return (((shortArrayList)dataReturn[colNum-1]).toArray());
  }

  
  
  
  /** Returns signed integer values for the specified column present in the ResultSet.
   @param colNum column required
   @return signed integer values in the column
  */ 
  public int[] getIntDataList(int colNum){
	  // Only for signed INTEGER columns; unsigned ones are kept in a double list.
	  return (((intArrayList)dataReturn[colNum-1]).toArray()); 
  } 
  

  
  
  
  /** Returns signed long values for the specified column present in the ResultSet.
   @param colNum column required
   @return signed long values in the column
  */ 
  public long[] getLongDataList(int colNum) {
	  return (((longArrayList)dataReturn[colNum-1]).toArray()); 
  }

  
  
  
  /** Returns float values for the specified column present in the ResultSet.
   @param colNum column required
   @return float values in the column
  */ 
  public float[] getFloatDataList(int colNum) {
	  return (((floatArrayList)dataReturn[colNum-1]).toArray()); 
  }

  
  
  
  /** Returns double values for the specified column present in the ResultSet.
   @param colNum column required
   @return double values in the column
  */ 
  public double[] getDoubleDataList(int colNum) {
	  // Covers NUMERIC, DECIMAL and DOUBLE columns plus every unsigned integer column.
	  return (((doubleArrayList)dataReturn[colNum-1]).toArray()); 
  }

  
  
  /** Returns date, time and timestamp values for the specified column present in the ResultSet.
   @param colNum column required
   @return date, time and timestamp values in the column
  */ 
  public String[] getDateTimeDataList(int colNum){
	  // Date, time and timestamp columns are string lists, so this returns the same kind of array
	  // as getStringDataList.
	  return (((stringArrayList)dataReturn[colNum-1]).toArray()); 
  } 
  

  
  
  
  /** Returns boolean values for the specified column present in the ResultSet.
   @param colNum column required
   @return boolean values in the column
  */ 
  public boolean[] getBooleanDataList(int colNum) {

	  return (((booleanArrayList)dataReturn[colNum-1]).toArray());	  
  }
  

  
  
  
  /** Returns String values for the specified column present in the ResultSet.
   @param colNum column required
   @return string values in the column
  */ 
  public String[] getStringDataList(int colNum) {
  	return (((stringArrayList)dataReturn[colNum-1]).toArray());
  }
  

  
  
  
  /** Returns Object values for the specified column present in the ResultSet.
   @param colNum column required
   @return object values in the column
  */ 
  public Object[] getObjectDataList(int colNum) {
	  // Covers binary, OTHER, ARRAY and unlisted types. Nulls appear as "" for the first group and
	  // as null for unlisted types.
	  return (((ArrayList)dataReturn[colNum-1]).toArray());	  
  }
  
  
  
  /** Returns null values for the specified column present in the ResultSet. 
       values are returned in terms of their row position in the resultset.      
   @param colNum column required
   @return null values in the column
  */
  public double[] getNullRows(int colNum) {
	  // Unlike the data getters, colNum is zero-based. Positions are 1-based row numbers counted
	  // from the start of the resultset, returned as doubles.
	  return (nullRows[colNum]).toArray();    
  }
  
} // public class DatabaseResultset
