/*
 * Exposes a property value's text, whether it is editable, and its tree state.
 */
package com.mathworks.mlwidgets.inspector;

public interface AutopilotPropertyValue {

    String getValueAsText();
    
    boolean isEditable();
    
    boolean isLeaf();
    
    boolean isExpanded();
    
    
}
