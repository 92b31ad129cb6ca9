package com.mathworks.widgets.recordlist;

import javax.swing.Icon;

/**
 * The renderer asks for a secondary icon only in the primary field column, and only when
 * hasRecordSecondaryIcons returns true.
 */
public interface IRecordSecondaryIconProvider {
    /** @return Icon representing the type of row it is in the table
      */
    public Icon getRecordSecondaryIcon(int row);

    /** @return maximum height of secondary icon
      */
    public int getMaxSecondaryIconHeight();

    /** @return true if any of the rows have a secondary icon
     */
    public boolean hasRecordSecondaryIcons();
}
