/*
 * Writes a plain-text log of an instrument's reads, writes and events to a file, with one numbered
 * record per line. open() either truncates the file or appends to it, depending on the
 * instrument's record mode. It adds a legend to an empty file and writes a header line. After
 * that, each append method writes one record and advances the shared counter numCommandsWritten,
 * and close() writes a closing record and resets the counter to 1. Every full line goes through
 * appendToFile, which also asks the editor to reload the file from disk. Most write failures
 * switch recording off and show a warning instead of throwing.
 */
package com.mathworks.toolbox.instrument.util;

import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.toolbox.instrument.Instrument;
import com.mathworks.toolbox.testmeas.util.TMException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.ResourceBundle;

/** 
 * This class is used to manage the creation and maintenance
 * of recording files.
 */

public class RecordFileWriter
{
    /**
     * Width of the record-number column: the number plus trailing blanks fill 7 characters, so
     * counter 12 gives "12" followed by 5 blanks. A counter with more than 7 digits makes the
     * padding negative, and the record builders then catch the substring exception and restart
     * numbering at 1.
     */
    public static int LINE_NUMBER_PADDING = 7; 

    /**
     * Platform path separator, used by parseFileName to split the directory from the file name.
     */
    private static final String FILESEP = File.separator;
    
    /** Localized resource bundle */
    protected static final ResourceBundle sResources =
    ResourceBundle.getBundle("com.mathworks.toolbox.instrument.util.resources.RES_INSTRUTIL");
    
    /* constants that define signed/unsigned */
    private static final int     UNSIGNED = 0;
    /**
     * Flag value meaning signed data; it is also the index into PRE_DATATYPE_STR, where 0 selects
     * the "u" prefix and 1 selects no prefix.
     */
    private static final int     SIGNED = 1;
    
    /**
     * Indexed directly by Calendar.MONTH, which is zero-based, so January maps to "Jan".
     */
    private static final String[] MONTHS ={"Jan","Feb","Mar","Apr","May","Jun",
    	                                   "Jul","Aug","Sep","Oct","Nov","Dec"} ;
                                                                                      
    /**
     * Indexed by the instrument's byte order, so 0 prints "little" and 1 prints "big".
     */
    private static final String[] BYTE_ORDER_STR = {"little", "big"};
    
    /**
     * Source of all blank padding via substring; its length is the largest padding any caller can
     * take.
     */
    protected static final String   BLANKS = "                                         ";
    /**
     * Unsigned flag 0 turns "int8" into "uint8", while signed flag 1 leaves the type name
     * unchanged.
     */
    private static final String[] PRE_DATATYPE_STR = {"u", ""};
    
    /**
     * Twenty zeros used for left-padding hex digits and file counters.
     */
    protected static final String   ZEROS = "00000000000000000000";
    
    // File writer
    private RandomAccessFile appendWriter;
    
    // Handle to the instrument we are monitoring
    private Instrument instrument;
    
    /* Number of commands that have been written to file */ 
    protected int numCommandsWritten = 1;
    
    /**
     * Sets the instrument whose communication is recorded.
     */
    public void setObject(Instrument instrument)
    {
          // Must be called before open(), because every other method reads the record name, mode,
          // detail and byte order from this instrument.
          this.instrument = instrument;
    }
    
    /**
     * Open file for recording.
     */

    public final void open() throws TMException
    {     	
        // RandomAccessFile in "rw" mode creates the file if it does not exist.
        try
        {
			// Open append writer
			appendWriter = new RandomAccessFile(instrument.getRecordName(), "rw");
			
			// Position on correct location in file based on recording mode
		            
			int mode = instrument.getRecordMode();
		            
			// Record modes 0 and 2 start the file over, and any other mode appends after the
			// existing contents.
			switch(mode)
			{
				case 0:
			    case 2:
			    	// Truncate contents of file and position at beginning of file
					appendWriter.setLength(0); 
					break;
					
			    // Seeking to the current length makes later writes append instead of overwriting
			    // earlier records.
			    default:
			    	// Position at end of file
					long currFileLen = appendWriter.length();
					appendWriter.seek(currFileLen); 	            
			}
	            
			// Add legend if first line in new file
			if(appendWriter.length() == 0)
			{
			    // The legend is written only when the file is empty, so appended sessions share a
			    // single legend.
			    appendLegendToFile();        
			}
			
			Calendar cal = Calendar.getInstance();
			// The header uses six fixed spaces instead of LINE_NUMBER_PADDING; with a one-digit
			// counter this also fills 7 columns.
			appendToFile(numCommandsWritten + "      Recording on " + constructEventTime(cal) + "." +
				             " Binary data in " + BYTE_ORDER_STR[instrument.getByteOrder()] + " endian format.");
			        
			    
			// The header consumes one record number, so the first data record of a fresh session
			// is numbered 2.
			numCommandsWritten++;
        }
        catch(IOException e)
        {
            // Failures here do not propagate; recording is switched off and a warning is shown,
            // leaving the writer possibly null.
            instrument.turnOffRecordStatus();
            Instrument.displayWarning(sResources.getString("RecordFile.ErrorDuringOpen"));
        }
    }
    
