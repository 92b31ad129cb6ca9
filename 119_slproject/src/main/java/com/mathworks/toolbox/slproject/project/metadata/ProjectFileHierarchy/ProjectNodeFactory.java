/*
 * Builds nodes for the project tree, starting from the project root. Files outside the root become
 * OutsideProjectRootFile; everything else is classified by AbstractProjectNode.getNodeFromFile.
 * The factory holds only the manager.
 */
package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;

import java.io.File;

/**
 * Generates ProjectNode objects from File objects
 */
public class ProjectNodeFactory
{
    private final ProjectManager fProjectManager;

    public ProjectNodeFactory(final ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    public ProjectNode getRootProjectNode() throws ProjectException
    {
        return getProjectNode(fProjectManager.getProjectRoot());
    }

    public ProjectNode getProjectNode(final File file) throws ProjectException
    {
        // The containment test comes first, so a file outside the root never reaches the
        // referenced, managed or unmanaged checks.
        if (!fProjectManager.isFileContainedWithinProjectRoot(file)) {
            return new OutsideProjectRootFile(file, fProjectManager);
        } else {
            return AbstractProjectNode.getNodeFromFile(file, fProjectManager);
        }
    }
}
