package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;

/**
 * Project node which indicates that a child of the project
 * root is outside the project root
 */
public class OutsideProjectRootFile extends AbstractProjectNode
{
    /**
     * Built by ProjectNodeFactory for any file the project root does not contain. Its status never
     * depends on the file itself.
     */
    public OutsideProjectRootFile(File file, ProjectManager projectManager)
    {
        super(file, projectManager);
    }

    @Override
    public boolean isInProject()
    {
        return false;
    }

    @Override
    public String toString()
    {
        return "File Outside Project Root: " + this.toFile().toString();
    }

    @Override
    public ProjectNodeStatus getStatus()
    {
        return ProjectNodeStatus.OUTSIDE_PROJECT_ROOT;
    }
}
