/*
 * Model replacement, item removal and item insertion on this combo box are deferred with
 * invokeLater and run later on the Swing event dispatch thread, in the order they were queued.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJComboBox;

import javax.swing.SwingUtilities;

public class LUTComboBox extends MJComboBox {
    LUTComboBoxModel fComboBoxModel = null;    
    
    final Runnable runnable = new Runnable() {
        public void run() {
            setComboBoxModel();
        }
    };
    
    private void setComboBoxModel() {
        if (fComboBoxModel != null) {                          
            super.setModel(fComboBoxModel);                                    
        }
    }
    
    public LUTComboBoxModel getLUTComboBoxModel() {
        return fComboBoxModel;
    }
    
    /**
     * The new model is stored at once but installed later, so getLUTComboBoxModel may return a
     * model the box does not show yet; every call queues the same runnable, which installs
     * whatever model is current when it runs.
     */
    public void setLUTComboBoxModel(final Object[] items) {
       fComboBoxModel = new LUTComboBoxModel(items);       
       SwingUtilities.invokeLater(runnable);       
    }
        
    public void removeItem(final Object item) {
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               LUTComboBox.super.removeItem(item);
           }
        });      
    }
    
    public void insertItemAt(final Object item, final int idx) {
        SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               LUTComboBox.super.insertItemAt(item,idx);
           }
        });      
    }
}
