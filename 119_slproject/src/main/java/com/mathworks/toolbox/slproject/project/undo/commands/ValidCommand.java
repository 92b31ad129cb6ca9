/*
 * Base for commands that are always executable and undoable and need no revalidation, so
 * validation returns the same instance. Subclasses supply execute and undo, and the description
 * strings are fixed at construction.
 */
package com.mathworks.toolbox.slproject.project.undo.commands;

import com.mathworks.toolbox.slproject.project.undo.UndoableCommand;

import java.util.ArrayList;
import java.util.Collection;

public abstract class ValidCommand implements UndoableCommand {
    private final String fDescription;
    private final String fDetailedDescription;
    private final Collection<String> fItemDescriptions;
    
    public ValidCommand(String description, String detailedDescription, Collection<String> itemDescriptions) {
        fDescription = description;
        fDetailedDescription = detailedDescription;
        // A defensive copy that keeps null as null, so getAffectedItemDescriptions can return
        // null.
        fItemDescriptions = itemDescriptions == null ? null : new ArrayList<String>(itemDescriptions);
    }
    
    public UndoableCommand validateExecute() {
        return this;
    }
    
    public UndoableCommand validateUndo() {
        return this;
    }
    
    public boolean isExecutable() {
        return true;
    }
    
    public boolean isUndoable() {
        return true;
    }
    
    public String getDescription() {
        return fDescription;
    }
    
    public String getDetailedDescription() {
        return fDetailedDescription;
    }
    
    public Collection<String> getAffectedItemDescriptions() {
        return fItemDescriptions == null ? null : new ArrayList<String>(fItemDescriptions);
    }
}
