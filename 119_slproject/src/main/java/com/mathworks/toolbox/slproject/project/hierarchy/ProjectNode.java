/*
 * A node in a tree of project files, which ProjectNodeCollator walks depth-first through
 * getAllChildren.
 */
package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

public interface ProjectNode
{
    File toFile();
    boolean isEntryPoint() throws ProjectException;
    boolean isMissing();
    boolean isInProject();
    ProjectNodeStatus getStatus();
    /**
     * A ProjectException thrown here propagates out of the collator's traversal and ends it.
     */
    Collection<ProjectNode> getAllChildren() throws ProjectException;
}
