package com.mathworks.toolbox.distcomp.control;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Formatter utility used for formatting swathes of text in a consistent manner.
 * This class builds up the output in a string.
 * The client process should create this object by passing the opening message.
 * Each call to add builds upon this buffer with the associated string and the value.
 */

class StatusResultsFormatter {
    private String fBuffer;
    private static final String PREFIX = "     ";
    private static final int MAX_PROPERTY_LENGTH = 30;
    private static final int PROPERTY_INDENT = 3;
    
    /**
     * The opening message becomes a heading line ending with a colon.
     */
    StatusResultsFormatter(String openingMessage) {
        fBuffer = openingMessage + ":\n";
    }
    
    /**
     * The label-value pair of strings that is being added.
     */
    public void add(String label, String value)
    {
        if (value == null) {
            value = "";
        }
        if (label == null) {
            label = "";
        }
        // Labels up to 30 characters are padded to 30 columns so that values line up. Longer
        // labels are wrapped, and the value goes on the last wrapped line.
        if (label.length() <= MAX_PROPERTY_LENGTH) {
            addAndPad(label, value);
        } else {
            // Continuation lines are limited to 27 characters so that, after the 3-space indent,
            // they also fit the 30 columns.
            String[] lines = wrapString(label, MAX_PROPERTY_LENGTH, MAX_PROPERTY_LENGTH - PROPERTY_INDENT);
            String indent = "";
            for( int i = 0; i < PROPERTY_INDENT; i++ ) {
                indent += " ";
            }
            addAndPad(lines[0], lines.length == 1 ? value : "");
            for( int i = 1; i < lines.length - 1; i++ ){
                addAndPad(indent + lines[i], "");                
            }
            if (lines.length > 1) {
                addAndPad(indent + lines[lines.length - 1], value);
            }
        }
    }
    
    public void add(String label, long longValue) {
        final String value = Long.toString(longValue);
        add(label, value);
    }
    
    public void add(String label, boolean booleanValue) {
        final String value = Boolean.toString(booleanValue);
        add(label, value);
    }

    /**
     * The first value goes on the labelled line, and each further value goes on its own line under
     * it with a blank label.
     */
    public void add(String label, String[] values) {
        int i = 0;
        if (values == null || values.length == 0) {
            add(label, "");
        } else {
            add(label, values[i]);
            for( i = 1; i < values.length; i++) {
                add("", values[i]);
            }
        }
    }

    public void add(String label, Collection<String> list) {
        final Iterator<String> iter = list.iterator();
        if ( iter.hasNext() ) {
            add( label, iter.next() );
        } else {
            add( label, "" );
        }
        
        while ( iter.hasNext() ) {
            add( "", iter.next() );
        }
    }

    /**
     * Null arrays or arrays of different lengths add nothing at all. Otherwise each pair is shown
     * as "host, port".
     */
    public void add(String label, String[] hostname, String[] port) {
        int i;
        if (hostname == null || port == null || hostname.length != port.length) {
            return;
        } else {
            String[] hostnamePort = new String[hostname.length];
        
            for (i =0; i < hostname.length; i++) {
                hostnamePort[i] = hostname[i] + ", " + port[i];
            }
            add(label, hostnamePort);
        }
    }
    
    /**
     * Returns the formatted output.
     */
    public String getBuffer(){
        // The extra newline ends the block with a blank line.
        return fBuffer + "\n";
    }
    
    private void addAndPad(String key, String value) {
        // A key longer than 30 characters gives a negative size and no padding, so the value
        // follows the key directly.
        final int padSize = MAX_PROPERTY_LENGTH - key.length();
        String padString = "";
        for (int i = 0; i < padSize; i++) {
            padString += " ";
        }
        // For example, "Host" gives 5 spaces, "Host" and 26 spaces, so the value starts at column
        // 36.
        fBuffer += PREFIX + key + padString + value + "\n";
    }
    
    /**
     * Splits at word boundaries. The first line breaks before preferredMaxLineLength and later
     * lines before subsequentLineLength. A word that crosses the limit is kept whole, so a line
     * can exceed it.
     */
    private static String[] wrapString(String strToWrap, int preferredMaxLineLength, int subsequentLineLength)
    {
        int maxLength = preferredMaxLineLength;
        
        final BreakIterator splitter = BreakIterator.getWordInstance();
        boolean isFinished = (strToWrap.length() <= maxLength);
        final List<String> lineList = new ArrayList<String>();

        while ( ! isFinished ) {
            splitter.setText( strToWrap );
            // preceding returns 0 when the only boundary before the limit is the start of the
            // text.
            int endIndex = splitter.preceding( maxLength );

            // It is possible for a sufficiently long word to surpass the length of maxLength,
            // in which case break after that word instead
            if ( endIndex == 0 ) { 
                endIndex = splitter.following( maxLength ); 
            }
            
            // Following returns -1 if there are no further marks, so handle output if this is this is true
            if ( endIndex != BreakIterator.DONE ) {
                final String newLine = strToWrap.substring( 0, endIndex );
                
                // Add the new line to our results
                lineList.add( newLine );
                // Leading spaces of the remainder are trimmed so continuation lines do not start
                // with a gap.
                strToWrap = strToWrap.substring( endIndex ).trim();
                isFinished = strToWrap.length() <= subsequentLineLength;                
            } else {
                // With no boundary after the limit, the whole remainder is added below as one
                // line.
                isFinished = true;
            }
            maxLength   = subsequentLineLength;
        }
        
        // If we have something left un-added, add it as the last line
        if ( ! strToWrap.isEmpty() ) {
            lineList.add( strToWrap );
        }
        return lineList.toArray( new String[lineList.size()] );
    }

}
