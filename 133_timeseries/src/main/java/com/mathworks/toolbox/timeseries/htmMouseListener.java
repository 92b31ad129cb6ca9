package com.mathworks.toolbox.timeseries;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;

/**
 * Shows a hand cursor while the pointer is over htmColumn and the default cursor anywhere else.
 * Drags leave the cursor as it is.
 */
public class htmMouseListener implements MouseMotionListener{
	// the column over which the cursor is shown as a hand
	public int htmColumn;
	// the table in which this mouse listener is used 
	public JTable targetTable;
	public htmMouseListener(JTable t, int col){
		htmColumn = col;
		targetTable = t;
	}

	public void mouseDragged(MouseEvent e){

	}

	public void mouseMoved(MouseEvent e){
		if (targetTable.columnAtPoint(e.getPoint()) == htmColumn){
			targetTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else{
			targetTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