    /**
     * Closes the file associated with the object.
     */
   
    public final void close() throws TMException
    {
        // Build off record string
        String recordStr = "";

        try
        {
                // Same padding rule as the other records: the counter's digit count is subtracted
                // from 7, and a negative result throws inside substring.
                int padding = LINE_NUMBER_PADDING - 
    	                      new Integer(numCommandsWritten).toString().length();
				
                recordStr  = numCommandsWritten  +
        	                 BLANKS.substring(0, padding) + 
        	                 "  Recording off." + Instrument.LINESEP;
        }
        catch(StringIndexOutOfBoundsException e)
        {
            // Reset commands to one
            numCommandsWritten = 1;
            // Fallback when the counter is too wide: the closing record is numbered 1.
            int padding = LINE_NUMBER_PADDING - 
                          new Integer(numCommandsWritten).toString().length();
                                    
            recordStr = numCommandsWritten   +
                        BLANKS.substring(0, padding) +
                        "  Recording off." + Instrument.LINESEP; 
        }
        
        // Reset commands to one
        numCommandsWritten = 1;
        
       
        // Close the files
        try
        {
            // Does nothing if open() never succeeded or close() already ran, so the closing line
            // is written at most once per open.
            if (appendWriter != null)
            {
                // recordStr already ends with Instrument.LINESEP, and appendToFile adds its own
                // "\n" after it.
                appendToFile(recordStr);
                appendWriter.close();
                // Clearing the writer lets a later close() skip writing, and open() creates a
                // fresh writer.
                appendWriter = null;
            }
        }
        catch (IOException e)
        {
            // Unlike the write paths, a failure while closing is thrown to the caller as a
            // TMException.
            throw new TMException(e.getMessage());
        }
    }
    
    /**
     * Returns the next file name only while recording is on in mode 2, the mode that truncates on
     * open; in every other case it returns null.
     */
    public String updateRecordName() throws TMException
    {
    	String filename = "";
    	
        filename = instrument.getRecordName();
        
        if(instrument.getRecordStatus() &&
           instrument.getRecordMode() == 2)
        {
             // For example, "run09.txt" becomes "run10.txt" and "log.txt" becomes "log01.txt"; see
             // parseFileName.
             filename = parseFileName(filename);
        }
        else
        {
            return null;
        }
        
        return filename;    
    }
    
    
    
    /**
     * Appends <paramref>message</paramref> and a line return to a file.
     */
    
    public final void appendToFile(String message)
    throws TMException
    {
        try
        {
            // writeBytes keeps only the low byte of each char, so characters above 0xFF are not
            // stored as written. The line ending is always "\n", whatever the platform separator
            // is.
            appendWriter.writeBytes(message+"\n");
        }
        
        catch(IOException e)
        {
        	// A failed write turns recording off, but the reload below still runs.
        	instrument.turnOffRecordStatus();
            Instrument.displayWarning(sResources.getString("RecordFile.ErrorDuringWrite"));
        }

        // Update document contents with the document that is currently on disk   
        MLEditorServices.reloadDocument(instrument.getRecordName(), false);
    }

