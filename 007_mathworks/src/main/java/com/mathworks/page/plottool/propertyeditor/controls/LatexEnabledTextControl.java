package com.mathworks.page.plottool.propertyeditor.controls;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.Log;

import javax.swing.event.CellEditorListener;

/**
 * LatexEnabledTextControl is just a TextControl which appends drawnow
 */
public class LatexEnabledTextControl extends TextControl {

    public LatexEnabledTextControl() {
    }
    
    /**
     * Creates the control for the given property.
     */
    public LatexEnabledTextControl(String propName, CellEditorListener editor, boolean bMultiLine, String parentName) {
        super(propName, editor, bMultiLine, parentName);
    }

    /**
     * Sets the property value on MATLAB thread with the SceneNode warning turned off,
     * then restores the previous warning state after a drawnow.
     */
    public void setPropertyOnMATLABThread(Object[] modObjects, Object valToSet) {
        String state = null;
        try {
            // Turning the warning off also returns its previous state, which is read here so it
            // can be restored afterwards.
            Object retVals[] = (Object[])Matlab.mtFeval("warning", new Object[] { "off", "MATLAB:handle_graphics:exceptions:SceneNode" }, 1);
            // The warning call returns a structure which in MATLAB's bindings is an Object[1][1] and the next 2 levels should give us the state string as a String
            retVals = (Object[])retVals[1];
            retVals = (Object[])retVals[0];
            state = (String)retVals[1];
        } catch (Exception ex) {

            state = null;// If we can't get the state so that we can reset it, we should not reset it.
        }
        
        
        // Use the super to to most of the heavy lifting...
        super.setPropertyOnMATLABThread(modObjects, valToSet);
        
        // Restores the warning only when the old state was read. drawnow runs first, so pending
        // rendering happens while the warning is still off.
        if (state != null) {
            try {
                Matlab.mtFeval("drawnow", new Object[] { "update" }, 0);
                Matlab.mtFeval("warning", new Object[] { state, "MATLAB:handle_graphics:exceptions:SceneNode" }, 0);
            } catch (Exception ex) {
                // Failures here are only logged, because the property has already been set by
                // then.
                Log.log(ex.toString());
            }
        }
    }
}
