/*
 * Shared logic for menu items that register project files as startup or shutdown entry points,
 * with the concrete type supplied by getType. isApplicable offers the item only for a non-null,
 * non-folder file that is in this project, not in a referenced one, and not already registered
 * with that type. run loads an entry point command specification, adds a command for each file not
 * yet of that type, and applies the result.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.specification.EntryPointCommandSpecification;
import com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.FileMenuAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.managers.ListenerLocalizedProjectManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collection;

abstract class AddInitializationFile extends AbstractProjectFileSystemEntryMenuItem implements FileMenuAction {

    AddInitializationFile(@NotNull ProjectManager projectManager, @NotNull ViewContext viewContext, @NotNull String resourceId) {
        super(resourceId, projectManager, viewContext);
    }

    public void run(Collection<File> files) throws ProjectException {
        // update runs before any command is added, and apply runs once after the loop, so all
        // additions go through a single specification.
        final EntryPointCommandSpecification entryPointCommandSpecification = EntryPointCommandSpecification.newInstance(new ListenerLocalizedProjectManager(fProjectManager), fViewContext);
        entryPointCommandSpecification.update();
        final EntryPointType type = getType();

        for (File file : files) {
            // Files already of this type are skipped, so repeating the action on the same
            // selection adds no command for them.
            if (!hasEntryPointType(type, file, fProjectManager))
                entryPointCommandSpecification.addCommand(file, type);
        }
        entryPointCommandSpecification.apply();
    }

    /**
     *
     * @return the type of initialization, {@code EntryPointType.STARTUP} or {@code EntryPointType.SHUTDOWN}
     */
    protected abstract EntryPointType getType();

    @Override
    public boolean isApplicable(@Nullable FileSystemEntry selectedEntity) {
        return selectedEntity != null && !selectedEntity.isFolder() && !isFileInReferencedProject(selectedEntity) &&
                isFileInProject(selectedEntity) &&
                !hasEntryPointType(getType(), selectedEntity.getLocation().toFile(), fProjectManager);
    }

    /**
     * Returns false both when the file has no entry point and when the lookup throws. A file
     * registered as STARTUP gives false for SHUTDOWN, so the other item can still be offered for
     * it.
     */
    static boolean hasEntryPointType(@NotNull EntryPointType pointType, @NotNull File location, @NotNull ProjectManager projectManager) {
        try {
            final EntryPoint entryPoint = projectManager.getEntryPointManager().getEntryPoint(location);
            if (entryPoint == null)
                return false;
            return entryPoint.getType() == pointType;
        }
        catch (ProjectException e) {
            return false;
        }
    }
}
