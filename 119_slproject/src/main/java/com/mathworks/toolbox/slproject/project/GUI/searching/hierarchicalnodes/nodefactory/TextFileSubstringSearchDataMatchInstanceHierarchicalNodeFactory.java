package com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.nodefactory;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.BasicSearchData;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.TextFileSubstringSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.searching.hierarchicalnodes.TextFileSubstringSearchDataMatchInstanceHierarchicalNode;

/**
 * InstanceHierarchicalNodeFactory for AbstractSearchDataMatch - internal
 *
 * This Factory creates a TextFileSubstringSearchDataMatchInstanceHierarchicalNode to represent a
 * TextFileSubstringSearchDataMatch instance belonging to a BasicSearchData.
 *
 * This class is a way to allow the tree to draw specific search data matches differently
 *
 */
public class TextFileSubstringSearchDataMatchInstanceHierarchicalNodeFactory extends AbstractInstanceHierarchicalNodeFactory<AbstractSearchDataMatch>
{
    private final BasicSearchData fBasicSearchData;

    /**
     * Every node this factory creates is given this same BasicSearchData, which the matches belong
     * to.
     */
    public TextFileSubstringSearchDataMatchInstanceHierarchicalNodeFactory(final BasicSearchData basicSearchData)
    {
        fBasicSearchData = basicSearchData;
    }

    /**
     * True if searchDataMatch is a TextFileSubstringSearchDataMatch, false otherwise
     *
     * @param searchDataMatch the match to check
     * @return true if searchDataMatch is an instance of TextFileSubstringSearchDataMatch
     */
    public boolean accept(final AbstractSearchDataMatch searchDataMatch)
    {
        // create casts to TextFileSubstringSearchDataMatch without a check, so it must only
        // receive matches accepted here.
        return searchDataMatch instanceof TextFileSubstringSearchDataMatch;
    }

    /**
     * Returns a HierarchicalNode representation of searchDataMatch
     * ProjectException is handled via handler
     *
     * @param searchDataMatch element to create a Hierarchical node from
     * @param handler receives any ProjectException raised while updating the node
     * @return Hierarchical node representation of searchDataMatch
     */
    public HierarchicalNode<AbstractSearchDataMatch, ProjectException> create(final AbstractSearchDataMatch searchDataMatch, final ExceptionHandler handler)
    {
        //always return a TextFileSubstringSearchDataMatchInstanceHierarchicalNode
        final TextFileSubstringSearchDataMatchInstanceHierarchicalNode node = new TextFileSubstringSearchDataMatchInstanceHierarchicalNode(fBasicSearchData, (TextFileSubstringSearchDataMatch) searchDataMatch);

        // Failures while filling the node's list are reported to the handler instead of the
        // caller. The node is returned either way, so the tree always gets a node for the match.
        try
        {
            node.updateList();
        }
        catch(ProjectException projectException)
        {
            handler.handle(projectException);
        }

        return node;
    }
}
