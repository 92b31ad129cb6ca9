/*
 * Builds tree nodes for model-level search results. accept admits only ModelSearchData values, and
 * create wraps one in a node that shares this factory's project manager. create then runs
 * updateList on the new node and passes any ProjectException to the caller's handler instead of
 * throwing it. Callers should check accept first, because create casts its argument without
 * checking.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.AbstractSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.ModelSearchDataInstanceHierarchicalNode;
import com.mathworks.toolbox.slproject.project.ProjectManager;

public class ModelSearchDataInstanceHierarchicalNodeFactory extends AbstractInstanceHierarchicalNodeFactory<AbstractSearchData>
{
    /**
     * Every node this factory creates receives this same project manager.
     */
    private final ProjectManager fProjectManager;

    public ModelSearchDataInstanceHierarchicalNodeFactory(final ProjectManager projectManager)
    {
        super();
        fProjectManager = projectManager;
    }

    @Override
    public boolean accept(final AbstractSearchData value)
    {
        return value instanceof ModelSearchData;
    }

    @Override
    public HierarchicalNode<AbstractSearchData, ProjectException> create(final AbstractSearchData value,
                                                                         final ExceptionHandler exceptionHandler)
    {
        // The cast relies on accept having returned true for this value; any other
        // AbstractSearchData subtype raises ClassCastException here.
        final ModelSearchDataInstanceHierarchicalNode node = new ModelSearchDataInstanceHierarchicalNode(fProjectManager,
                                                                                                         (ModelSearchData)value,
                                                                                                         exceptionHandler);
        try
        {
            node.updateList();
        }
        catch ( ProjectException e )
        {
            // The failure is reported rather than rethrown, so the caller still gets the node, not
            // null.
            exceptionHandler.handle(e);
        }

        return node;
    }
}
