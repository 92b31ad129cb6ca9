/*
 * Puts an ArrayTable inside the typed-editor panel, giving the superclass the table and its
 * variable name. The Enter-key motion settings and the format index are forwarded straight to that
 * table.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class ArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl
{
    private ArrayTable fArrayTable;

    public ArrayPanel(ArrayTable table)
    {
        super(table, table.getVariableName());
        fArrayTable = table;
    }

    public void setMotionOnEnter(boolean onEnterState)
    {
        fArrayTable.setMotionOnEnter(onEnterState);
    }

    public boolean isMotionOnEnter()
    {
        return fArrayTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int direction)
    {
        fArrayTable.setMotionOnEnterDirection(direction);
    }

    public int getMotionOnEnterDirection()
    {
        return fArrayTable.getMotionOnEnterDirection();
    }

    void setFormat(int format)
    {
        fArrayTable.setFormat(format);
    }

    public void addNotify()
    {
        super.addNotify();

        // getMinSelectionIndex is -1 when a selection model is empty. If either the row or the
        // column axis has nothing selected, both are reset so that exactly cell (0,0) is selected.
        if (fArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 || fArrayTable.getSelectionModel().getMinSelectionIndex() == -1)
        {
            // Highlight first cell when this panel is created.
            fArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fArrayTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

}
