/*
 * Connects the default working folders to the project's extension mechanism: each create call
 * builds a new ProjectStartUpFolderSet bound to the given project manager.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.api;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.WorkingFolderExtensionFactory;
import com.mathworks.toolbox.slproject.project.workingfolder.providers.ProjectStartUpFolderSet;

public class ProjectStartupFolderProviderFactory implements WorkingFolderExtensionFactory {
    @Override
    public com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension create(final ProjectManager projectManager) {
        return new ProjectStartUpFolderSet(projectManager);
    }
}
