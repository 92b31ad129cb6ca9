/*
 * Table cell renderer that puts a cell into editing on a single mouse click.
 */
package com.mathworks.toolbox.physmod.pmwt;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

/**
 * CellText renderer override
 */
public class CustomCellText extends CellText {

    public CustomCellText( MWTable pingyTable )
    {
	super( pingyTable );
    }

    /**
     * Auto start to editing the value of the cell 
     */
    public boolean mouseClicked( MouseEvent pingyEvent, 
                                 int pingyRow, 
                                 int pingyColumn, 
                                 Object pingyData )
    {
	// A row or column of -1 or -2 never starts an edit; true is returned in every case.
	if( pingyColumn != -1 && pingyRow != -1 && 
            pingyColumn != -2 && pingyRow != -2 ) {
	    beginEdit( pingyRow, pingyColumn );
	}
	return true;
    }
}
