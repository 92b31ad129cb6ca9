package com.mathworks.mlwidgets.workspace.util;

import java.util.Vector;

public class WhosTokenizer {
    public static final long BAD_BYTES = -1;
    private static final String[] EMPTY_STRINGS = new String[0];
    private static final long[] EMPTY_BYTES = new long[0];
    
    private String fWhosString;
    private String[] fNames = EMPTY_STRINGS;
    private String[] fSizes = EMPTY_STRINGS;
    private long[] fBytes = EMPTY_BYTES;
    private String[] fClasses = EMPTY_STRINGS;
    
    /**
     * The Flag which turns on debugging.
     */
    private static final boolean DEBUGGING = true;

    /**
     * When this flag is true, detailed variable information will be logged.
     * When this flag is used, set DEBBUGING to true.
     */
    private static final boolean VERBOSE_DEBUGGING = false;

    public WhosTokenizer() {
    }
    
    /**
     * Parses at once. A string without "Name" (or null) leaves every array empty and size() at 0.
     */
    public void setWhosString(String s) {
        fWhosString = s;
        parse();
    }
    
    private void parse() {
        //Default the return values
        String[] names = EMPTY_STRINGS;
        String[] sizes = EMPTY_STRINGS;
        long[] bytes = EMPTY_BYTES;
        String[] classes = EMPTY_STRINGS;

        String whosString = fWhosString;
        
        // If there is no Workspace Variables header, there is no point in
        // continuing parsing since this is probably not a Whos type string.
        if ((whosString != null) && (whosString.indexOf("Name") != -1)) {

            try {
                // Declare vectors for holding the parsed data
                Vector tNames = new Vector();
                Vector tSizes = new Vector();
                Vector tBytes = new Vector();
                Vector tClasses = new Vector();

                // Clean out white Spaces that may have crept in.
                whosString = whosString.trim();

                //Get endIndex column values
                int columnTwoEnd = whosString.indexOf("Bytes");
                int columnOneEnd = whosString.indexOf('\n');

                // Get the beginning column values
                //Column 3 can have more than 1 space between the column.
                while (columnOneEnd != -1 && columnOneEnd < columnTwoEnd) {
                    whosString = whosString.substring(columnOneEnd + 1);
                    columnTwoEnd = whosString.indexOf("Bytes") - 1; //Compensate for new whosString
                    columnOneEnd = whosString.indexOf('\n');
                }
               
                // Get rid of everything before the column labels, including the
                // dash marks, leaving only the variable information
                String varsOnly = whosString.substring(whosString.indexOf('\n') + 1);
                varsOnly = varsOnly.substring(varsOnly.indexOf('\n') + 1).trim();
                boolean NotEnd = true;
                int breaker = 0;
                while (NotEnd) {
                    int eoln = varsOnly.indexOf('\n');
                    // Counts dash lines. A second one ends the table, and the check below then
                    // stops the loop.
                    if ((varsOnly.charAt(0)) == '-') {
                        breaker++;
                    }
                    // Stops on the "Grand total is" line, on a second dash line, or on a line with
                    // no newline after it. Because varsOnly is trimmed, its final line is never
                    // read as a variable.
                    if (!((eoln == -1) || (varsOnly.indexOf("Grand total is") == 0) || (breaker > 1))) {
                        // Get first line only
                        String firstLine = (varsOnly.substring(0, eoln)).trim();
                        // Strip temp off
                        varsOnly = varsOnly.substring(varsOnly.indexOf('\n') + 1).trim();
                        // Get Name and Size from FirstLine
                        String nameAndSize = firstLine.substring(0, (columnTwoEnd + 5)).trim() + " ";
                        // Strip temp off
                        String className = firstLine.substring(columnTwoEnd + 6).trim();

                        // If this is not the end of variables then process it.
                        if (className.charAt(0) != '-') {
                            // Get Name
                            int nameEnd = nameAndSize.indexOf(" ");
                            String CurrentName = nameAndSize.substring(0, nameEnd);
                            String CurrentSize = "";
                            String CurrentBytes = "";
                            // Unassigned entries keep an empty size and empty bytes, so their byte
                            // count becomes 0.
                            if (!className.equals("(unassigned) array")) {
                                // Get Size and Bytes
                                String SB = nameAndSize.substring(nameEnd + 1).trim();

                                // Get Size
                                if (SB.length() > 0) {
                                    nameEnd = SB.indexOf(" ");

                                    //Should never happen
                                    if (nameEnd == -1) {
                                        nameEnd = SB.length();
                                    }

                                    CurrentSize = SB.substring(0, nameEnd);
                                    SB = SB.substring(nameEnd).trim();
                                } else {
                                    // A single space marks a size that was not present, as
                                    // distinct from the empty size of an unassigned entry.
                                    CurrentSize = " "; //UNSET VALUE
                                }

                                // Get Bytes
                                if (SB.length() > 0) {
                                    CurrentBytes = SB.trim();
                                }
                            }

                            // Add the value to the vectors
                            tNames.addElement(CurrentName);
                            tSizes.addElement(CurrentSize);
                            tBytes.addElement(CurrentBytes);
                            tClasses.addElement(className);
                        }
                    } else {
                        NotEnd = false;
                    }
                }
                
                // All four vectors get one element per accepted row, so they share this length.
                int numVars = tNames.size();
                String[] sNames = new String[numVars];
                String[] sSizes = new String[numVars];
                long[] lBytes = new long[numVars];
                String[] sClasses = new String[numVars];
                
                String[] aBytes = new String[numVars];
                
                //transfer the values to the class variables
                for (int i = 0; i < numVars; i++) {
                    sNames[i] = (String) tNames.elementAt(i);
                    sSizes[i] = (String) tSizes.elementAt(i);
                    aBytes[i] = (String) tBytes.elementAt(i);
                    sClasses[i] = (String) tClasses.elementAt(i);
                }
                
                //convert bytes to longs
                for (int i = 0; i < aBytes.length; i++) {
                    String sTemp = aBytes[i];
                    // Empty byte text gives 0. Text that does not parse as a long gives BAD_BYTES
                    // (-1).
                    if (sTemp.equals("")) {
                        lBytes[i] = 0;
                    } else {
                        try {
                            lBytes[i] = Long.parseLong(sTemp);
                        } catch (Exception ex) {
                            lBytes[i] = BAD_BYTES;
                        }
                    }
                }
                
                //assign the cached variables
                fNames = sNames;
                fSizes = sSizes;
                fBytes = lBytes;
                fClasses = sClasses;
            }catch (Exception e) {
                // Any failure, such as a row shorter than the column offsets, clears all results
                // instead of keeping a partial table.
                reportParseError(e);
                fNames = EMPTY_STRINGS;
                fSizes = EMPTY_STRINGS;
                fBytes = EMPTY_BYTES;
                fClasses = EMPTY_STRINGS;
            }
        } else {
            fNames = EMPTY_STRINGS;
            fSizes = EMPTY_STRINGS;
            fBytes = EMPTY_BYTES;
            fClasses = EMPTY_STRINGS;
        }
    }
    
