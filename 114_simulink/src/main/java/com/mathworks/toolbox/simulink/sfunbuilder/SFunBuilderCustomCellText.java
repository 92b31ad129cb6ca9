package com.mathworks.toolbox.simulink.sfunbuilder;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

/**
 * SFunBuilderCustomCellText:
 *             Makes sure that when a cell in column 0, 3 or 4 is clicked, editing of that cell begins.
 *       
 *                           */

class SFunBuilderCustomCellText extends CellText {
    public SFunBuilderCustomCellText(MWTable table) {
        super(table);
    }

    public boolean mouseClicked(MouseEvent e, int row, int column, Object value) {
        // Rows and columns of -1 or -2 are skipped. The click is reported handled even when no
        // edit starts.
        if (column!=-1 && row!=-1 && column!=-2 && row!=-2) {
            if (column == 3 || column == 4 || column == 0)
                beginEdit(row, column);
        }
        return true;
    } 
}
