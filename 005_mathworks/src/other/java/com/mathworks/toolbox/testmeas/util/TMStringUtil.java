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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Contains a static set of String manipulation routines mimicking those in the
 * MATLAB language, plus others useful to the test and measurement toolbox.
 */
public class TMStringUtil {
	
    /**
     * Indexed by Calendar.MONTH, which runs from 0 to 11.
     */
    private static final String[] MONTHS = new String[] {
    	"Jan",
    	"Feb",
    	"Mar",
    	"Apr",
    	"May",
    	"Jun",
    	"Jul",
    	"Aug",
    	"Sep",
    	"Oct",
    	"Nov",
    	"Dec"    	
    };
	/**
	 * Platform Specific Values
	 */
	public static final String FILESEP = System.getProperty("file.separator");
	/**
	 * Always "\n", whatever the platform's line separator.
	 */
	public static final String LINESEP = new Character('\n').toString();
	
	/*
	 * String based seps
	 */
	public static final char CARRIAGE=java.lang.Character.valueOf('\r').charValue();
	public static final String STR_CARRIAGE=new Character(CARRIAGE).toString();
	public static final char LINEFEED=java.lang.Character.valueOf('\n').charValue();
	public static final String STR_LINEFEED=new Character(LINEFEED).toString();
	/*
	 * Used in isvarname/ismethodname
	 */
	private static String STR_UNDERSCORE="_";
	private static char UNDERSCORE = STR_UNDERSCORE.charAt(0);
	private static Vector MATLABKeywords;
	/**
	 * Created on the first sort with the default locale, so ordering follows that locale.
	 */
	private static Collator collator=null;
	
    /**
     * Even though this class is static, make its constructor private
     * to prevent instantiation.
     */
    private TMStringUtil(){}
    
    /*
     * 
     * MANAGE ERROR HANDLING
     * 
     */    
    
    public static void error(String message) throws TMException {
    	// Always throws, handing the message back in a TMException.
    	throw new TMException(message);
    }
    
	/**
	 * Throws a TMException indicating that an attempt was made to
	 * set a read-only property.
	 * 
	 * @param prop - the name of the read-only property.
	 */
	public static final void throwReadOnlyPropertyError(String prop) throws TMException {        
		error("The property: '" + prop + "' is read-only.");	
	}
	
	/**
	 *  Issues a warning
	 */
	public static final void warning(String warning){
	        // Passes the text to MATLAB's warning function. Any failure there is ignored, so a
	        // warning never interrupts the caller.
	        Object[] aArgs = new Object[1];
	        aArgs[0] = warning;
	        try {
	            Matlab.mtFevalConsoleOutput("warning",aArgs,0);
	        }catch(Exception e){
	        	// Do nothing.
	        }
	}
		
    /**
     * Present error dialog.
     * @param title    dialog title
     * @param message  error message
     */
    public static void error(String title, String message) {
            // The dialog is owned by a newly created frame rather than by an open window.
            MJFrame frame = new MJFrame();
            MJOptionPane.showMessageDialog(frame,
                                cleanupMessage(message), title,
                                JOptionPane.ERROR_MESSAGE);
            frame.dispose();
    }

