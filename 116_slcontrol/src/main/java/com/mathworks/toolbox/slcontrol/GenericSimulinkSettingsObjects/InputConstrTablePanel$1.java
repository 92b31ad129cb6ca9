package com.mathworks.toolbox.slcontrol.GenericSimulinkSettingsObjects;

import com.mathworks.toolbox.control.tableclasses.AttributiveCellTableModel;

/** Table model of InputConstrTablePanel. */
class InputConstrTablePanel$1
    extends AttributiveCellTableModel
{
    private final InputConstrTablePanel panel;

    /**
     * Wraps the given rows and column names. The panel gives access to the model field that the
     * editability check reads.
     */
    InputConstrTablePanel$1(InputConstrTablePanel panel, Object[][] arg0, String[] arg1)
    {
        super(arg0, arg1);
        this.panel = panel;  // access the enclosing instance
    }

    // first column is never editable; columns after 2 are locked while column 2 is checked
    public boolean isCellEditable(int row, int col)
    { 
        if(col == 0)
            return false;
        if(col > 2){ 
            // Reads column 2 of the same row, which must be a Boolean; a null there throws.
            if((Boolean) panel.InputConstrTableModel.data[row][2])
                return false;
        }
        else{
            return true;
        }
        return true;
    }
}
