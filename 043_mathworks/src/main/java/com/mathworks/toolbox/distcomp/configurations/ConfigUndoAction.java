package com.mathworks.toolbox.distcomp.configurations;

/**
 * Enum to hold undo/redo actions
 * 
 */
public enum ConfigUndoAction {
    /**
     * Set default configuration
     */
    SET_DEFAULT,
    
    /**
     * create a new configuration
     */
    CREATE_NEW,
    
    /**
     * Clone a configuration
     */
    CLONE,
    
    /**
     * Delete a configuration
     */
    DELETE,
    
    /**
     * Rename a configuration
     */
    RENAME,
    
    /**
     * Save a configuration
     */
    SAVE,
    
    /**
     * No actions has been done yet.
     */
    NO_UNDOREDO;
}
