package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.beans.EnumPair;

import javax.swing.event.CellEditorListener;

/**
 * Combo for tick labels, where the entry "none" stands for an empty label.
 */
public class TickLabelComboControl extends ComboControl {

    /**
     * Constructs a new TickLabel or TickLabel-like property control.
     *
     * @param label The label of the property being controlled.
     */
    public TickLabelComboControl(String label, CellEditorListener listener,
										EnumPair[] values, String context) {
        super(label, listener, values, context);
    }
    
    /**
     * Returns the currently displayed value.
     * Special-case handling for 'none' setting is incorporated into
     * this method. 
     */
    public Object getDisplayedValue() {
        // get the value from the combo, but export the value as ''
        Object value = fCombo.getSelectedItem();
        if ( value!=null ) {
            // Exports "none" as "", the property's empty value.
            if ( value.equals("none") ) {
                value="";
            }
        }
        return  value;
    }
    
    /**
     * Displays the specified value; an empty or null value is shown as 'none'.
     *
     * @param value a property value
     */
    public void setDisplayedValue(Object value) {
        // update the combo, but display this change as 'none'
        
        // shut off action msgs to ensure that action handlers
        // don't mistake this for an UI selection event
        fCombo.willFireActionEvents = false;
        
        // Null or "" is shown as "none", so a value read back from getDisplayedValue comes out as
        // "" again.
        if ( (value==null) || value.equals("") ) {
            value="none";
        }
        
        fCombo.setSelectedItem(value);
        
        // Action events are turned back on only after the selection has been set.
        fCombo.willFireActionEvents = true;
    }
}
