/*
 * Base for sections that add entry point menu items for a file selection, holding the project's
 * EntryPointManager and the ViewContext used to report errors. Subclasses implement addToMenu to
 * append their items to a given menu.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.sections;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;

import java.util.Collection;

import javax.swing.JMenu;

public abstract class EntryPointMenuItems {

    protected final EntryPointManager fEntryPointManager;
    protected final ViewContext fViewContext;

    protected EntryPointMenuItems(ProjectManager projectManager, ViewContext viewContext) {
        fEntryPointManager = projectManager.getEntryPointManager();
        fViewContext = viewContext;
    }
    
    public abstract void addToMenu(JMenu menu, Collection<FileSystemEntry> entries);

}
