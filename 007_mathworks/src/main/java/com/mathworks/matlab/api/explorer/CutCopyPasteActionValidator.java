package com.mathworks.matlab.api.explorer;

/**
 * Determines whether or not to mark cut, copy, and paste actions as enabled
 */
public interface CutCopyPasteActionValidator {
    /**
     * @return If true, the cut action is enabled.
     */
    public boolean canCut();
    
    /**
     * @return If true, the copy action is enabled.
     */
    public boolean canCopy();
    
    /**
     * @return If true, the paste action is enabled.
     */
    public boolean canPaste();
}
