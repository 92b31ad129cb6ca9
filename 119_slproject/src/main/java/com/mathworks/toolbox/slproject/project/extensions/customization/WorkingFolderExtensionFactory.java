/*
 * Declares a single factory method that builds a WorkingFolderExtension for a given
 * ProjectManager.
 */
package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;

public interface WorkingFolderExtensionFactory {
    WorkingFolderExtension create(ProjectManager pm);
}
