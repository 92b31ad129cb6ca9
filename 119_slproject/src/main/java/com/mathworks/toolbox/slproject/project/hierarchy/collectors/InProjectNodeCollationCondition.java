/*
 * Accepts a project node for collation only when the node reports that it is in the project; every
 * other node is rejected.
 */
package com.mathworks.toolbox.slproject.project.hierarchy.collectors;

import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNode;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectNodeCollationCondition;

public class InProjectNodeCollationCondition implements ProjectNodeCollationCondition
{
    public boolean accept( ProjectNode node )
    {
        return node.isInProject();
    }
}
