package com.mathworks.toolbox.distcomp.control;

import java.text.BreakIterator;
import java.util.Vector;

/**
 * This class is intended to provide formatting services for the mdce_status command. 
 *  
 *
 */
public class StatusResultsFormatter {

    /**
     * Starts as the header line and grows by string concatenation on every add.
     */
    String fBuffer;
    final String fPrefix =  "     ";
    /**
     * Properties are padded to 30 columns after the 5-space prefix, so values start at column 35.
     */
    final int fMaxPropertyLength = 30;
    /**
     * Wrapped continuation lines get this indent, so they wrap at 27 characters to stay within the
     * 30-column property width.
     */
    final int fPropertyIndent = 3;
    

    /**
     * Creates an object that is used to format data for the mdce_status command.
     * 
     * @param header <code>String</code> this will be the first line of the formatted data.
     */
    public StatusResultsFormatter(final String header) {
        this.fBuffer =  header + ":\n";
    }

    
    /**  
     * Add the property and value pair to the buffer. The 'property'
     * will take up at least 'maxPropertyLength' spaces in the buffer;
     * longer properties are wrapped over several lines.
     * 
     *     <'fPrefix'><property><padding>value
     * 
     * @param <code>String</code> property
     * @param <code>String</code> value
     */    
    public void add(String property, String value) {
        // Null values and properties print as empty text, so callers can pass getter results
        // directly.
        if (null == value) { 
            value = "";
        }

        if (null == property) {
            property = "";
        }


        if (property.length() <= fMaxPropertyLength) {
            addAndPad(property, value);
        } else {
            //Create a string of spaces that will be the indentation for all lines
            //except for the first lines. 
            final int maxLength =  fMaxPropertyLength - fPropertyIndent;
            // For example, "Registered with job manager lookup processes on hosts" (53 chars) has
            // its last word break before index 30 at 28. The first line is "Registered with job
            // manager " and the rest is "lookup processes on hosts" (25 chars, within 27), which
            // prints indented with the value.
            final String[] strings = wrapString(property, fMaxPropertyLength, maxLength);
            String indent = "";

            for (int i=0; i < fPropertyIndent; i++) {
                indent += " ";
            }

            // Only the last wrapped line carries the value; earlier lines get an empty value.
            addAndPad(strings[0], strings.length == 1 ? value : ""); 

            for (int i=1; i < strings.length-1; i++) {
                addAndPad(indent+strings[i], ""); 
            }
            
            if (strings.length > 1) {
                addAndPad(indent + strings[strings.length-1], value); 
            }
        }
    }
    
    
    /**  
     * Add the given property and numeric value to the buffer. The value
     * is converted to a string before it is added.
     * 
     * @param <code>String</code> property
     * @param <code>long</code> value
     */    
    public void add(final String property, final long value) {
        this.add(property, Long.toString(value));
    }
        
        
    /**  
     * Add the given property to the buffer. The value will be a list of values and not a single value.
     * 
     *      <'fPrefix'>property: value1 
     *                             value2
     *                             ...
     *                             valueN
     * @param <code>String</code> property
     * @param <code>String[]</code> value
     */    
    public void add(final String property, final String[] value) {
        // A null or empty list still prints the property row, with an empty value.
        if (null == value || value.length == 0) {
            this.add(property, "");
            return;
        }
        this.add(property, value[0]);        
        for (int i=1; i < value.length; i++) {
            // Continuation rows use an empty property, so their values line up under the first
            // value.
            this.add("", value[i]);
        }
    }


    /**  
     * Add the given property to the buffer. The value will be a list of pairs
     * joined by ", ". Nothing is added if the arrays are missing or differ in length.
     * 
     *      <'fPrefix'>property: hostname1, port1\n
     *                             hostname2, port2\n
     *                             ...
     *                             hostnameN, portN\n

     * @param <code>String</code> property
     * @param <code>String[]</code> hostname
     * @param <code>String[]</code> hostPortNumber
     */    
    public void add(final String property, final String[] hostname, final String[] hostPortNumber) {
        if (     null == hostname 
              || null == hostPortNumber 
              || hostname.length != hostPortNumber.length) {
            return;
        }
        
        final String[] value = new String[hostname.length];
        for (int i=0; i < hostname.length; i++) {
            value[i] = hostname[i] + ", " + hostPortNumber[i];
        }
        this.add(property, value);
    }


    /**
     * Returns a formatted string. 
     * 
     * @return <code>String</code>
     */
    public String getBuffer() {
        // The extra newline leaves a blank line between sections. The buffer itself is unchanged,
        // so repeated calls return the same text.
        return this.fBuffer + "\n";
    }


    private void addAndPad(final String property, final String value) {
        // A property longer than 30 gives a zero or negative length, so no padding is added and
        // the value follows the property directly.
        final int padLength = fMaxPropertyLength - property.length();
        String pad = "";
        for (int i=0; i < padLength; i++) {
            pad += " ";
        }
        this.fBuffer +=  fPrefix + property + pad + value + "\n";
    }

    
    /**
     * Wrap the given string at word breaks to length maxLength and return
     * the wrapped text as an array of Strings.
     * <pre> 
     *    breakInstance = BreakIterator.getWordInstance();
     *    'in': the string to wrap
     *    i = maxLength;
     *    while 'in' is longer than the allowed length: 
     *       breakInstance.setText(in)'           // set the iterator to test.
     *       breakPos = breakInstance.preceding(i) // get the position of the next wrap point to the left
     *       if breakPos is the beginning of the text: 
     *          breakPos = breakInstance.following(i)
     *       if breakpos isDone: stop
     *       add string up to breakPos to array
     *       set 'in' to the trimmed rest after the cut point
     *       set i = maxRestLength.
     *  if in isn't empty:
     *       add remaining string to array
     *  return array of strings converted into array.
     * </pre>
     * 
     * @param  <code>String strIn</code>
     * @param  <code>int   maxLength</code>  - length of first line.
     * @param  <code>int   maxRestLength</code> - length of lines 2 to end
     * 
     * @return <code>String[]</code> array of wrapped lines. If the given string can fit
     *         within the maximum length, then a single element will be returned.
     */
    private static String[] wrapString(String strIn, 
                                       final int maxLength, 
                                       final int maxRestLength) 
    {
        final BreakIterator breakInstance = BreakIterator.getWordInstance();
        boolean done = strIn.length() <= maxLength;
        final Vector strings = new Vector();
        int i = maxLength;
        int pos;

        while (!done) {
            breakInstance.setText(strIn);
            // preceding returns 0 when the first word alone is longer than the limit. In that case
            // the cut goes after that word, making this line longer than the limit.
            pos = breakInstance.preceding(i);
            if (pos == 0) { // bigger than the maxLength, but have to find the wrapping point
                pos = breakInstance.following(i);
            }
            
            // No boundary after i, so the rest stays as one line and is added after the loop.
            if (pos == BreakIterator.DONE) {
                done = true;
            } else {
                strings.add(strIn.substring(0, pos));
                // Only the remainder is trimmed; the piece already added keeps its trailing space.
                strIn = strIn.substring(pos).trim();
                done = strIn.length() <= maxRestLength;
            }
            // After the first line, every later line uses the shorter limit.
            i = maxRestLength;
        }

        if (strIn.length() > 0) {
            strings.add(strIn);
        }

        final String[] out = new String[strings.size()];
        strings.copyInto(out);

        return out;
    }
}
