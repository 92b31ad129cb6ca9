/*
 * Labels the UUID specifier files reported by the project UUID manager with a fixed resource
 * string.
 */
package com.mathworks.toolbox.slproject.project.metadata.info;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.metadata.ProjectUUIDManager;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;

public class ProjectUUIDFileDescriber implements GenericFileDescriber {

    private final ProjectUUIDManager fProjectUUIDManager;

    public ProjectUUIDFileDescriber(ProjectUUIDManager projectUUIDManager) {
        fProjectUUIDManager = projectUUIDManager;
    }

    @Override
    public boolean canDescribe(File file) {
        // The file list is fetched on every call. The lookup uses File equality, which compares
        // path names, so a relative and an absolute path to the same file do not match.
        return fProjectUUIDManager.getUUIDSpecifierFiles().contains(file);
    }

    @Override
    public String getDescriptionFor(File file) throws ProjectException {
        return SlProjectResources.getString("file.describer.uuidFile");
    }

}
