/*
 * Node for a referenced project or for a file inside one. It is never reported as in the project,
 * and its status is always REFERENCED_PROJECT. Its children come from the disk listing alone, with
 * ignored directories and names removed, and each child becomes another ReferencedProjectNode
 * without being classified again. So the whole subtree below a referenced node keeps that status.
 */
package com.mathworks.toolbox.slproject.project.metadata.ProjectFileHierarchy;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeStatus;

import java.io.File;
import java.util.Collection;

/**
 * Implements a node for a referenced project
 */
public class ReferencedProjectNode extends AbstractProjectNode
{
    ReferencedProjectNode(File file, ProjectManager projectManager)
    {
        super(file, projectManager);
    }

    @Override
    public boolean isInProject()
    {
        return false;
    }

    @Override
    public ProjectNodeStatus getStatus()
    {
        return ProjectNodeStatus.REFERENCED_PROJECT;
    }

    @Override
    public Collection<ProjectNode> getAllChildren() throws ProjectException
    {
        // Unlike the base class, this neither asks the manager for managed children nor calls
        // getNodeFromFile.
        return ListTransformer.transform(this.getChildFilesUnderProjectRoot(), new SafeTransformer<File, ProjectNode>()
        {
            @Override
            public ProjectNode transform(final File file)
            {
                return new ReferencedProjectNode(file, fProjectManager);
            }
        });
    }

    @Override
    public String toString()
    {
        return "Referenced Project: " + this.toFile().toString();
    }
}
