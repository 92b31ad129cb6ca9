package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableCommand;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;

/**
 * Extension to {@link UndoableCommand} that allows notifications to be sent out when merge
 * actions are being executed or undone.
 * 
 */
public interface MergeAction extends UndoableCommand {

    /**
     * Adds a listener to this merge action such that message callbacks will be received while the action is being
     * executed or reverted.
     * 
     * @param listener The listener, must not be null
     */
    void addListener(MessageListener<String> listener);
    
}
