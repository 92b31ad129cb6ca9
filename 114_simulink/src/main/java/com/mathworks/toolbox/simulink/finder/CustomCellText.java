package com.mathworks.toolbox.simulink.finder;

import com.mathworks.mwt.MWListbox;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

/*
 * CustomCellText - This class extends the CellText class to disable editing
 * when clicking on cells with invalid row/col coordinates.  This prevents an
 * edit box from being displayed over the column headers.
 */
class CustomCellText extends CellText {
	// CONSTRUCTORS
	//*********************************************************************************************
	// PUBLIC CustomCellText(MWListbox parent)
	//
	// Inputs
	// parent - The parent listbox
	//
	// Description
	// Constructor, call super to create object.
	//*********************************************************************************************
	public CustomCellText(MWListbox parent) {
		super(parent);
	}

	// EVENT PROCESSING
	//*********************************************************************************************
	// PUBLIC boolean mouseClicked(java.awt.event.MouseEvent e, int row, int col, Object
	// entityID)
	//
	// Inputs
	// e - The mouse event
	// row - The row clicked
	// col - The column clicked
	// entityID - The id of the entity clicked
	//
	// Outputs
	// boolean - Always true.
	//
	// Description
	// Overrides CellText implementation to begin editing only if the click occured over valid row
	// and columns.
	//*********************************************************************************************
	public boolean mouseClicked(MouseEvent e, int row, int col, Object entityID) {
		// A row or column of -1 or -2 is taken as a header coordinate. Either one suppresses the
		// edit, but the click is still reported as handled.
		if (col != -1 && row != -1 && col != -2
				&& row != -2) {
			beginEdit(row, col);
		}
		return true;
	}
}
