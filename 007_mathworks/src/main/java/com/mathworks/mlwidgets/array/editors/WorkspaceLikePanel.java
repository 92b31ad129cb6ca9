package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.array.EditableValue;
import com.mathworks.widgets.recordlist.RecordlistTable;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/** The actual panel that is used within the value editor associate with a structure. **/
public class WorkspaceLikePanel extends AbstractTypedViewer implements EditableValue {

    public WorkspaceLikePanel(WorkspaceLikeTable component) {
        super(component);
    }
    
    // First row selection for convenience
    @Override
    public void addNotify() {
        // When the table has rows, both the column and the row selection are set to the first
        // cell, so keyboard actions have a cell to act on. An empty table keeps no selection.
        super.addNotify();
        WorkspaceLikeTable table = (WorkspaceLikeTable)fComponent;
        if (table.getRowCount()>0) {
            // Select row and first column so keyboard actions apply
            table.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            table.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
    /* (non-Javadoc)
     * @see com.mathworks.mlwidgets.array.EditableValue#setEditable(boolean)
     */
    @Override
    public void setEditable(boolean editable) {
        ((RecordlistTable) fComponent).setEditable(editable);
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlwidgets.array.EditableValue#isEditable()
     */
    @Override
    public boolean isEditable() {
        return ((RecordlistTable) fComponent).isEditable();
    }

    /* (non-Javadoc)
     * @see com.mathworks.mlwidgets.array.EditableValue#stopEditing()
     */
    @Override
    public void stopEditing() {
        // This commits an edit in progress and does nothing when no cell is being edited.
        TableCellEditor editor = ((JTable) fComponent).getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

}
