package com.mathworks.widgets.recordlist;

import javax.swing.Icon;

/**
 * A model that gives each record an icon.
 */
public interface IRecordIconProvider
{
    /**
     * @param record the record index
     * @return the record's icon, or null
     */
    public Icon getRecordIcon(int record);

    /**
     * @return the height of the tallest icon
     */
    public int getMaxIconHeight();
}
