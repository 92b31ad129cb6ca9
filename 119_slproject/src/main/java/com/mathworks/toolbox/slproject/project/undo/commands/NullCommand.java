/*
 * Placeholder command that can neither run nor be undone. Both flags are false, execute and undo
 * throw CoreProjectException with a message key, and validation returns the same instance. It only
 * carries the descriptions given at construction.
 */
package com.mathworks.toolbox.slproject.project.undo.commands;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;

import java.util.Collection;

public class NullCommand implements UndoableCommand {
    private final String fDescription;
    private final String fDetailedDescription;
    private final Collection<String> fItemDescriptions;
    
    public NullCommand(String description, String detailedDescription, Collection<String> itemDescriptions) {
        fDescription = description;
        fDetailedDescription = detailedDescription;
        fItemDescriptions = itemDescriptions;
    }
    
    public void execute() throws ProjectException {
        throw new CoreProjectException("undo.command.nullExecute.error"); //$NON-NLS-1$
    }
    
    public void undo() throws ProjectException {
        throw new CoreProjectException("undo.command.nullUndo.error"); //$NON-NLS-1$
    }
    
    public UndoableCommand validateExecute() {
        return this;
    }
    
    public UndoableCommand validateUndo() {
        return this;
    }
    
    public boolean isExecutable() {
        return false;
    }
    
    public boolean isUndoable() {
        return false;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public String getDetailedDescription() {
        return fDetailedDescription;
    }
    
    public Collection<String> getAffectedItemDescriptions() {
        // Returns the stored collection itself, not a copy, and it is null if null was passed in.
        return this.fItemDescriptions;
    }
}
