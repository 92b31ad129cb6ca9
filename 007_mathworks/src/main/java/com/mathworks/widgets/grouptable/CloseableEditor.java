package com.mathworks.widgets.grouptable;

import javax.swing.table.TableCellEditor;

/**
 * All editors created by GroupingTables must implement this interface. Editors often
 * know about resources that don't get cleaned up by regular garbage collection, and
 * this operation is provided to do this cleanup.
 *
 * @see GroupingTableEditor#createCellEditor(GroupingTable)
 */

public interface CloseableEditor extends TableCellEditor
{
    /**
     * Closes the editor. Release any resources here, as this editor will be discarded
     * approximately immediately after the call to this method.
     */
    public void close();
}
