/*
 * Supplies an AutopilotInspectorTable for row-indexed access to property values.
 */
package com.mathworks.mlwidgets.inspector;

public interface AutopilotTableAccessor {
    
    AutopilotInspectorTable getAutopilotAccessor();

}
