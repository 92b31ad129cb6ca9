package com.mathworks.toolbox.distcomp.configui.properties;

/**
 * Callers call commitEdit before getValue so pending edits are not lost.
 */
public interface EditModePropertyValue extends PropertyValue {
    
    /**
     * Commit the PropertyValue object in the edit mode state, for
     * instance, if a FlintTextField has been recently edited, call commitEdit
     * to make sure that edits are not ignored.
     */
    public void commitEdit();
}
