/*
 * Menu item that removes the custom icon from project entry points. isApplicable offers it only
 * for entries outside referenced projects whose status is ENTRY_POINT and whose entry point
 * currently has an icon. The action gathers the selected entry points through SetEntryPointIcon.
 * It then writes each one back through the entry point manager as a definition built from the
 * entry with its icon set to null.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.ProjectFileSystemEntryUtils;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuActionProvider;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collection;

public class ClearEntryPointIcon extends FileMenuActionProvider {
    public static final String RESOURCE_ID = "explorer.menu.clearEntryPointIcon";
    private final EntryPointManager fEntryPointManager;
    private final ProjectFileSystemEntryUtils fFileSystemEntryUtils;

    public ClearEntryPointIcon(@NotNull ProjectManagementSet projectManagementSet,
                               @NotNull ViewContext viewContext) {
        super(RESOURCE_ID, projectManagementSet, viewContext);
        // Unlike AbstractProjectFileSystemEntryMenuItem, the entry point manager and utils here
        // take the set's project manager directly, with no weak-reference wrapper.
        final ProjectManager projectManager = projectManagementSet.getProjectManager();
        this.fEntryPointManager = projectManager.getEntryPointManager();
        fFileSystemEntryUtils = new ProjectFileSystemEntryUtils(projectManager);
    }

    @Override
    public boolean isApplicable(@Nullable FileSystemEntry selectedEntity) {
        return !fFileSystemEntryUtils.isFileInReferencedProject(selectedEntity) &&

                fFileSystemEntryUtils.getFilesProjectStatus(selectedEntity).equals(ProjectNodeStatus.ENTRY_POINT) &&
                hasIcon(selectedEntity);
    }

    /**
     * A ProjectException is logged and treated as having no icon, so it does not propagate out of
     * isApplicable.
     */
    private boolean hasIcon(FileSystemEntry selectedEntity) {
        try {
            return fEntryPointManager.getEntryPoint(selectedEntity.getLocation().toFile()).getIcon() != null;
        }
        catch (ProjectException e) {
            ProjectExceptionHandler.logException(e);
            return false;
        }
    }

    @Override
    protected FileMenuAction createAction() {
        return new FileMenuAction() {
            public void run(Collection<File> files) throws ProjectException {
                final Collection<EntryPoint> entryPoints = SetEntryPointIcon.getSelectedEntryPoints(files, fEntryPointManager);

                for (EntryPoint entry : entryPoints) {
                    // The definition is built from the existing entry with only the icon cleared,
                    // and setEntryPoint stores it back in place of the old entry.
                    fEntryPointManager.setEntryPoint(new EntryPointDefinition(entry).setIcon(null));
                }
            }

            // Accepts every entry; whether the item is offered has already been decided by
            // isApplicable.
            public boolean accept(FileSystemEntry fileSystemEntry) {
                return true;
            }
        };
    }
}
