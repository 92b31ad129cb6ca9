package com.mathworks.toolbox.timeseries;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;

/**
 * Reports every row the table model marks as non-editable as unselected, whatever the underlying
 * selection holds.
 */
public class tsuitableListSelectionModel extends DefaultListSelectionModel
        implements ListSelectionModel {

    public tsuitableModel ftableModel;


    /**
     * Creates a model to handle selection events for tables and uitables.
     * @param model The corresponding table model, this is needed to
     * make sure that event rows are not editable by the user.
     */
    public tsuitableListSelectionModel(tsuitableModel model) {
        ftableModel = model;
    }

    /**
     * Make sure that event rows are not selected.
     * @param row index
     * @return boolean
     */
    public boolean isSelectedIndex(int row) {
        // Column 0 stands for the whole row, since tsuitableModel decides editability by row
        // alone.
        if (!ftableModel.isCellEditable(row, 0)) {
            return false;
        } else {
            return super.isSelectedIndex(row);
        }
    }

}
