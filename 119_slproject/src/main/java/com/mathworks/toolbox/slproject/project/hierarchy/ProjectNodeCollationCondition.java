/*
 * Predicate deciding whether ProjectNodeCollator collects a node and descends into its children.
 */
package com.mathworks.toolbox.slproject.project.hierarchy;

public interface ProjectNodeCollationCondition
{
    boolean accept(ProjectNode childNode);
}
