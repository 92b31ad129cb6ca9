package com.mathworks.toolbox.testmeas.util;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJOptionPane;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * The TMStringUtil class contains some utility functions.
 */
public class TMStringUtil {
	
	//Date string :
	private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	
	// File separator control 
	public static final String FILESEP = System.getProperty("file.separator");
	
	// Newline control
	public static final String LINESEP;
	static {
		// Character code 10 is the line feed, so LINESEP is always "\n" whatever the platform
		// separator is.
		char ch = 10;
		LINESEP = new Character(ch).toString();  
	}
    
    /**
     * Character code 13 is the carriage return. cleanupMessage and removeTrailingCRLF test against
     * it.
     */
    public static final char CARRIAGE = 13;
    public static final String STR_CARRIAGE = new Character(CARRIAGE).toString(); 

    public static final char LINEFEED = 10;
    public static final String STR_LINEFEED = new Character(LINEFEED).toString(); 
	
	// Underscore
	private static String STR_UNDERSCORE = "_" ;
	/**
	 * Kept as a char for the per-character comparisons in isvarname and ismethodname.
	 */
	private static char UNDERSCORE = STR_UNDERSCORE.charAt(0);
	
	// MATLAB keywords  
	private static Vector MATLABKeywords; 
	
	//Our collation object:
	private static Collator collator = null;

	/**
	 * Only static helpers live here, so the class is never instantiated.
	 */
	private TMStringUtil() {;}
	
	/**
	 * Throw an error with a stack trace.  This method keeps the function
	 * locations correct in the MATLAB version of test-measurement
	 * @param message The String message to display
	 */
	public static void error(String message) throws TMException {
		// This method always throws. Callers that must return a value still need a dummy return
		// after it, as findPropertyCompleteName has.
		throw new TMException(message);
	}
	
	/** Helper error function so it is easier to throw a 'read-only' error */
	public static final void throwReadOnlyPropertyError(String strProperty)  throws TMException {
		// For a property named Port, the message is: The property: 'Port' is read-only.
		error("The property: '"+strProperty+"' is read-only.");			
	}	
	
	/** Helper function to throw warnings */
	public static final void warning(String message) {
		Object arguments[] = new Object [1];
		arguments[0] = message;
		try {
			// Any failure of the MATLAB warning call is swallowed, so issuing a warning never
			// interrupts the caller.
			Matlab.mtFevalConsoleOutput("warning", arguments, 0);
		} catch (Exception e) {}
	}
	
	/**
	 * Display an error message in a modal dialog
	 * @param title String title of the dialog
	 * @param message String message of the dialog
	 */
	public static void error(String title, String message) {
		// A fresh frame is created as the dialog parent because none is supplied.
		MJFrame frame = new MJFrame();
		MJOptionPane.showMessageDialog(frame, cleanupMessage(message), title, MJOptionPane.ERROR_MESSAGE);
		frame.dispose();
	}
	
