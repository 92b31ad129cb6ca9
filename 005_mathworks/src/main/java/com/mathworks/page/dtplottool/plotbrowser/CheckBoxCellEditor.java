/*
 * Lets a Boolean table cell be toggled in place, using a CheckBoxCellRenderer as the editing
 * component. When editing starts, the renderer is set up for the cell and returned. A click on its
 * checkbox calls stopCellEditing, and the table then reads getCellEditorValue to store the new
 * state.
 */
package com.mathworks.page.dtplottool.plotbrowser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class CheckBoxCellEditor extends AbstractCellEditor
    implements TableCellEditor
{
    CheckBoxCellRenderer fRenderer = new CheckBoxCellRenderer();
    private int fRow;

    public CheckBoxCellEditor() {
        // make the editor stop & commit on any checkbox press
        fRenderer.fCb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                stopCellEditing();
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row,
                                                 int col)
    {
        // hasFocus is passed as false, and the returned component is the renderer panel itself, so
        // the checkbox starts at the cell's current value.
        Component comp = fRenderer.getTableCellRendererComponent(
            table, value, isSelected, false, row, col);
        fRow = row;
        return comp;
    }

    public Object getCellEditorValue() {
        // Reads the checkbox after the click, so the committed value is the toggled state, not the
        // value the editor was started with.
        if(fRenderer.fCb.isSelected()) {
            return Boolean.TRUE;
        } else {
            return Boolean.FALSE;
        }
	}
}
