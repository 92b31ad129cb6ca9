/*
 * Gives row-indexed access to the property values of an inspector table.
 */
package com.mathworks.mlwidgets.inspector;

public interface AutopilotInspectorTable {

    AutopilotPropertyValue getValue(int row);
    
}
