package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

/** Table model of InputTablePanel. */
class InputTablePanel$1
    extends AttributiveCellTableModel
{
    private final InputTablePanel panel;

    InputTablePanel$1(InputTablePanel panel, Object[][] arg0, String[] arg1)
    {
        super(arg0, arg1);
        this.panel = panel;  // access the enclosing instance
    }

    // first column is never editable
    public boolean isCellEditable(int row, int col)
    { 
        if(col == 0)
            return false;
        // Any column past 0 is editable, which here means only column 1.
        return true;
    }
}