    /**
     * Writes one record of ASCII data: the number and operation string without a line end, then
     * the count, and in verbose mode the text itself.
     */
    public final void appendAsciiDataToFile(String newData, int dataSize, String opString)
    throws TMException
    {
        int     stringLength;
        String  recordStr = "";

        try
        {
            // Builds the record prefix, for example counter 3 with opString ">" gives "3" followed
            // by 6 blanks, then "> ".
            int padding = LINE_NUMBER_PADDING - 
                          new Integer(numCommandsWritten).toString().length();

            recordStr  = numCommandsWritten +
                         BLANKS.substring(0, padding) +
                         opString + " ";
        }
        catch(StringIndexOutOfBoundsException e)
        {
            // The counter is too wide for the column, so numbering restarts at 1 for this record.
            numCommandsWritten = 1;
            int padding = LINE_NUMBER_PADDING - 
                          new Integer(numCommandsWritten).toString().length();

            recordStr  = numCommandsWritten +
                         BLANKS.substring(0, padding) +
                         opString + " ";
        }

        try
        {
            // The prefix has no line end; the detail switch below completes the line.
            appendWriter.writeBytes(recordStr);
        }
        catch(IOException e)
        {
        	instrument.turnOffRecordStatus();
            Instrument.displayWarning(sResources.getString("RecordFile.ErrorDuringWrite"));
        }

        switch(instrument.getRecordDetail())
        {
            // Compact mode records only how many values there were.
            case 0: // compact
                appendToFile(dataSize + " ascii values."); 
                break;
            case 1: // verbose
                // Verbose mode writes the count line, then the data itself in chunks of up to 60
                // characters, each indented 7 blanks under the number column.
                appendToFile(dataSize + " ascii values.");
                
                // write 60 characters to file at a time
                for(int i = 0; i < newData.length(); i +=60)
                {
                    stringLength = 60;
                    // Shortens the final chunk; for 130 characters the chunks start at 0, 60 and
                    // 120, and the last one holds 10 characters.
                    if((i + 60) > newData.length())
                        stringLength = newData.length() - i;

                    String str = newData.substring(i, (i + stringLength));

                    appendToFile(BLANKS.substring(0,7) + str);
                    
                }	
                break;
        }

        // One record number is used per call, however many lines the verbose form wrote.
        numCommandsWritten++;
    }

    /**
     * Writes one record of binary data: the numbered operation prefix, then a compact summary or a
     * verbose hex dump chosen by the instrument's record detail. The argument signed follows the
     * SIGNED and UNSIGNED constants.
     */
    public final void appendBinaryDataToFile(Object newData, int dataSize, int dataType, String opString, String unitsString, int signed)
    throws Exception
    {
    	String recordStr = "";
    	
    	try
        {
            int padding = LINE_NUMBER_PADDING - 
                          new Integer(numCommandsWritten).toString().length();

            recordStr  = numCommandsWritten +
                         BLANKS.substring(0, padding) +
                         opString + " ";
        }
        catch(StringIndexOutOfBoundsException e)
        {
            numCommandsWritten = 1;
            int padding = LINE_NUMBER_PADDING - 
                          new Integer(numCommandsWritten).toString().length();

            recordStr  = numCommandsWritten +
                         BLANKS.substring(0, padding) +
                         opString + " ";
        }
    	
    	
    	
        // write operation string
        try
        {
            // The prefix stays on the same line as the summary or first dump line written next.
            appendWriter.writeBytes(recordStr);
        }
        catch(IOException e)
        {
            instrument.turnOffRecordStatus();
            Instrument.displayWarning(sResources.getString("RecordFile.ErrorDuringWrite"));
        }
        
        // If compact:
        //      print number_of_values <signed or unsigned> data_type
        // If verbose:
        //      Line 1: print number_of_values <signed or unsigned> data_type
        //      Following lines: values in hex, 16 per row for 8-bit and char values,
        //      8 for 16-bit, 4 for 32-bit and single, 2 for double; single and double
        //      rows are followed by the decimal values
        switch(instrument.getRecordDetail())
        {
        	case 0: // compact
				appendBinaryCompactToFile(dataSize, dataType,
										  unitsString, signed);
			    break;
			case 1: // verbose
				appendBinaryVerboseToFile(newData, dataSize,
										  dataType, unitsString, signed);
				break;
			// Any detail value other than 0 or 1 writes nothing more, so the prefix is left
			// without a line end.
			default:
        }

        
        numCommandsWritten++;
    }


