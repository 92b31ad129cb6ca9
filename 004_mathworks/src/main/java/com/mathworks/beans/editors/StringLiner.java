package com.mathworks.beans.editors;

import java.util.Enumeration;

/**
 * <p>Allows you to iterate over the lines of a string, in the
 * same way StringTokenizer iterates over strings separated by a
 * delimiter.
 * 
 */

class StringLiner implements Enumeration {
   
    /**
     * Delimits lines in the string. 
     */
    private static final String DELIM = System.getProperty("line.separator");
    
	private String fString;
    
    private int fCurrent;

    StringLiner(String s) { 
        // s must not be null; hasMoreLines calls length() on it. An empty string yields no lines.
        fString = s;
        fCurrent = 0;
    }

    public boolean hasMoreElements() {
        return hasMoreLines();
    }

    boolean hasMoreLines() {
        // Once the end is reached no more lines are given, so a trailing separator does not
        // produce an empty last line.
        return fCurrent < fString.length();
    }

    public Object nextElement() {
        return nextLine();
    }

    public String nextLine() {
        String nextLine = null;
        int lineEnd = fString.indexOf(DELIM, fCurrent);

        if (lineEnd == -1) {
            nextLine = fString.substring(fCurrent);
            fCurrent = fString.length();
        }

        else if (fCurrent == lineEnd) {
            // Two separators in a row give an empty line; "a\n\nb" yields "a", "", "b" when the
            // separator is "\n".
            nextLine = "";
            fCurrent = fCurrent + DELIM.length();

        } else {
            nextLine = fString.substring(fCurrent, lineEnd);
            fCurrent = lineEnd + DELIM.length();
        }

        return nextLine;
    }

} // end StringLiner
