package com.mathworks.toolbox.distcomp.configui;

/**
 * An interface for updating the UI 
 */
interface UIUpdater<P> {
    /**
     * Update the UI with the given result.
     * @param result the result for the update
     */
    void updateUI(P result);
}