    /**
     * Completes the record line with a description such as "10 uint16 values." when dataSize is
     * 10, dataType is 1, signed is 0 and the units are empty. The signed flag must be 0 or 1
     * because it indexes PRE_DATATYPE_STR.
     */
    private final void appendBinaryCompactToFile(int dataSize, int dataType, 
    		                                     String unitsString, int signed)
    throws TMException
    {
        String sizeStr = "";

        //process units string
        //first item is <sizeStr> : <signed or unsigned> <data_type_str> : appendStr
        
        switch(dataType)
        {
            case 0:// 8-bit
                sizeStr = dataSize + " " + PRE_DATATYPE_STR[signed] + "int8" + " values" +
                            unitsString + ".";
                break;
            case 1: // 16-bit
                sizeStr = dataSize + " " + PRE_DATATYPE_STR[signed] + "int16" + " values" +
                     unitsString + ".";
                break;
            case 2: // 32-bit
                sizeStr = dataSize + " " + PRE_DATATYPE_STR[signed] + "int32" + " values" +
                     unitsString + ".";
                break;
            case 3: // float - 32-bit
                sizeStr = dataSize + " " + "single precision values" +
                     unitsString + ".";
                break;
            case 4: // double - 64-bit
                // Double values are described without unitsString, unlike the other types.
                sizeStr = dataSize + " " + "double precision values" + ".";
                break;
            case 5: // char
                sizeStr = dataSize + " " + PRE_DATATYPE_STR[signed] + "char values" +
                     unitsString + ".";
                break;
        }
        
    	// A dataType outside 0 to 5 leaves sizeStr empty, so only the line end is written.
    	appendToFile(sizeStr);     
    }
    
