/*
 * Context-menu entry offered only for entries that fProjectFileSystemEntryUtils reports as having
 * a shortcut. The constructor passes the fixed resource key, the project manager and the view
 * context to ShortcutMenuEntry.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * Edit a shortcut
 */
public class EditShortcut extends ShortcutMenuEntry
{
    public static final String RESOURCE_ID = "explorer.menu.editShortcut";

    public EditShortcut(ProjectManager projectManager, ViewContext viewContext)
    {
        super(RESOURCE_ID, projectManager, viewContext);
    }
    
    @Override
	public boolean isApplicable(FileSystemEntry fileSystemEntry) 
    {
    	return fProjectFileSystemEntryUtils.hasShortcut(fileSystemEntry);
    }
}