	/**
	 * Display an error message in a modal dialog
	 * @param parent MJFrame clients parent frame
	 * @param title String title of the dialog
	 * @param message String message of the dialog
	 */
	public static void error(MJFrame parent,String title, String message) {
		MJOptionPane.showMessageDialog(parent, cleanupMessage(message), title, MJOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Display a warning message in a modal dialog
	 * @param title String title of the dialog
	 * @param message String message of the dialog
	 */
	public static void warn(String title, String message) {
		MJFrame frame = new MJFrame();
		MJOptionPane.showMessageDialog(frame, cleanupMessage(message), title, MJOptionPane.WARNING_MESSAGE);
		frame.dispose();
	}
	
	/**
	 * Display a Yes/No confirmation dialog box
	 * @param parent MJFrame clients parent frame
	 * @param title String  dialog title 
	 * @param message String message to display
	 * @return the option selected by the user
	 *                     
	 */
	public  static int confirm(MJFrame parent,String title, String message) {
		// Returns the option value chosen in the MJOptionPane dialog.
		return (MJOptionPane.showConfirmDialog(parent, cleanupMessage(message),
						title, MJOptionPane.YES_NO_OPTION));
	}
	
	/**
	 * Display a Yes/No/Cancel confirmation dialog box
	 * @param parent MJFrame clients parent frame
	 * @param title String  dialog title 
	 * @param message String message to display
	 * @return the option selected by the user
	 *                     
	 */
	public  static int confirmWithCancel(MJFrame parent, String title, String message) {
		return (MJOptionPane.showConfirmDialog(parent, cleanupMessage(message),
						title, MJOptionPane.YES_NO_CANCEL_OPTION,MJOptionPane.WARNING_MESSAGE));
	}
	
	/**
	 * Display a warning message in a modal dialog
	 * @param parent MJFrame clients parent frame
	 * @param title String title of the dialog
	 * @param message String message of the dialog
	 */
	public static void warn(MJFrame parent,String title, String message) {
		MJOptionPane.showMessageDialog(parent, cleanupMessage(message), title, MJOptionPane.WARNING_MESSAGE);
	}
	
	/**
	 * Make sure that a String representing a Message from MATLAB
	 * has its carriage returns turned into "\n" line feeds
	 * for a JAVA String
	 */
	public static String cleanupMessage(String message) {
		// Each CR is replaced one for one, so a CRLF pair becomes two line feeds and the length is
		// unchanged.
		char message2[] = message.toCharArray();
		for (int i = 0; i < message2.length; i++) {
			if (message2[i] == TMStringUtil.CARRIAGE) {
				message2[i] = TMStringUtil.LINEFEED;
			}
		}
		return new String(message2);
	}
	
	
	/**
	 * Function returns index to element in strNames that contains a complete
	 * match for the String strProperty
	 */
	public final static int findPropertyCompleteName(String strProperty,String strNames[]) throws TMException {
		
		// Matching is case-insensitive and by prefix. Only the next entry is checked for
		// ambiguity, so strNames must be ordered with names sharing a prefix next to each other.
		// With {"BaudRate","ByteOrder"}, "b" is not unique and "baud" gives 0. With
		// {"Name","NameLength"}, "name" is an exact match and gives 0.
		String strAllLowerProperty = strProperty.toLowerCase();
		//See if this is a complete match against one of the elements in strNames[]
		int nProperties = strNames.length;
		for (int i=0;i<nProperties;i++) {
			String strTestProperty = strNames[i].toLowerCase();
			if (strTestProperty.startsWith(strAllLowerProperty)) {
				//Before this is accepted the next property must not
				//also start with strProperty
				if (i+1 < nProperties) {
					//If the next property name also starts with
					//strProperty then it's not unique, unless
					//strProperty is an exact match
					String strNextPropertyName = strNames[i+1].toLowerCase();
					if (strNextPropertyName.startsWith(strAllLowerProperty)) {
						if (!strTestProperty.equals(strAllLowerProperty)) {
							TMStringUtil.error("Specified property: '"+strProperty+"' is not unique.");
						}
					}
				}
				return i;										
			}	
		}
		// This is reached only when no name starts with strProperty. error always throws, so -1 is
		// never returned.
		TMStringUtil.error("Invalid property: '"+strProperty+"' specified.");
		return -1;
	}

	/**
	 * Convert string to double checking that it really is a double
	 * @param str String to convert
	 * @return double
	 */
	 public static double str2double(String str) {
	   return(str2double(str,false));
	}

	/**
	 * Convert string to double without checking that it really is a double
	 * @param str String to convert
	 * @param unchecked boolean if you do not want the string to be 
	 *             checked for numerical data
	 * @return double
	 */
	 public static double str2double(String str,boolean unchecked){
		if (unchecked) {
			// Unchecked mode accepts anything Double.valueOf parses, including "NaN", "Infinity"
			// and "1.5d".
			return(Double.valueOf( str).doubleValue());
		} else {
			if(isdouble(str)){
				return (Double.valueOf(str).doubleValue());
			} else {
				// Thrown without a message.
				throw new NumberFormatException();
			}
		}
	  }
		
	/**
	 * Convert string to integer checking that it really is an integer
	 * @param str String to convert
	 * @return int
	 */    
   public static int str2int(String str){
	   return(str2int(str,false));
	}
	
	/**
	 * Convert string to integer without checking that it really is an integer
	 * @param str String to convert
	 * @param unchecked boolean if you do not want the string to be 
	 *             checked for numerical data
	 * @return int
	 */   
	 public static int str2int(String str,boolean unchecked){
		 return str2int(str,unchecked,true);
	}
	/**
	 * Convert string to integer without checking that it really is an integer
	 * @param str String to convert
	 * @param allowFloat 
	 *             if true then whole numbers that are passed in as a double will be 
	 *             converted, if false it will throw an exception
	 * @param unchecked boolean if you do not want the string to be 
	 *             checked for numerical data
	 * @return int
	 */   
	public static int str2int(String str,boolean unchecked,boolean allowFloat)    {
		if (unchecked) {
			// Unchecked mode uses Integer.valueOf, so "3.0" throws here although the checked path
			// accepts it.
			return(Integer.valueOf(str).intValue());
		} else {
			if(isinteger(str, false, allowFloat)){
				// Parsed as a double so that whole values accepted by isinteger, such as "3.0" or
				// "1e3", become 3 and 1000.
				return (int) Double.parseDouble(str);
			} else {
				throw new NumberFormatException();
			}
		}
	}
				 
				 
	 /**
	 * Convert boolean value to a string
	 * @param value boolean to convert
	 * @return "true" for boolean true and "false" for boolean false
	 */   
	public static String bool2str(boolean value){
		if (value) {
			return("true");
		} else {
			return("false");
		}
	}			 			

   /**
	* Convert the string passed in to a boolean value
	* @param value String to convert
	* @return boolean true if string is "true", false otherwise
	*/     
   public static boolean str2bool(String value) {
   	 // The comparison is case-insensitive. Anything other than "true", such as "yes" or "1", gives
   	 // false.
   	 if (value.toLowerCase().equals("true")) {
   	 	return(true);
   	 } else {
   	 	return(false);
   	 }
   }
   
	/**
	 * Remove trailing CRLF from string
	 * @param strText String to modify
	 * @return String with removed CRLF
	 */   
	public static String removeTrailingCRLF(String strText) {
 		// Strips any trailing run of CR and LF characters, so "ok\r\n\r\n" becomes "ok". Line
 		// breaks inside the text stay.
 		while (strText.endsWith(STR_CARRIAGE)||strText.endsWith(STR_LINEFEED)) {
  			strText = strText.substring(0, strText.length() - 1);
  		}
  		return strText;
       }
	/**
	 * Function returns a concatenation of the two vector of strings passed in
	 * and sorted
	 */
	public static Vector sort(Vector arg1, Vector arg2) {
		// arg1's strings fill the front and arg2's the rest. Both vectors must hold only Strings,
		// or the cast fails.
		String[] arg = new String[arg1.size() + arg2.size()];
		for (int i = 0; i < arg1.size(); i++) {
			arg[i] = (String) arg1.elementAt(i);
		}
		for (int i = arg1.size(); i < arg.length; i++) {
			arg[i] = (String) arg2.elementAt(i-arg1.size());
		}
		return TMStringUtil.stringArray2Vector(sort(arg));
	}

   /**
    * Sort a String array in place for locale-sensitive
    * dictionary ordering.
    */
    static public String [] sort( String [] arg) {
    	String temp = "";
    	
    	// The collator is created for the default locale on first use and then reused by every
    	// call.
    	if(null == collator)
    		collator = Collator.getInstance();
    	
    	// Bubble sort the array so it sorted in the expected manner
    	for( int i = 0; i < arg.length; i++)
    		for ( int j = i+1; j < arg.length; j++)
    			if (collator.compare(arg[i],arg[j]) > 0){
    				// Swapping every out-of-order pair leaves position i holding the smallest
    				// remaining entry by collator order. arg itself is sorted and also returned.
    				temp = arg[i];
    				arg[i] = arg[j];
    				arg[j] = temp;
    			}
    	
    	// Clean up
    	temp = null;
    	return(arg);
    }
	
	/**
	 * Function replaces all occurrences of strLookFor with strReplaceWith
	 * in strString
	 */
	public static String strrep(String strString,String strLookFor,String strReplaceWith) {
		// A null input is returned as is.
		if (strString == null) {
			return strString;
		}
		//Look for first instance
		int nIndex = strString.indexOf(strLookFor);
		int nLookForLen = strLookFor.length();
		int nReplaceWithLen = strReplaceWith.length();
		// Each search resumes after the inserted text, so a replacement that contains strLookFor
		// is not expanded again: strrep("a","a","aa") gives "aa".
		while (nIndex != -1) {
			//replace
			strString = strString.substring(0,nIndex) + strReplaceWith + strString.substring(nIndex+nLookForLen,strString.length());
			//Search again
			nIndex = strString.indexOf(strLookFor,nIndex+nReplaceWithLen);
		}
		return strString;
	}
	
	
	public static Vector stringArray2Vector(String[] arg) {
		// Null in gives null out, the same as in vector2StringArray.
		if (arg == null) {
			return null;
		} else {
			Vector vec = new Vector();
			for (int i = 0; i < arg.length; i++) {
				vec.addElement(arg[i]);
			}
			return vec;
		}	
	}
	public static String[] vector2StringArray(Vector vec) {
		String[] strs;
		if (vec == null) {
			return null;
		} else {
			strs = new String[vec.size()];
		}	
		for (int i = 0; i < vec.size(); i++) {
			strs[i] = (String) vec.elementAt(i);
		}
		return strs;
	}

	/**
	 * An empty string counts as only white space.
	 */
	public static boolean isOnlyWhiteSpace(String arg) {
		// check to see if there is only white space in a string
		for(int i = 0; i < arg.length(); i++) {
			if (!Character.isWhitespace(arg.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Tests a String for a valid MATLAB variable name
	 * MATLAB identifiers must start with Letters,
	 * they can then  contain alphanumeric characters and underscore
	 * e.g Identifiers matching the following pattern [a-zA-Z]\w* are considered
	 * to be identifiers 
	 * @param arg String to test for validity
	 * @return boolean true if the name is valid
	 */
	public static boolean isvarname(String arg) {
		// check to make sure this name is not keyword
		if (MATLABKeywords == null) {
			// The keyword list is built on first use and then shared by isvarname and
			// ismethodname.
			defineMATLABKeywords();
		}	
		if (arg == null) {
			return false;
		}	
		// check the length to make sure we do not exceed the MATLAB limit
		if (arg.length() == 0) {
			return false;
		} 	
		// Names longer than the maximum MATLAB reports are rejected. ismethodname skips this
		// limit.
		if (arg.length() > Matlab.getNameLengthMax()) {
			return false;
		} 	
		// The keyword check is case-sensitive, so "End" passes while "end" does not.
		if (MATLABKeywords.contains(arg)) {
			return false;
		}
		if (!Character.isLetter(arg.charAt(0))) {
			return false;
		}	
		for(int i = 0; i < arg.length(); i++) {
			// Character.isLetter and isLetterOrDigit accept Unicode letters and digits, not only
			// ASCII. Underscore is the only other character allowed.
			if (!Character.isLetterOrDigit(arg.charAt(i)) && UNDERSCORE != arg.charAt(i)) {
				return false;
			}
		} 	
		return true;	
	}
	/**
	 * Tests a String for a valid property name of a
	 * test-measurement 
	 * Property names must start with Letters
	 * they can then  contain alphanumeric characters and underscore
	 * @param arg String to test for validity
	 * @return boolean true if the name is valid
	 */
	public static boolean ispropertyname(String arg) {
	  // Property names follow the method name rules, with no length limit.
	  return ismethodname(arg);
	}
	/**
	 * Tests a String for a valid method name within a
	 * test-measurement 
	 * Method names must start with Letters
	 * they can then  contain alphanumeric characters and underscore
	 * @param arg String to test for validity
	 * @return boolean true if the name is valid
	 */
	public static boolean ismethodname(String arg) {
		// check to make sure this name is not keyword
		if (MATLABKeywords == null) {
			defineMATLABKeywords();
		}	
		if (arg == null) {
			return false;
		}	
		// an empty name is not valid
		if (arg.length() == 0) {
			return false;
		} 	
		// This is an exact, case-sensitive match against the keyword list.
		if (MATLABKeywords.contains(arg)) {
			return false;
		}
		if (!Character.isLetter(arg.charAt(0))) {
			return false;
		}	
		for(int i = 0; i < arg.length(); i++) {
			if (!Character.isLetterOrDigit(arg.charAt(i)) && UNDERSCORE != arg.charAt(i)) {
				return false;
			}
		} 	
		return true;	 	
	}
    private static void defineMATLABKeywords(){
    	// Held in a Vector and searched with contains, so each lookup is a linear scan.
    	MATLABKeywords = new Vector();
		MATLABKeywords.addElement("break");
		MATLABKeywords.addElement("case");
		MATLABKeywords.addElement("catch");
		MATLABKeywords.addElement("continue");
		MATLABKeywords.addElement("else");
		MATLABKeywords.addElement("elseif");
		MATLABKeywords.addElement("end");
		MATLABKeywords.addElement("for");
		MATLABKeywords.addElement("function");
		MATLABKeywords.addElement("global");
		MATLABKeywords.addElement("if");
		MATLABKeywords.addElement("otherwise");
		MATLABKeywords.addElement("persistent");
		MATLABKeywords.addElement("return");
		MATLABKeywords.addElement("switch");
		MATLABKeywords.addElement("try");
		MATLABKeywords.addElement("while");		
    }
	
	/**
	 * Tests a String for a valid numerical value
	 * MATLAB numbers are handled as Doubles
	 * @param arg String to test for validity
	 * @return boolean true if the value is valid
	 */
	public static boolean isnumeric(String arg) {
	  return (isnumeric(arg,false));
	}
	/**
	 * Tests a String for a valid numerical value
	 * MATLAB numbers are handled as Doubles
	 * @param arg String to test for validity
	 * @return boolean true if the value is valid
	 */
	public static boolean isnumeric(String arg,boolean _unchecked) {
	  return (isdouble(arg,_unchecked));
	}
	
	/**
	 * Tests a String for a valid double value
	 * MATLAB doubles can be positive or negative and 
	 * be formated in exponential notation 
	 * @param arg String to test for validity
	 * @return boolean true if the value is valid
	 */
	public static boolean isdouble(String arg) {
	  return (isdouble(arg,false));
	}
	/**
	 * Tests a String for a valid double value
	 * MATLAB doubles can be positive or negative and 
	 * be formated in exponential notation 
	 * @param arg String to test for validity
	 * @return boolean true if the value is valid
	 */
	public static boolean isdouble(String arg,boolean _unchecked) {
		
		try {
			Double.parseDouble(arg);
			
			// Unchecked mode accepts anything parseDouble takes, such as "NaN" or "1.5d".
			if(_unchecked)
				return(true);
			
			String argLC = arg.toLowerCase();
			String infinity = "Infinity"; 
			
			// Only the exact spellings "Infinity" and "-Infinity" may contain letters other than
			// e. "NaN", "1.5d" and "0x1p3" are rejected.
			if (!(argLC.equalsIgnoreCase(infinity)) && !(argLC.equalsIgnoreCase("-" + infinity))) {
				for(int i = 0; i < argLC.length(); i++) {
					// The letter e is allowed for exponents, as in "1.5e3". An uppercase E was
					// lowered first, so it passes too.
					if ((Character.isLetter(argLC.charAt(i)) && argLC.charAt(i)!='e')) {
						return false;
					}
				}
			}
		} catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tests a String for a valid integer value
	 * MATLAB integers can be positive or negative 
	 * @param arg String to test for validity
	 * @return boolean true if the value is valid
	 */
	
	public static boolean isinteger(String arg) {
		return isinteger(arg,false,true);
	}
	
	public static boolean isinteger(String arg,boolean unchecked) {
		return isinteger(arg,unchecked,true);
	}
	
	
	public static boolean isinteger(String arg,boolean unchecked,boolean allowFloat) {
		
		try {
			
			// Plain int strings such as "-42" succeed here. Anything else, including "3.0" or
			// values beyond the int range, goes to the catch. The unchecked flag does not skip
			// that fallback.
			Integer.parseInt(arg);
			if (unchecked) {
				return true;
			}
			
			arg = arg.toLowerCase();
			
			for(int i = 0; i < arg.length(); i++) {
				if (Character.isLetter(arg.charAt(i))) {
					return false;
				}
			}
		} catch (NumberFormatException e) {
			// With allowFloat false, only what parseInt accepts passes.
			if (!allowFloat) {
				return false;
			}
			// Accept whole floating point values (1.0) within the int range
			try{
				double test = Double.parseDouble(arg);
				// Whole doubles within the int range pass: "3.0" and "1e3" do, while "2.5" and
				// "3e9" do not.
				if(test > 2147483647 || test < -2147483648){
					return false;
				}
				// NaN also fails here, because NaN never equals itself.
				if(test != Math.floor(test)){
					return false;
				}
				return true;
			}catch (NumberFormatException e1) {
				return false;
			}	
		}
		return true;
	}
	
    public static String getDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, matching the indexes of MONTHS.
        int month = cal.get(Calendar.MONTH);
        //Jan - 00 and Dec -11
        String day = padWithZero(cal.get(Calendar.DATE));
        String hour = padWithZero(cal.get(Calendar.HOUR_OF_DAY));
        String minute = padWithZero(cal.get(Calendar.MINUTE));
        String second = padWithZero(cal.get(Calendar.SECOND));
       
        // Uses local time: a two-digit day, the month abbreviation, the full year, then 24-hour
        // time with two-digit hour, minute and second.
        String tstmp = day +"-"+ MONTHS[month] + "-" + year + " " + hour + ":" + minute + ":" + second ;
        return tstmp;
    }
    
	private static final String padWithZero(int arg) {
	    // Pads single digits only, so 7 gives "07" and 12 gives "12".
	    if (arg < 10) {
	            return "0" + arg;
	        }
	    else {
	        return ( new Integer(arg).toString());
	    }
	}	
	
	/**
	 * Read a file into a char array.
	 *
	 * @param strName
	 *            String filename to read
	 * @return char array of file contents
	 * @exception FileNotFoundException
	 *                if the file does not exist
	 */
	public static char[] readFile(String strName) throws FileNotFoundException,IOException {
		File file = new File(strName);
		// The buffer is sized from the file length in bytes, and the file is read with the
		// platform default charset; only the chars read are returned.
		char[] chBuffer = new char[(int) file.length()];
		BufferedReader infile =
			new BufferedReader(new FileReader(file));
		int nRead = 0, n;
		while (nRead < chBuffer.length && (n = infile.read(chBuffer, nRead, chBuffer.length - nRead)) > 0) {
			nRead += n;
		}
		infile.close();
		return Arrays.copyOf(chBuffer, nRead);
	}
	/**
	 * Process a simple file template.
	 *
	 * @param strFileName filename of file to read
	 * @param tokenMap HashMap with String keys (regular expressions) for all tokens
	 * to look for, mapped to their String replacements.
	 * @return String of file contents with all tokens replaced.
	 * @exception FileNotFoundException
	 *                if the file does not exist
	 *
	 */
	public static String processTokenizedString(String strFileName,HashMap tokenMap)
		throws FileNotFoundException,IOException {            
			
		String strFile = new String(readFile(strFileName));		
            
		// Keys are regular expressions and values are replacement strings for String.replaceAll,
		// so $ and \ in a value have special meaning. HashMap iteration has no fixed order, so one
		// key's output may or may not be seen by a later key.
		Iterator iter = tokenMap.keySet().iterator();
		
		String key,value;
		
		// Replace all the tokens
		while(iter.hasNext()) {
			key = (String)iter.next();
			value = (String)tokenMap.get(key);
			strFile = strFile.replaceAll(key,value);
		}
		
		return(strFile);
	}

    /**
     * Puts a space before each upper case letter that follows a lower case letter or a digit,
     * so a property name reads as words: "BytesAvailable" gives "Bytes Available".
     */
    public static String splitOnUpperCase(String name) {
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c) && Character.isLetterOrDigit(name.charAt(i - 1))
                    && !Character.isUpperCase(name.charAt(i - 1))) {
                sb.append(' ');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
