/*
 * Edits a boolean table cell with a check box: the editor shows the renderer's own panel, and the
 * box's selected state becomes the stored value.
 */
package com.mathworks.page.plottool.plotbrowser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CheckBoxCellEditor extends AbstractCellEditor implements TableCellEditor {

    CheckBoxCellRenderer fRenderer = new CheckBoxCellRenderer();
    private int fRow;

    public CheckBoxCellEditor()
    {
	// A click commits at once, so the table gets the toggled value without the user having to
	// leave the cell.
	fRenderer.fCb.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		stopCellEditing();
	    }
        });        
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	Component c = fRenderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
	fRow = row;
	return c;
    }

    public Object getCellEditorValue()
    {	
	return(fRenderer.fCb.isSelected() == true ? Boolean.TRUE : Boolean.FALSE);
    }

}
