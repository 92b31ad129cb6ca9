/*
 * Refuses every shortcut-changing call on an entry point facade for a referenced project by
 * throwing ReferencedProjectIsReadOnlyException; methods not overridden here are left to the
 * superclass, which receives the wrapped facade.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

public class ReferencedProjectEntryPointManagerFacadeDecorator extends EntryPointManagerFacadeDecorator {
    /**
     * The delegate goes to the superclass, and this class keeps no state of its own.
     */
    public ReferencedProjectEntryPointManagerFacadeDecorator(EntryPointManagerFacade delegate) {
        super(delegate);
    }
    
    @Override
    public EntryPoint createShortcut(char[] name, char[] path) throws MatlabAPIException {
        // Throws before reading any argument, so a null name or path gets the same read-only
        // exception.
        throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
    public EntryPointDefinition createShortcut(char[] group, char[] name, char[] path) throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
    public void removeShortcut(char[] name, char[] group, char[] path) throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
    public void setName(char[] oldName, char[] newName) throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
    public void setGroup(char[] oldGroup, char[] newGroup) throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
    
    @Override
    public void setType(char[] name, EntryPointType type) throws MatlabAPIException {
        throw new ReferencedProjectIsReadOnlyException();
    }
}
