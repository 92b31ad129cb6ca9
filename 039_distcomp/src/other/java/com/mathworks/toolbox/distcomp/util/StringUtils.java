package com.mathworks.toolbox.distcomp.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StringUtils {

    private StringUtils () {}
    
    /**
     * Splits into chunks of at most splitSize chars, ending each chunk just after the last newline
     * in its window if there is one. For example, "ab\ncdef" with size 4 gives "ab\n" and "cdef".
     * An empty string gives an empty array.
     */
    public static String[] splitStringOnNewLine ( String stringArg, int splitSize ) {
        List<String> splitList = new LinkedList<String>();
        int startIndex = 0;
        int endIndex = 0;
        
        while ( endIndex < stringArg.length() ) {
            startIndex = endIndex;
            endIndex = Math.min( startIndex + splitSize, stringArg.length() );
            // Find the last new line character before the split point
            int lastNewLine = stringArg.lastIndexOf( "\n", endIndex - 1 );
            // If we find one at or after the start index we end just after it, so it is included
            if ( lastNewLine >= startIndex ) {
                endIndex = lastNewLine + 1;
            }
            splitList.add( stringArg.substring( startIndex, endIndex ) );
        }
        
        return splitList.toArray( new String[splitList.size()] );
    }
    
    /**
     * Joins the strings with ", " in the set's iteration order, e.g. {"a","b"} gives "a, b". An
     * empty set gives "".
     */
    public static String convertStringSetToString ( Set<String> strSet ) {
        if ( strSet.isEmpty() ) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        
        int count = 1;
        for ( String currentStr : strSet ) {
            // count tracks the position so that no separator follows the last element.
            if ( count < strSet.size() ) {
                sb.append( currentStr ).append( ", " );
            } else {
                sb.append( currentStr );
            }
            count++;
        }

        return sb.toString();
    }
}
