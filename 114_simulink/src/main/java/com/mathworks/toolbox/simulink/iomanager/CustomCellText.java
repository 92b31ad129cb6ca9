package com.mathworks.toolbox.simulink.iomanager;

import com.mathworks.mwt.MWTable;
import com.mathworks.mwt.table.CellText;

import java.awt.event.MouseEvent;

/*
 * CustomCellText - This class extends the CellText class to disable editing
 * on mouse clicks.
 */
class CustomCellText extends CellText {
	// CONSTRUCTORS
	//*********************************************************************************************
	// PUBLIC CustomCellText(MWTable parent)
	//
	// Inputs
	// parent - The parent table
	//
	// Description
	// Constructor, call super to create object.
	//*********************************************************************************************
	public CustomCellText(MWTable parent) {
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
	// boolean - Always false.
	//
	// Description
	// Overrides CellText implementation so that a click never begins editing.
	//*********************************************************************************************
	public boolean mouseClicked(MouseEvent e, int row, int col, Object entityID) {
		// A click never starts editing here. False reports the click as not handled, unlike the
		// finder variant, which always returns true.
		return false;
	}
}
