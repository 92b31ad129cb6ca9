package com.mathworks.toolbox.rptgenxmlcomp.comparison.merge;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.MessageListener;

/**
 * Extends {@link MessageListener} to provide extra notification hooks relevant specifically to {@link MergeAction}
 * instances.
 * 
 */
public interface MergeActionListener extends MessageListener<String> {

    /**
     * Called once the {@link MergeAction} is executed.
     */
    void mergeActionFinished();
    
    /**
     * Called once the {@link MergeAction} has begun.
     */
    void mergeActionStarted();
    
   
}
