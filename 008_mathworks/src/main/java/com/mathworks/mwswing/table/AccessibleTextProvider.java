package com.mathworks.mwswing.table;

/**
 * 
 * Objects which need to provide different text than is drawn on screen to the
 * accessibility API (e.g. MJTable JawsTableModel implements this interface)
 * should implement it.
 * 
 * For example, a cell with number 1 on screen might have the accessible text
 * "1 most popular" in order for speech output to be "1 most popular"
 * 
 */
public interface AccessibleTextProvider
{
    
    /**
     * Gets the accessible text for the given range.
     * (i.e., the text which will be read to Jaws)
     * @param startIndex start index (0-based)
     * @param endIndex end index (end-0-based)
     * @return the accessible text
     */
    public String getAccessibleText(int startIndex, int endIndex);
    
}
