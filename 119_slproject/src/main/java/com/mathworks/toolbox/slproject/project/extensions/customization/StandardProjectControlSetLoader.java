/*
 * Loads a project's control set from the given file as three nested layers, all sharing one
 * ToolboxRegistry per loader. The frozen flag is passed to the innermost layer. Either constructor
 * fixes the registry, optionally built around a supplied ProjectToolboxInstaller.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.APIContextManagingProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.ExtensionManagingProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.UserProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.ProjectControlSetLoader;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ProjectToolboxInstaller;
import com.mathworks.toolbox.slproject.project.controlset.store.toolbox.ToolboxRegistry;

import java.io.File;

public class StandardProjectControlSetLoader implements ProjectControlSetLoader {

    /**
     * One registry per loader instance, reused by every control set that loader creates.
     */
    private final ToolboxRegistry fToolboxRegistry;

    public StandardProjectControlSetLoader() {
        fToolboxRegistry = new ToolboxRegistry();
    }

    public StandardProjectControlSetLoader(ProjectToolboxInstaller toolboxInstaller) {
        fToolboxRegistry = new ToolboxRegistry(toolboxInstaller);
    }

    @Override
    public ProjectControlSet load(File delegate, boolean frozen) throws ProjectException {
        // Layers are built inside out. UserProjectControlSet reads the file,
        // APIContextManagingProjectControlSet wraps it, and
        // ExtensionManagingProjectControlSet.newInstance wraps that; the outermost object is
        // returned.
        return ExtensionManagingProjectControlSet.newInstance(
                new APIContextManagingProjectControlSet(
                        new UserProjectControlSet(delegate, frozen, fToolboxRegistry)
                )
        );
    }
}