    /**
     * Writes the summary line, then the values as hex columns indented 7 blanks. Per row there are
     * 16 for 8-bit and char, 8 for 16-bit, and 4 for 32-bit and single; single rows also show
     * decimal text, and doubles print 2 per row followed by their decimal text. newData must be
     * either a single boxed value of the matching type or a primitive array holding at least
     * dataSize values, otherwise the cast or an index fails.
     */
    private final void appendBinaryVerboseToFile(Object newData, int dataSize,
                                                 int dataType, String unitsString, int unsignedFlag)
    throws Exception
    {		 	    
 	    // Values per row; 16 is the default for the 8-bit and char cases, and the other cases
 	    // overwrite it.
 	    int columns = 16;
 	    // Count of single or double values buffered for the current row's decimal text.
 	    int index = 0;
 	    int leadingSpacing = 7;
 		String outStr = "";
 		byte[] newDataArray;
 		short[] newDataArray2;
 		int[] newDataArray4;
 		float[] newDataArray5;
 		double[] newDataArray6;
        
        int displayColumns = 4;  
        // Holds up to 4 single values so their decimal text can follow the row's hex digits.
        float[] displayBuffer = new float[displayColumns];
        String padding = "";
        // Holds the 2 double values of the current row.
        double[] doubleBuffer = new double[2]; 
        long longValue;

        //process units string
        //first item is <sizeStr> : <appendStr>
        String sizeStr = "";
	   
        switch(dataType)
	    { 
            case 0:// 8-bit
            	// Recast Object to byte
            	if(newData instanceof Byte)
            	{
            		// A single boxed Byte is converted to an array so the loop below can index it.
            		newDataArray = Instrument.object2byteArray(newData);
            	}
            	else
            	{
            		newDataArray = (byte[])newData;
            	}

                sizeStr = dataSize + " " + PRE_DATATYPE_STR[unsignedFlag] + "int8" + 
                          " values" + unitsString + ".\n";

                appendWriter.writeBytes(sizeStr + BLANKS.substring(0, leadingSpacing));

                // The loop counts from 1 so that i % columns is 0 right after each full row; 20
                // values give a row of 16, a line break, then 4 values.
                for(int i = 1; i <= dataSize; i++)
                {
            	    // Two hex digits per byte; dec2hex applies the signed or unsigned mapping.
            	    appendWriter.writeBytes(dec2hex(newDataArray[i-1], 2, unsignedFlag) + " ");
                    if(i % columns == 0)
                    {
                        appendWriter.writeBytes("\n" + BLANKS.substring(0,leadingSpacing));
                    }
                }
                
                break;
            case 1: // 16-bit
            	columns = 8;
            	// Recast Object to short
            	if(newData instanceof Short)
            	{
            		newDataArray2 = Instrument.object2shortArray(newData);
            	}
            	else
            	{
            		newDataArray2 = (short[])newData;
            	}
            	
                sizeStr = dataSize + " " + PRE_DATATYPE_STR[unsignedFlag] + "int16" +
                " values" + unitsString + ".\n";

                appendWriter.writeBytes(sizeStr + BLANKS.substring(0, leadingSpacing));
                
                for(int i = 1; i <= dataSize; i++)
                {
            	    // Four hex digits per 16-bit value, 8 values per row.
            	    appendWriter.writeBytes(dec2hex(newDataArray2[i-1], 4, unsignedFlag) + " ");
            	
                    if(i % columns == 0)
                    {
                        appendWriter.writeBytes("\n" + BLANKS.substring(0,leadingSpacing));
                    }
                } 
                break;
            case 2: // 32-bit
            	columns = 4;
            	
            	// Recast Object to int
            	if(newData instanceof Integer)
            	{
            		newDataArray4 = Instrument.object2intArray(newData);
            	}
            	else
            	{
            		newDataArray4 = (int[])newData;
            	}

                sizeStr = dataSize + " " + PRE_DATATYPE_STR[unsignedFlag] + "int32" + 
                " values" + unitsString + ".\n";

                appendWriter.writeBytes(sizeStr + BLANKS.substring(0, leadingSpacing));
                
                for(int i = 1; i <= dataSize; i++)
                {
            	    // Eight hex digits per 32-bit value, 4 values per row.
            	    appendWriter.writeBytes(dec2hex(newDataArray4[i-1], 8, unsignedFlag) + " ");
            	
                    if(i % columns == 0)
                    {
                        appendWriter.writeBytes("\n" + BLANKS.substring(0,leadingSpacing));
                    }
                }
  
                break;
            case 3: // float - 32-bit
            	columns = 4;
            	// Recast Object to float
            	if(newData instanceof Float)
            	{
            		newDataArray5 = Instrument.object2floatArray(newData);
            	}
            	else
            	{
            		newDataArray5 = (float[])newData;
            	}
            	
                appendWriter.writeBytes(dataSize + " " +
                                                  "single precision values" +
                                                  unitsString + ".\n" +
                                                  BLANKS.substring(0, leadingSpacing));

                for(int i = 1; i <= dataSize; i++)
                {
                	// Prints the float's raw 32-bit pattern; with the unsigned flag a negative
                	// pattern keeps its last 8 hex digits, so -2.0f prints as c0000000.
                	outStr = dec2hex(Float.floatToIntBits(newDataArray5[i-1]), 8, unsignedFlag);
                	appendWriter.writeBytes(outStr + " ");
                    // Buffers the value so the decimal text for the whole row can follow its 4 hex
                    // columns.
                    displayBuffer[index++] = newDataArray5[i-1];
                    
                    // Write newDataArray to file when column has been
                    // filled
                    if(index == columns)
                    {
                        // Each decimal value is preceded by 4 blanks and padded to 12 columns by
                        // appendBinaryText.
                        for(int j = 0; j < columns; j++)
                            appendBinaryText("    ", String.valueOf(displayBuffer[j]));
                        
                        // Terminate all but the last row with a line return
                        if(i != dataSize)
                            appendWriter.writeBytes("\n" + BLANKS.substring(0, 
                                                                                        leadingSpacing));
                        // Starts a new row buffer; any value left over when the loop ends is
                        // written below.
                        index = 0;
                   }
                 }
                 
                  // Handles a partial last row. With 2 of 4 values present, the padding is
                  // (4-2)*9+4 = 22 blanks: 18 for the two missing hex columns plus the 4-blank
                  // separator, which keeps the decimal text aligned with full rows.
                  if(index != 0)
                  {
                    	// Skip the width of the missing hex values (8 digits and a space each)
                    	padding = BLANKS.substring(
                                 0, 
                                 (columns-index)*9+4);
                    	appendBinaryText(padding, String.valueOf(displayBuffer[0]));
                    	 for(int i = 1; i < index; i++)
                    		appendBinaryText("    ", String.valueOf(displayBuffer[i]));
                  }
                  
                  break;
             case 4: // double - 64-bit
            	 // Two doubles per row, each shown as 16 hex digits.
            	 columns = 2;
            	// Recast object to double
            	 if(newData instanceof Double)
            	{
                		newDataArray6 = Instrument.object2doubleArray(newData);
            	}
            	else
            	{
            		newDataArray6 = (double[])newData;
            	}
            		
                 appendWriter.writeBytes(dataSize + " " +
                                                  "double precision values.\n" +
                                                  BLANKS.substring(0, leadingSpacing));
                                                  
                 for(int i = 1; i <= dataSize; i++)
                 {
            		// Splits the 64-bit pattern into 8 bytes, most significant first, and formats
            		// each byte as 2 hex digits with the same signed flag.
            		longValue = Double.doubleToLongBits(newDataArray6[i-1]);
            		outStr = dec2hex((int) (longValue >>> 56) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 48) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 40) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 32) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 24) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 16) & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 8)  & 0xff, 2, unsignedFlag) +
        		    dec2hex((int) (longValue >>> 0)  & 0xff, 2, unsignedFlag) + " ";
        		    
                 	 	appendWriter.writeBytes(outStr);

                        doubleBuffer[index++] = newDataArray6[i-1];
 
                        // Write newDataArray to file after column has been filled
                        if(index == columns)
                        {
                            // The first decimal value takes 6 leading blanks, and the second takes
                            // 4.
                            appendBinaryText("      ", String.valueOf(doubleBuffer[0]));
                            appendBinaryText("    ", String.valueOf(doubleBuffer[1]));
                            
                            if(i != dataSize)
                                appendWriter.writeBytes("\n" + BLANKS.substring(0,leadingSpacing));
                            index = 0;
                        }
                  }

                  // With 2 columns, only one double can remain; the padding is (2-1)*17+6 = 23
                  // blanks, covering the missing hex value and its separator plus the 6-blank
                  // lead.
                  if(index != 0)
                  {
              	    // Skip the width of the missing hex value (16 digits and a space)
              	    padding =BLANKS.substring(0, (columns-index)*17+6);
                    appendBinaryText(padding, String.valueOf(doubleBuffer[0]));
                  }
                  
                  break;
              case 5: // char
            	 // Recast object to byte
            	 if(newData instanceof Byte)
             	 {
            		 // Char data is handled the same way as 8-bit data: 2 hex digits per byte, 16
            		 // per row.
            		 newDataArray = Instrument.object2byteArray(newData);
                 }
            	else
            	{
            		newDataArray = (byte[])newData;
            	}
                   
                 sizeStr = dataSize + " " + PRE_DATATYPE_STR[unsignedFlag] + "char" + 
                 		   " values" + unitsString + ".\n";

                 appendWriter.writeBytes(sizeStr + BLANKS.substring(0, leadingSpacing));

                 for(int i = 1; i <= dataSize; i++)
                 {
            		appendWriter.writeBytes(dec2hex(newDataArray[i-1], 2, unsignedFlag) + " ");
            		if(i % columns == 0)
                		appendWriter.writeBytes("\n" + BLANKS.substring(0,leadingSpacing));
                 }
                 break;
        }
	   
        
        // Terminate records with a line return
        appendToFile("");
    }


    /**
     * Writes padding, then one decimal value trimmed for the dump, then blanks up to 12 columns.
     * Scientific values such as "1.2345612E-5" are cut to a six-character mantissa with a
     * lowercase "e", giving "1.2345e-5" plus 3 blanks. Any failure switches recording off instead
     * of throwing.
     */
    private void appendBinaryText(String padding, String stringToWrite)
    throws TMException
    {
        int indexE = 0;
        String number, leadingChar;
        String padStr = "";
        
        try
        {
              // Parse the value string between mantissa and exponent
	          number = stringToWrite;                       
	          // Only scientific notation contains "E", so plain values such as "0.5" skip the
	          // shortening step and are only padded.
	          indexE = number.lastIndexOf("E");
	          
	          if(indexE != -1)
	          {
	              number = number.substring(0,indexE);
	              
	              // With at least 7 mantissa characters, the seventh character decides whether the
	              // six-character mantissa is rounded or cut.
	              if(number.length()>=7)
	              {
	            	  leadingChar=number.substring(6,7);
	            	  
	            	  // a 5 or higher rounds up
	            	  if(leadingChar.compareTo("5") >=0)
	            	  {
	            		  // Rounding path: for "-1.23456E7" the first six characters give -1.234.
	            		  // The negative branch computes -(1234+1)/1000 = -1.235, so the result is
	            		  // "-1.235e7". A positive mantissa instead has 0.0001 added.
	            		  double number_sixplaces = (new Double(number.substring(0,6))).doubleValue();
	            		  if(number_sixplaces < 0)
	            			  number_sixplaces = -(Math.round(-number_sixplaces * 1000) + 1) / 1000.0;
	            		  else
	            			  number_sixplaces = number_sixplaces + .0001;
	            		  number = String.valueOf(number_sixplaces);
	            		  
	            		  // Re-cuts to six characters in case the addition produced a longer
	            		  // decimal string.
	            		  if(number.length() > 6)
	            			  number = number.substring(0,6) + "e" + stringToWrite.substring(indexE+1);
	            		  else
	            			  number = number + "e" + stringToWrite.substring(indexE+1);
	            	  }
	            	  else
	            	  {
	            		number = number.substring(0,6) + "e" + stringToWrite.substring(indexE+1);
	            	  }
	              	            		
	              }
	              else
	            	  number = number.substring(0,indexE)+"e"+stringToWrite.substring(indexE+1);
	          }

	          
	          // Right-pads to 12 columns so that columns line up; text of 12 characters or more
	          // gets no padding.
	          if(number.length()<12)
	              padStr = BLANKS.substring(0,12-number.length());
	              
	          appendWriter.writeBytes(padding + number + padStr);
        }

        catch(Exception e)
        {
        	instrument.turnOffRecordStatus();
            Instrument.displayWarning(sResources.getString("RecordFile.ErrorDuringWrite"));
        }
    }

    
    /**
     * Append legend to document.
     */
    private final void appendLegendToFile()
    throws TMException
    {
        // The legend explains the marks used in records: events use "*", and the callers supply
        // ">" and "<" in their operation strings.
        appendToFile("Legend: ");
        appendToFile("  * - An event occurred.");
        appendToFile("  > - A write operation occurred.");
        appendToFile("  < - A read operation occurred.");
        appendToFile(" ");
    }
    
    /**
     * This method parses the filename.  The filename is split between part and extension.
     * The trailing number in the part string is incremented, or 01 is appended if there is none.
     * The part string and extension string are then combined and returned.
     */
    private final String parseFileName(String argFileName)
    {

	// An empty name maps to an empty name instead of "01".
	if(argFileName.equals("")) 
            return "";    
            
        String fileName = "";
	String currPath = "";
        String str = "";
        String part = "";
	String extension = "";
	boolean hasExtension = true;	// false if the filename has no '.'

	int n = 0;

	// The directory is split off first, so dots or digits in folder names do not affect the
	// result.
	int tmpNum = argFileName.lastIndexOf(FILESEP);		//search for the file separator	
	if(tmpNum == -1)    //no file separator
	{		
			fileName = 	 argFileName;
	}
	else
	{
			// fileName keeps the leading file separator
            currPath	 = argFileName.substring(0,tmpNum);
			// fileName keeps the leading separator, so currPath + fileName rebuilds the original
			// path.
			fileName	 = argFileName.substring(tmpNum);
	}
	
	// The last dot marks the extension, so "a.b.txt" has the extension ".txt".
	int ind = fileName.lastIndexOf(".");
	// check if period exists
	if(ind == -1)           
        {                                                     
            ind = fileName.length();
            // A name with no extension temporarily gets ".txt" so the steps below can treat both
            // cases alike; hasExtension false drops it again at the end.
            fileName = fileName.concat(".txt");
            hasExtension = false;
        }

        n = ind;
        str = fileName.substring(ind, fileName.length());
        extension = str;
                
        // check if the name ends with a digit
        boolean val = Character.isDigit(fileName.charAt(n-1));
        

	// if no numbers at the end of filename		
        // concatenate 01  to the name of the file
        
        if(val  == false)
        {
            // No trailing digit: "log.txt" becomes "log01.txt", and "data" becomes "data01".
            part = fileName.substring(0, ind);
            
            if(hasExtension)
                return currPath + part + "01" + extension;
            else
                return currPath + part + "01";
        }
		
        // Gets the number of digits at the end of the filename.
        
	int NUMOFZEROES = 0;
        // Counts the trailing digits before the extension, stopping at the start of the name; for
        // "run09" the count is 2.
        while(val == true)
        {	
            // Stops before reading past the first character when the whole name is digits.
            if(n-NUMOFZEROES < 1)   //edge case
            {
            	break;
            }		
            val = Character.isDigit(fileName.charAt(n-NUMOFZEROES-1));
                
            if(val == true)
            {
                NUMOFZEROES = NUMOFZEROES + 1;
            }		
        }
		
        int len;
        part = fileName.substring(0, ind-NUMOFZEROES);   
        // num holds the trailing digit run, such as "09", and part holds everything before it.
        String num = fileName.substring(ind-NUMOFZEROES, ind); 
        // The digit run is parsed as a BigInteger, so long runs such as date-time stamps are kept.
        BigInteger number = new BigInteger(num);
	number = number.add(BigInteger.ONE);  //increment the file counter   
        
        // Positive when the incremented number has fewer digits than the original run, in which
        // case leading zeros are restored. "run007" becomes "run008", "run09" becomes "run10", and
        // "run99" grows to "run100".
        len = NUMOFZEROES-number.toString().length();
        
        // Below ensures that the number of digits is 
        // maintained when file counter is incremented.  
        
	if(len > 0)
	{						 
            // The number of restored zeros is limited by the length of ZEROS, which is 20.
            str = ZEROS.substring(0, len);
        }
        else 
	{
            str = "";
        }
		
	if(hasExtension)
	{
            return currPath + part + str + number + extension;
	}
	else
	{
            return currPath + part + str + number;
	}
        
    }
        
    /**
     * Writes one event record, such as a number, "* Timeout event occurred at ", and then the
     * formatted time. A counter too wide for the number column causes the event to be skipped and
     * renumbering to start at 1, and any other failure is ignored.
     */
    public void appendEvent(String event, Calendar eventTime)
    {
        String recordStr = "";

        try
        {
                int padding = LINE_NUMBER_PADDING -
                                       new Integer(numCommandsWritten).toString().length();
                                       
                recordStr  = numCommandsWritten +
                             BLANKS.substring(0, padding) +
                             "* " + event + " event occurred at " +
                             constructEventTime(eventTime) + ".";
                appendToFile(recordStr);
        }
        catch(StringIndexOutOfBoundsException e)
        {
            // Set to 0 so that the increment below makes the next record number 1; the skipped
            // event is not written.
            numCommandsWritten = 0;
        }
        
        catch(Exception e)
        {
        }
          
        // Runs even when writing failed, so each call uses one record number.
        numCommandsWritten++;
    }
    
    /**
     * Formats the time as day-month-year with a time of day in 24-hour form and milliseconds, for
     * example "05-Mar-<year> at 14:07:09.045".
     */
    private final String constructEventTime(Calendar cal)
    {
    	return(padWithZero(cal.get(cal.DATE)) + "-" + 
    			MONTHS[cal.get(cal.MONTH)] + 
    			"-" + cal.get(cal.YEAR) + " at " + 
    			padWithZero(cal.get(cal.HOUR_OF_DAY)) + ":" + 
    			padWithZero(cal.get(cal.MINUTE)) + ":" + 
    			padWithZero(cal.get(cal.SECOND)) + "." +
    			padMilliWithZero(cal.get(cal.MILLISECOND)));
    	
    	
    }
	    
	private final String padWithZero(int value)
	{
		// Two-digit fields: 7 becomes "07", while 10 and above are left unchanged.
		if (value < 10)
		{
		    return("0" + value);	
		}
		else
		{
			Integer valueInt = new Integer(value);
			return(valueInt.toString());
		}
	}
	
	
	private final String padMilliWithZero(int value)
	{
		// Milliseconds are always 3 digits: 5 becomes "005" and 45 becomes "045".
		if (value < 10)
		{
		    return("00" + value);	
		}
		else if(value < 100)
		{
			return("0" + value);	
		}
		else
		{
			Integer valueInt = new Integer(value);
			return(valueInt.toString());
		}
	}
	

       
	/**
	  * Converts a hex number to decimal
	  */
	protected final int hex2dec(String hex) throws Exception
	{
		// Parses base-16 text, so "ff" gives 255; text that is not valid hex throws
		// NumberFormatException.
		return Integer.parseInt(hex, 16);	
	}
	
	
	/**
	 * Formats a value as exactly length hex digits (2, 4 or 8). The signed flag shifts the value
	 * so that the type's minimum maps to zero, so for length 2, -128 becomes "00" and 127 becomes
	 * "ff".
	 */
	private final String dec2hex(long number, int length, int signed)
    {
        String longStr = "";
        if(signed == SIGNED)
        {
                switch(length)
                {
                	case 2:
                	    number += 128L;
                	    break;  
                	case 4:
                	    number += 32768L; 
                	    break;
                	case 8:
                	    number += -2147483648L;
                	    break;
                }
        }
        else if(number<0)
        {
                // Convert negative numbers to unsigned decimal
                    switch(length)
                    {
                    	case 2:
                    	    number += 256L;
                    	    break;  
                    	case 4:
                    	    number += 65536L; 
                    	    break;
                    	case 8:
                    	    // For 8 digits nothing is added; the negative long's 16 hex digits are
                    	    // cut to the last 8 below, so -1 gives "ffffffff".
                    	    number += 0; 
                    	    break;
                    }
        }
        
        try
        {
            longStr = Long.toHexString(number); 
        }
        catch(Exception e)
        {
            longStr ="?";  
        }

 		int padding;
        padding = (length - longStr.length());

        // A string longer than length keeps its last digits, and a shorter one is zero-padded, so
        // 10 at length 4 becomes "000a".
        if(padding < 0) // Take last digits of string
        {
            return(longStr.substring(longStr.length()-length));
        }
        else // Pad string with leading zeros if necessary
            return(ZEROS.substring(0, padding) + longStr);
        
    }
}
