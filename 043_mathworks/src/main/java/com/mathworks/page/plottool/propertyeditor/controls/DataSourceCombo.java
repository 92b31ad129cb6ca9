package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceModel;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.widgets.recordlist.IRecordlistModel;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DataSourceCombo extends MJComboBox{

    protected int expressionIndex = 0;

    /** Model listing the workspace variables */
    protected RecordlistTableModel fRLTM = null;

public DataSourceCombo(boolean isAuto) {
    super();

    MatlabWorkspaceModel matlabModel = new MatlabWorkspaceModel();
    fRLTM = isAuto ? new AutoRecordlistTableModel(matlabModel) : new RecordlistTableModel(matlabModel);

    setModel(fRLTM);
    setEditable(true);
    getPreferredSize();

    // Keep the editor text in step with the selected item
    this.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
            getEditor().setItem(getSelectedItem());
        }
    });

    // Set "Auto" as the default.
    if (isAuto)
        setSelectedItem(DataSourceControl.STR_AUTO);

}

public void setSelectedItem(Object item) {
    // Also push the item into the editor so the displayed text matches the value set.
    super.setSelectedItem(item);
    getEditor().setItem(item);

}

public int getExpressionIndex() { return expressionIndex; }
public void setExpressionIndex(int idx) { expressionIndex = idx; }

    protected boolean willFireActionEvents = true;

    /**
     * Callers clear willFireActionEvents to change the selection without notifying action
     * listeners. DataSourceControl.setDisplayedValue does this around its updates.
     */
    protected void fireActionEvent() {
        if (willFireActionEvents)
            super.fireActionEvent();
    }

/**
 * Puts STR_AUTO at index 0 and shifts every workspace entry up by one. For example, two workspace
 * variables give a size of 3, and index 2 maps to underlying index 1.
 */
class AutoRecordlistTableModel extends RecordlistTableModel {

    public AutoRecordlistTableModel(IRecordlistModel model) {
        super(model);
    }

    public int getSize() {
        int size = super.getSize();

        return size + 1;
    }

    public Object getElementAt(int index) {

        if (index == 0)
            return DataSourceControl.STR_AUTO;

        return super.getElementAt(index - 1);
    }

    /**
     * Edits to row 0, the Auto entry, are dropped.
     */
    public void setValueAt(Object value, int row, int column) {

        // Pass every row but the Auto entry on to the underlying model.
        if (row != 0)
            super.setValueAt(value, row - 1, column);

    }

}
}
