/*
 * Menu item that registers the selected files as project shutdown entry points.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.AddFileInitializationAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddShutdownFile extends AddInitializationFile {
    public final static String RESOURCE_ID = "explorer.menu.addShutdown";

    public AddShutdownFile(@NotNull ProjectManager projectManager, @NotNull ViewContext viewContext) {
        super(projectManager, viewContext, RESOURCE_ID);
    }

    @Override
    public boolean isApplicable(@Nullable FileSystemEntry selectedEntity) {
        // The superclass check returns false for null before anything else, so getLocation is
        // reached only for a real entry. The added isMatlabCode test further limits shutdown to
        // MATLAB code files, a filter the startup item does not apply.
        return super.isApplicable(selectedEntity) &&
                AddFileInitializationAction.isMatlabCode(selectedEntity.getLocation().toFile());
    }

    @Override
    protected EntryPointType getType() {
        return EntryPointType.SHUTDOWN;
    }
}
