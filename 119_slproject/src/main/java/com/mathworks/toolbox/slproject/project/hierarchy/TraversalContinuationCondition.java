/*
 * Callback for ProjectNodeCollator: returning false on a node skips that node's children, and true
 * descends into them.
 */
package com.mathworks.toolbox.slproject.project.hierarchy;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface TraversalContinuationCondition
{
    boolean moveForward(ProjectNode currentNode) throws ProjectException;
}
