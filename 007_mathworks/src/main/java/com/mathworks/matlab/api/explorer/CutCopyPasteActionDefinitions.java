package com.mathworks.matlab.api.explorer;

/**
 * This interface declares methods corresponding to standard clipboard
 * services: cut and copy.
 */
public interface CutCopyPasteActionDefinitions {
    /**
     * Called when copy is invoked.
     * 
     * @param event related to the copy action
     */
    public void copy(ActionInput event);
    
    /**
     * Called when cut is invoked.
     * 
     * @param event related to the cut action
     */
    public void cut(ActionInput event);
}
