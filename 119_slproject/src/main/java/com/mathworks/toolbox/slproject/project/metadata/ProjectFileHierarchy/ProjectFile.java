/*
 * Node for a file the project manages; isInProject is always true and the status is worked out
 * again on each call from manager state.
 */
package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;

/**
 * Implements a file that is managed by the project
 */
class ProjectFile extends AbstractProjectNode
{
    ProjectFile(File file, ProjectManager projectManager)
    {
        super(file, projectManager);
    }


    @Override
    public boolean isInProject()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return "Managed File: " + this.toFile().toString();
    }

    @Override
    public ProjectNodeStatus getStatus()
    {
        // Missing takes precedence, so a missing file registered as an entry point reports
        // MISSING. Any exception, runtime ones included, becomes ERROR instead of propagating.
        try {
            if (isMissing()) {
                return ProjectNodeStatus.MISSING;
            } else if (isEntryPoint()) {
                return ProjectNodeStatus.ENTRY_POINT;
            }
        } catch (Exception e) {
            return ProjectNodeStatus.ERROR;
        }

        return ProjectNodeStatus.IN_PROJECT;
    }
}