    public static void error(MJFrame frame, String title, String message) {
            MJOptionPane.showMessageDialog(frame,
                                cleanupMessage(message), title,
                                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Present warning dialog.
     * @param title    dialog title
     * @param message  warning message
     */
    public static void warn(String title, String message) {
            MJFrame frame = new MJFrame();
            MJOptionPane.showMessageDialog(frame, 
                                cleanupMessage(message),
                                title,
                                JOptionPane.WARNING_MESSAGE);
            frame.dispose();
    }

    /**
     * Present confirm dialog.
     * @param title    dialog title
     * @param message  confirm message
     *
     * @return one of the JOptionPane select constants
     */
    public static int confirm(MJFrame frame, String title, String message) {
            return MJOptionPane.showConfirmDialog(frame,
                                cleanupMessage(message), title,
                                JOptionPane.YES_NO_OPTION);
    }

    /**
     * Present confirm dialog.
     * @param title    dialog title
     * @param message  confirm message
     *
     * @return one of the JOptionPane select constants
     */
    public static int confirmWithCancel(MJFrame frame, String title, String message) {
            return MJOptionPane.showConfirmDialog (frame,  cleanupMessage(message), title,
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Present warning dialog.
     * @param frame    the frame initiated this message
     * @param title    dialog title
     * @param message  warning message
     */
    public static void warn(MJFrame frame, String title, String message) {
            MJOptionPane.showMessageDialog(frame,
                                cleanupMessage(message), title,
                                JOptionPane.WARNING_MESSAGE);
    }
    
    public static String cleanupMessage(String message){
    	// Each carriage return becomes a line feed, so "a\r\nb" shows as "a\n\nb".
    	return message.replace(STR_CARRIAGE.charAt(0), STR_LINEFEED.charAt(0));
    }
    
	/**
	 * Match the input parameter to a list of known parameters. 
	 *
	 * @param propname A single String to find matches for.
	 * @param pnames An array of strings.
	 * @return an integer index into the input array pnames specifying which strings matched.
	 * @throws TMException If the requested property was not found.
	 */    
    public static final int findPropertyCompleteName (String propname, String[] pnames) throws TMException{
		// Prefix match ignoring case, where the first matching name wins. Ambiguity is checked
		// only against the entry right after it, and an exact name is accepted even if that entry
		// shares the prefix. With {"BaudRate","ByteOrder"}, "baud" gives 0, "b" throws as not
		// unique and "x" throws as invalid.
		String lowerck = propname.toLowerCase();
		int nnames = pnames.length;
		String lowercurrentname;
		String nextpropname;
		
		for (int i=0; i<nnames; i++){

			lowercurrentname = pnames[i].toLowerCase();
			
			if (lowercurrentname.startsWith(lowerck) == true) {
				
				if (i+1 < nnames){
					nextpropname = pnames[i + 1].toLowerCase();
		
					if (nextpropname.startsWith(lowerck) && (lowercurrentname.equals(lowerck) == false))
						throw new TMException ("Specified property: '" + propname + "' is not unique.");
				}
					
				return i;
			}
		}
		throw new TMException("Invalid property: '" + propname +"' specified."); 
    }    
	
    /**
     * Equivalent to MATLAB function str2double().  Perform string column check.
     * @param str The string to convert into a double
     * @return The string as a double
     */
	public static double str2double(String str){
		return TMStringUtil.str2double(str,false);
	}
	
    /**
     * Equivalent to MATLAB function str2double().
     * @param str The string to convert into a double
     * @param skipCheck true to skip the format check
     * @return The string as a double
     */
	public static double str2double(String str, boolean skipCheck){
		// Without the check, Double.valueOf also accepts forms such as "NaN" or "2.5d". With the
		// check those throw NumberFormatException, because isdouble rejects letters other than e.
		if(skipCheck){
			return Double.valueOf(str).doubleValue();
		}
		if(isdouble(str)){ 
			return Double.valueOf(str).doubleValue(); 
		}else{
			throw new NumberFormatException();
		}
	}
	
    /**
     * Equivalent to MATLAB function str2int().
     * @param str The string to convert into an integer
     * @return The string as an integer
     */
	public static int str2int(String str){
		return TMStringUtil.str2int(str,false);
	}
	
    /**
     * Equivalent to MATLAB function str2int().
     * @param str The string to convert into an integer
     * @param skipCheck true to skip the format check
     * @return The string as an integer
     */
	public static int str2int(String str, boolean skipCheck){
		return TMStringUtil.str2int(str,skipCheck,true);
	}
	
    /**
     * Equivalent to MATLAB function str2int().
     * @param str The string to convert into an integer
     * @param skipCheck true to skip the format check
     * @param allowFloatingForm  set to true to let the format check accept integral values in floating-point or scientific form
     * @return The string as an integer
     */
	public static int str2int(String str, boolean skipCheck, boolean allowFloatingForm){
		// The checked path parses as a double so that "3.0" and "1e3" give 3 and 1000, and a
		// rejected string throws NumberFormatException.
		if(skipCheck){
			return Integer.valueOf(str).intValue();
		}
		if(isinteger(str,false,allowFloatingForm)){ 
			return (int)Double.parseDouble(str);
		}else{
			throw new NumberFormatException();
		}
	}

    /**
     * Equivalent to MATLAB function bool2str().
     * @param value
     * @return "true" or "false"
     */    
    public static String bool2str (boolean value) {
        if (value)
            return "true";
        else
            return "false";
    }
    
    /**
     * Converts "true" (any case) to true, anything else to false.
     * @param bool
     * @return the boolean value of the string
     */    
    public static boolean str2bool (String bool){
    	// The comparison ignores case: "TRUE" and "True" give true, while "yes" or "1" give false.
    	if(bool.toLowerCase().equals("true")){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * Removes \r and \n from the end of a String
     * @param s The String to remove the \r and \n from
     */          
    public static String removeTrailingCRLF(String s){
    	// Strips any run of CR and LF characters, so "a\r\n\n" becomes "a". A string made only of
    	// those becomes "".
    	while (s.endsWith(STR_CARRIAGE) || s.endsWith(STR_LINEFEED))
    		s = s.substring(0, s.length()-1);
    	return s;
    }

    /**
     * Sorts the Strings of two Vectors together alphabetically
     * @param s1 The first Vector of Strings to sort
     * @param s2 The second Vector of Strings to sort
     * @return a new sorted Vector
     */          
    public static Vector sort(Vector s1, Vector s2){
    	// Elements must be Strings. The inputs are left unchanged, and a new Vector holds every
    	// entry of both, duplicates kept.
    	String[] s = new String[s1.size() + s2.size()];
    	String[] s1array = new String[s1.size()];
    	String[] s2array = new String[s2.size()];
    	/*
    	 * Convert the vector to a StringArray
    	 */
    	
    	for (int i=0; i<s1.size();i++){
    		s1array[i] = (String)s1.elementAt(i);
    	}
    	for (int i=0; i<s2.size();i++){
    		s2array[i] = (String)s2.elementAt(i);
    	}    	
    	
    	for (int i=0; i<s1.size();i++){
    		s[i] = s1array[i];
    	}
    	for (int i=s1.size(); i<s.length;i++){
    		s[i] = s2array[i-s1.size()];
    	}
    	
    	s = TMStringUtil.sort(s);
		return stringArray2Vector(s);
    }    
	
    /**
     * Sorts an array of Strings alphabetically.
     * Technically, this array is sorted in-place.  You may use the return
     * value or you may choose not to.
     *
     * @param s The array of Strings to sort
     * @return the array of Strings sorted alphabetically
     */
	public static String[] sort(String[] s){
		// Exchange sort, quadratic in length and not stable. The caller's array is reordered.
		if(collator==null){
			collator = Collator.getInstance();
		}
		String tmp="";
		// actually perform sort with collator object that can be operated on a locale basis
		for (int i=0; i<s.length;i++){
			for (int j=i+1; j<s.length;j++){
			    // Uses collator order, not String.compareTo, so case and accents sort by locale
			    // rules.
			    if(collator.compare(s[i], s[j])>0){
				    tmp=s[i];
				    s[i]=s[j];
				    s[j]=tmp;
			    }
			}
		}
		tmp=null;
		return s;
	}
        
	/**
	 * Replaces all occurrences of a String in another String
	 * 
	 * @param orgStr The original String to check for occurrencies of the find target
	 * @param find The find target String
	 * @param replace The String which replaces the find target
     * @return the original String with all occurrences of the find target String replaced by the string chosen for replacement
	 */
    public static String strrep(String orgStr, String find, String replace) {
    	/*
    	 * Check for null string
    	 */
    	
    	if (orgStr==null){
    		// A null input gives null back. find and replace are dereferenced, so they must be
    		// non-null.
    		return orgStr;
    	}
        int index = orgStr.indexOf(find);
        int fstrlength = find.length();
        int rstrlength = replace.length();

        while (index != -1) {
        	orgStr = orgStr.substring(0,index) + replace + orgStr.substring(index + fstrlength,orgStr.length());
            // The search resumes after the inserted text, so a replacement containing find is not
            // rescanned: strrep("aa", "a", "ba") gives "baba".
            index = orgStr.indexOf(find,index + rstrlength);
        }
        return orgStr;
    }
    
	/**
	 * Converts a String array to a Vector
	 * 
	 * @param v The String array
     * @return Vector consisting of the Strings contained in v
	 */    
    public static Vector stringArray2Vector(String[] v){
    	
    	// A null input gives null back rather than an empty Vector.
    	if (v==null){
    		return null;
    	}
    	
    	Vector a = new Vector();
    	for (int i=0;i<v.length;i++){
    		a.addElement(v[i]);
    	}
    	
    	return a;
    }
    
	/**
	 * Converts a Vector of Strings to a String array
	 * 
	 * @param v The Vector of Strings
     * @return String Array consisting of the Strings contained in the Vector v
	 */    
    public static String[] vector2StringArray(Vector v){
    	
    	if (v==null){
    		return null;
    	}
    	
    	// Elements must be Strings, or the cast below throws ClassCastException.
    	String[] a = new String[v.size()];
    	
    	for (int i=0;i<v.size();i++){
    		a[i] = (String)v.elementAt(i);
    	}
    	
    	return a;
    }
    
	/**
	 * Determines if a String is composed only of Java whitespace, as specified by
	 * Character.isWhitespace
	 * 
	 * @param str The String to check
	 * @return true if the given String is empty or consists only of whitespace
     * @see java.lang.Character#isWhitespace(char)
	 */
    public static boolean isOnlyWhiteSpace(String str) {
        // An empty string returns true.
        for (int i=0; i<str.length(); i++) {
            if (Character.isWhitespace(str.charAt(i)) == false)
                return false;
        }
        return true;
    }

    /**
     * Equivalent of the MATLAB function of the same name.
     * 
     * Isvarname determines if a String is a valid variable name
     * 
     * A valid variable name in MATLAB:
     * 
     *  - can contain only letters, digits, and underscores.
     *  - cannot exceed the maximum MATLAB name length
     *  - must begin with a letter
     *  - not be a keyword (such as the reserved words END or FOR)
     *   
     * @param str The String to check whether or not it is a valid variable name
     * @return true if the given object represents a valid variable name
     */
    public static boolean isvarname(String str){
    	
   		// The keyword list is built on first use and shared with ismethodname.
   		if (MATLABKeywords==null){
    		defineMATLABKeywords();
   		}
   	   		
    	if (str==null){
    		return false;
    	}

    	if (str.length()==0){
    		return false;
    	}
    	
    	// The length limit comes from the running MATLAB session.
    	if (str.length()> Matlab.getNameLengthMax()){
    		return false;
    	}
    	
    	// The keyword test is case-sensitive, so "End" or "FOR" pass it.
    	if (MATLABKeywords.contains(str) == true){
    		return false;
    	}
    	    	
    	char st_first = str.charAt(0);
    	
    	// Character.isLetter and isLetterOrDigit accept any Unicode letter or digit, not only
    	// ASCII.
    	if (Character.isLetter(st_first) == false){
    		return false;
    	}
    	
		// Check allowable characters in every position of the string
		for (int s=0; s<str.length();s++){
			char st_char = str.charAt(s);
			if (Character.isLetterOrDigit(st_char)== false && UNDERSCORE!=st_char ){
				return false;
			}
		}
		return true;
    }
    
    /**
     * Checks to see if a String can be a valid class method name in MATLAB. This
     * method is similar to TMStringUtil.isvarname().  The only difference
     * between the two method is that the isvarname(str) call will return false
     * if "str" is longer than the maximum MATLAB name length.
     */
    public static boolean ismethodname(String str){
    	
   		// Same rules as isvarname, but with no length limit.
   		if (MATLABKeywords==null){
    		defineMATLABKeywords();
   		}
   	   		
    	if (str==null){
    		return false;
    	}

    	if (str.length()==0){
    		return false;
    	}
    	
    	if (MATLABKeywords.contains(str) == true){
    		return false;
    	}
    	    	
    	char st_first = str.charAt(0);
    	
    	if (Character.isLetter(st_first) == false){
    		return false;
    	}
    	
		// Check allowable characters in every position of the string
		for (int s=0; s<str.length();s++){
			char st_char = str.charAt(s);
			if (Character.isLetterOrDigit(st_char)== false && UNDERSCORE!=st_char ){
				return false;
			}
		}
		return true;
    }

    
    /**
     * Checks to see if a String can be a valid class property name in MATLAB. This
     * method is similar to TMStringUtil.isvarname().  The only difference
     * between the two method is that the isvarname(str) call will return false
     * if "str" is longer than the maximum MATLAB name length.
     */
    public static boolean ispropertyname(String str){
    	
   		// Property names follow the method-name rules, so they have no length limit either.
   		return TMStringUtil.ismethodname(str);
    }    
    
    /**
     * Defines a list of the valid MATLAB keywords
     */
    private static void defineMATLABKeywords(){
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

    public static boolean isnumeric(String str) {
        return isnumeric(str, false);
    }
    
    public static boolean isnumeric(String str, boolean skipFormatting) {
    	return isdouble(str, skipFormatting);
    }
    /**
     *  
     * @param str String to check for double formatting
     * @return true if the input string contains double formatting using scientific or non-scientific notation, ie 1e-1, 1e1, 99.
     */
    public static boolean isdouble(String str){
    	return isdouble(str,false);
    }
    
    public static boolean isdouble(String str, boolean skipFormatting){
    	try{
    		// parseDouble validates first. It also accepts surrounding whitespace, so " 1.5 "
    		// passes, plus "NaN", "Infinity" and a d or f suffix; the letter scan below rejects
    		// those unless skipFormatting is set.
    		Double.parseDouble(str);
    		if(skipFormatting){
    			return true;
    		}else{
    			// Lower-cased so that "1E-3" passes like "1e-3". Any other letter, as in "2.5f",
    			// returns false.
    			str = str.toLowerCase();
    			for (int i=0; i<str.length();i++){
    	    	    if (Character.isLetter(str.charAt(i)) && (str.charAt(i)!= 'e'))
    	    	    	return false;
    	    	}
    			return true;
    		}
    	}catch(NumberFormatException ex){
    		return false;
    	}
    }
    
    public static boolean isinteger(String str){
    	return isinteger(str,false,true);
    }

    public static boolean isinteger(String str, boolean skipFormatting){
    	return isinteger(str,skipFormatting,true);
    }
    
	 /**
	  *  
	  * @param str String to check for integer formatting
	  * @param skipFormatting set to true if you dont want to check for non-integer chars (a-zA-Z)
	  * @param allowFloatingForm set to true to also accept integral values in floating-point or scientific form
	  * @return true if the input string contains integer formatting 
	  */
	 public static boolean isinteger(String str, boolean skipFormatting, boolean allowFloatingForm){
	    	try{
	    		// parseInt accepts only an optional sign and digits, so whitespace or a decimal
	    		// point falls through to the catch.
	    		Integer.parseInt(str);
	    		if (skipFormatting){
	    			return true;
	    		}else{
	    			str = str.toLowerCase();
	    			for (int i=0; i<str.length();i++){
	    	    	    if (Character.isLetter(str.charAt(i)))
	    	    	    	return false;
	    	    	}
	    			return true;
	    		}
	    	}catch(NumberFormatException ex){
	    		// With allowFloatingForm set, integral values written as doubles pass: "3.0" and
	    		// "1e3" are accepted, while "2.5" and "3e9" (beyond int range) are not. NaN fails
	    		// the floor test.
	    		if(!allowFloatingForm){ return false; }
	    		try{// Try interpreting the string as double.
	    			double tempD=Double.parseDouble(str);
	    			if(tempD>Integer.MAX_VALUE || tempD<Integer.MIN_VALUE) return false;
	    			if(tempD !=Math.floor(tempD)){
	    				return false;
	    			}else{
	    				return true;
	    			}
	    		}catch(NumberFormatException exd){
	    			return false;
	    		}
	    	}
	}
	
    public static String getDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        String day = padWithZero(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = padWithZero(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = padWithZero(calendar.get(Calendar.MINUTE));
        String second = padWithZero(calendar.get(Calendar.SECOND));
        StringBuffer dateString = new StringBuffer();
        // Produces day-Mon-year hour:minute:second on a 24-hour clock, with day and time fields
        // two digits wide.
        dateString.append(day).append("-").append(MONTHS[month]).append("-").append(year).append(" ").append(hour).append(":").append(minute).append(":").append(second);
        return dateString.toString();
    }
    
    private static final String padWithZero(int number) {
        // Pads 0 to 9 with one zero, so 7 gives "07".
        if (number < 10)
            return new StringBuffer().append("0").append(number).toString();
        else
            return new Integer(number).toString();
    }
    
    /**
     * Loads a file and substitutes any tokens in the file with
     * the corresponding string contained in the HashMap, map, that uses 
     * each of the tokens in the file as a key.  For example, if the file is
     * "test.txt" and contains the following text:
     * 
     * "This great a test, as it is cool!  Hence, Hot.."
     * 
     * and the map contains keys for "test", "cool" and "hot" and has values
     * "zzz", "zzz" and "zzz" respectively, the these tokens in the file will
     * be replaced by this map. Keys are used as regular expressions.
     *  
     * @param tokenizedPath The path of the tokenized file
     * @param map The token:replacestring map
     * @return A String representation of the file where all tokens in the file
     * have been replaces by their corresponding replacement string in the 
     * map hash map
     */
    
    public static String processTokenizedString(String tokenizedPath, HashMap map) throws FileNotFoundException, IOException {
    	
    	File f = new File(tokenizedPath);
    	
    	// The buffer is sized from the file length in bytes; only the chars read are kept.
    	char[] data = new char[(int)f.length()];
    	
    	BufferedReader br = new BufferedReader(new FileReader(f));
    	
    	int n = 0;
    	int r;
    	while (n < data.length && (r = br.read(data, n, data.length - n)) > 0) {
    		n += r;
    	}
    	br.close();
    	
    	String sData = new String(data, 0, n);
    	Set keySet  = map.keySet();
    	
    	// loop over all keys and get the token names
    	Iterator iter = keySet.iterator();
    	
    	while (iter.hasNext()){
    		String currentToken;
    		currentToken = (String)iter.next();
    		String currentValue = (String)map.get(currentToken);
    		// Keys are regular expressions and values are replacement strings, so "$" and "\" in a
    		// value have special meaning. Keys apply in HashMap order, so text inserted for one
    		// key can be matched by a later one.
    		sData = sData.replaceAll(currentToken, currentValue);
    	}

    	return sData;
    	
    }
    
}
