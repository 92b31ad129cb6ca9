package com.mathworks.toolbox.distcomp.configurations;

/**
 * Interface for any listener that wants to access information about undo and redo actions.
 * 
 */
public interface ConfigUndoStateListener {
    /**
     * This method is called whenever the undo/redo state changes.
     * @param undoAction
     * @param undoName
     * @param redoAction
     * @param redoName
     */
    public void stateChange(ConfigUndoAction undoAction,
                            String undoName,
                            ConfigUndoAction redoAction,
                            String redoName);
}