    public int size() {
        return fNames.length;
    }
    
    /**
     * An index past the end logs and returns "". The other getters fall back to 0 or "unknown
     * object".
     */
    public String getName(int i) {
        if (i > size() -1) {
            reportError(i, size());
            return "";
        }
        return fNames[i];
    }
    
    public String getSize(int i) {
        if (i > size() -1) {
            reportError(i, size());
            return "";
        }
        return fSizes[i];
    }
    
    public long getBytes(int i) {
        if (i > size() -1) {
            reportError(i, size());
            return 0;
        }
        return fBytes[i];
    }
    
    public String getClass(int i) {
        if (i > size() -1) {
            reportError(i, size());
            return "unknown object";
        }
        return fClasses[i];
    }
    
    private void reportError(int i, int length) {
        // DEBUGGING is fixed at true, so these messages always go to standard output. The stack
        // dump stays off while VERBOSE_DEBUGGING is false.
        if (DEBUGGING) {
            System.out.println("ERROR: Variable index " + i + "beyond boundary "
                    + (length - 1) + "when refreshing Workspace.");
            if (VERBOSE_DEBUGGING) {
                Thread.dumpStack();
            }
        }
    }
    
    private void reportParseError(Exception e) {
        if (DEBUGGING) {
            System.out.println("ERROR: Parse error while refreshing Workspace.");
            if (VERBOSE_DEBUGGING) {
                Thread.dumpStack();
            }
        }
    }
}
