/*
 * Holds a property's data type name, its current value and whether it can be edited; only the
 * value can change after construction.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

public class PropertyState {
    
    private boolean fIsWritable;
    private String fDataType;
    // Value may be in flux.
    private Object fValue;
    
    public PropertyState(String dataType, Object value, boolean isWritable) {
        fDataType = dataType;
        fValue = value;
        fIsWritable = isWritable;
    }
    
    public boolean getIsWritable() {
        return fIsWritable;
    }
    
    public void setValue(Object value) {
        fValue = value;
    }
    
    public Object getValue() {
        return fValue;
    }
    
    public String getDataType() {
        return fDataType;
    }
    
    public boolean isCallback() {
        // Exact match on the same type string that PropertyUIFactory maps to a callback editor.
        return ("MATLAB callback".equals(fDataType));
    }

    // Returns the first of the given states.
    public static PropertyState merge(PropertyState[] state) {
        // An empty array throws ArrayIndexOutOfBoundsException, and a null array throws
        // NullPointerException.
        return state[0];
    }
}
