/*
 * Menu item that registers the selected files as project startup entry points. It keeps the
 * inherited applicability rules, without the MATLAB-code filter the shutdown item adds.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.project.ConcreteActions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import org.jetbrains.annotations.NotNull;

public class AddStartupFile extends AddInitializationFile {

    public final static String RESOURCE_ID = "explorer.menu.addStartup";

    public AddStartupFile(@NotNull ProjectManager projectManager, @NotNull ViewContext viewContext) {
        super(projectManager, viewContext, RESOURCE_ID);
    }

    @Override
    protected EntryPointType getType() {
        return EntryPointType.STARTUP;
    }
}
