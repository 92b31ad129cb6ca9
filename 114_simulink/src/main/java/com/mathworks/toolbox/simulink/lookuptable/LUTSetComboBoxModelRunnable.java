package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import javax.swing.ComboBoxModel;

/**
 * Creates a runnable object for setting the ComboBoxModel in the awt
 * event queue
 */
public class LUTSetComboBoxModelRunnable implements Runnable {
    private ComboBoxModel   sModel;
    /**
     * Each instance sets its model on the combo box passed to its own constructor.
     */
    private MJComboBox       sComboBox;
    
    LUTSetComboBoxModelRunnable(MJComboBox tbl, ComboBoxModel tblmodel) {
        sModel = tblmodel;
        sComboBox = tbl;
    }
    
    public void run() {
        sComboBox.setModel(sModel);
    }
}
