package com.mathworks.toolbox.simulink.lookuptable;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/** This class sets the selected item on the combo box model
 *  asynchronously, on the Swing event dispatch thread.
 */
class LUTComboBoxModel extends DefaultComboBoxModel {
    
    public LUTComboBoxModel() {
        super();
    }
    
    public LUTComboBoxModel(Object[] items) {
        super(items);
    }
    
    public LUTComboBoxModel(Vector v) {
        super(v);
    }
    
    // Set the value of the selected item.  The selected item may be null.
    public void setSelectedItem(final Object anObject) {
        // Selection is queued, so getSelectedItem and model listeners see the change only after
        // the event thread runs it. Several calls in a row apply in order, and the last one wins.
        Runnable runnable = new Runnable() {
                public void run() {
                    LUTComboBoxModel.super.setSelectedItem(anObject);                    
                }
            };        
        try {
            SwingUtilities.invokeLater(runnable);            
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
