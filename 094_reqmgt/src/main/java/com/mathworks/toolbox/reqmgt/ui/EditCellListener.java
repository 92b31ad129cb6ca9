/*
 * Callback that receives each start, end or abort event from Table.
 */
package com.mathworks.toolbox.reqmgt.ui;

public interface EditCellListener {
    void cellEdited(EditCellEvent e);
}
