/*
 * Menu item that creates a shortcut for a project file.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateShortcut extends ShortcutMenuEntry {
    public final static String RESOURCE_ID = "explorer.menu.addEntryPoint";

    public CreateShortcut(@NotNull ProjectManager projectManager,
                          @NotNull ViewContext viewContext) {
        super(RESOURCE_ID, projectManager, viewContext);
    }

    @Override
    public boolean isApplicable(@Nullable FileSystemEntry selectedEntity) {
        // The null check comes first, so the utility calls always receive a real entry. The item
        // is offered only for files, not folders, that are in the project and have no shortcut
        // yet.
        return selectedEntity != null && fProjectFileSystemEntryUtils.isFileInProject(selectedEntity) &&
                !fProjectFileSystemEntryUtils.hasShortcut(selectedEntity)
                && !selectedEntity.isFolder();
    }
}
