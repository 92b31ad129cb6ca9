package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.toolstrip.factory.TSToolSet;

/**
 * Interface for the Widget Controller used in the Tests tab of the Editor Tool Strip
 */
public interface ToolSetActionController {
    /**
     * Sets up the actions
     * 
     * @param editorLiaison is the Liaison of current document's editor.
     */
    void setupActions(EditorLiaison editorLiaison);
    
    /**
     * Tears down the actions
     */
    void teardownActions();
    
    /**
     * Enables the contextual actions
     */
    void enableContextualActions();
    
    /**
     * Disables the contextual actions
     */
    void disableContextualActions();

    /**
     * @return instance of the {@link TSToolSet} of the widget
     */
    TSToolSet getTSToolSet();
    
}
