/*
 * Builds tree nodes for BasicSearchData. accept picks out BasicSearchData instances, and create
 * wraps one in a node that shares the project manager, fills the node's list straight away, and
 * passes any failure to the caller's handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.BasicSearchDataInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;

/**
 * InstanceHierarchicalNodeFactory for BasicSearchData - internal
 *
 * This Factory creates a BasicSearchDataInstanceHierarchicalNode to represent a
 * BasicSearchData instance.
 *
 */
public class BasicSearchDataInstanceHierarchicalNodeFactory extends AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>
{
    private final ProjectManager fProjectManager;

    public BasicSearchDataInstanceHierarchicalNodeFactory(final ProjectManager projectManager)
    {
        fProjectManager = projectManager;
    }

    public boolean accept(final AbstractSearchData searchData)
    {
        return searchData instanceof BasicSearchData;
    }

    public HierarchicalNode<AbstractSearchData, ProjectException> create(final AbstractSearchData searchData, final ExceptionHandler handler)
    {
        // The cast relies on accept having returned true for this element; any other
        // AbstractSearchData subtype would throw ClassCastException here.
        final BasicSearchDataInstanceHierarchicalNode node = new BasicSearchDataInstanceHierarchicalNode(fProjectManager, (BasicSearchData) searchData, handler);
        try
        {
            // If filling the list fails, the ProjectException goes to the handler and the node is
            // still returned, so a caller can receive a node whose list was not filled.
            node.updateList();
        }
        catch (ProjectException e)
        {
            handler.handle(e);
        }
        return node;
    }

}
