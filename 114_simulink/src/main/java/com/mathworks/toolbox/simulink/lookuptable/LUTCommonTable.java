/*
 * Table holding a data-changed flag that announces each real flip as a property change.
 */
package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.mwswing.MJTable;

public class LUTCommonTable extends MJTable {
    
    private boolean dataChanged = false;
    
    public static final String DATACHANGED_PROPERTY = "TableDataChanged";
    
    public void setDataChanged(boolean dataChanged) {
        if (this.dataChanged != dataChanged) {
            // Fired before the field changes, so a listener calling getDataChanged still reads the
            // old value.
            firePropertyChange(DATACHANGED_PROPERTY, this.dataChanged, dataChanged);
            this.dataChanged = dataChanged;
        }
    }    
    
    public boolean getDataChanged() {
        return dataChanged;
    }
}
