package com.mathworks.toolbox.slproject.project.undo;

import java.util.Collection;

/**
 * UndoableDescription provides descriptive information related to a given UndoableCommand.
 * 
 * getDescription(): Used as a textual description of the top-level command.
 * getDetailedDescription(): A more detailed description of the command.
 * getAffectedItemDescriptions(): Returns descriptions of the items that are relevant to the
 *  command. 
 */
public interface UndoableDescription {
    /**
     * Report whether execute and undo may be run. NullCommand returns false for both.
     */
    public boolean isExecutable();
    public boolean isUndoable();
    
    public String getDescription();
    public String getDetailedDescription();
    /**
     * This may return null, as ValidCommand does when built with null.
     */
    public Collection<String> getAffectedItemDescriptions();
}
