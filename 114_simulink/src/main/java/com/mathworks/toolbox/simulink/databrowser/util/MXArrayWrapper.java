package com.mathworks.toolbox.simulink.databrowser.util;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.simulink.util.simulink.Simulink;

/**
 * Wraps an MLArrayRef value as a bean property. New values set through
 * the property are handed to the MATLAB function for postprocessing
 * instead of being stored directly.
 */

public class MXArrayWrapper {
    private MLArrayRef     fValue;
    private String         fVariableName;

    private String         fMFunctionName = "slexplr";
    private String         fActionCommand = "PostprocessMXArrayEditing";


    public MXArrayWrapper(MLArrayRef value, String name) {
        fValue = value;
        fVariableName = name;
    }


    public MLArrayRef getValue() {
        return fValue;
    }


    /**
     * The value is not stored here. It is passed to the MATLAB function with this wrapper, and
     * getValue keeps returning the old value until updateValue is called.
     */
    public void setValue(MLArrayRef value) {
        Simulink.getSimulinkInstance().feval(fMFunctionName, fActionCommand,
                                             this, fVariableName, value, 0, null);
    }


    /**
     * This is the only method that replaces the held value.
     */
    public void updateValue(MLArrayRef value) {
        fValue = value;
    }
}
