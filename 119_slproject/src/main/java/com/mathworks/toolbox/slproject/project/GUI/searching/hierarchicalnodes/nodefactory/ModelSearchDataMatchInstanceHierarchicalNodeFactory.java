/*
 * Builds tree nodes for individual matches within one model's search data. accept admits only
 * SimulinkLoadsaveMatch values, and create pairs such a match with the ModelSearchData fixed at
 * construction. create then runs updateList on the node and passes any ProjectException to the
 * supplied handler. Unlike the model-level factory, the handler is used only for that failure and
 * is not given to the node.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.ModelSearchData;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.util.SimulinkLoadsaveMatch;
import com.mathworks.toolbox.shared.computils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.ModelSearchDataMatchInstanceHierarchicalNode;

public class ModelSearchDataMatchInstanceHierarchicalNodeFactory extends AbstractInstanceHierarchicalNodeFactory<AbstractSearchDataMatch>
{
    /**
     * This parent search data is shared by every match node the factory creates, so one factory
     * instance serves the matches of a single model.
     */
    private final ModelSearchData fModelSearchData;

    public ModelSearchDataMatchInstanceHierarchicalNodeFactory(final ModelSearchData modelSearchData)
    {
        super();
        fModelSearchData = modelSearchData;
    }

    @Override
    public boolean accept(final AbstractSearchDataMatch value)
    {
        return value instanceof SimulinkLoadsaveMatch;
    }

    @Override
    public HierarchicalNode<AbstractSearchDataMatch, ProjectException> create(final AbstractSearchDataMatch value,
                                                                              final ExceptionHandler exceptionHandler)
    {
        // The cast is valid only when accept returned true; any other AbstractSearchDataMatch
        // subtype raises ClassCastException.
        final ModelSearchDataMatchInstanceHierarchicalNode node = new ModelSearchDataMatchInstanceHierarchicalNode(fModelSearchData,
                                                                                                                  (SimulinkLoadsaveMatch)value);
        try
        {
            node.updateList();
        }
        catch ( ProjectException e )
        {
            // The error is handled here, not thrown, so the node is returned even when updateList
            // fails.
            exceptionHandler.handle(e);
        }

        return node;
    }
}
