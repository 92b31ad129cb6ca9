package com.mathworks.toolbox.slproject.project.extensions.customization;

import com.mathworks.toolbox.cmlinkutils.searching.searchers.searchdata.util.AbstractSearchDataMatch;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

/**
 * A simple {@link HierarchicalNodeDoubleClickAction} provider containing the {@link
 * #provide()} method for providing reverse annotation double click instances.
 */
public interface SearchReverseAnnotationDoubleClickActionProvider {

    /**
     * Provides a collection of {@link HierarchicalNodeDoubleClickAction} instances.
     *
     * @return the provided {@link HierarchicalNodeDoubleClickAction} instances.
     */
    Collection<HierarchicalNodeDoubleClickAction<AbstractSearchDataMatch, ProjectException>> provide();
}
