/*
 * Selection source that maps the changeset from the source control status cache onto vertices of
 * the dependency manager's current graph. The mapping is done with GraphUtils.getVertices.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.impact;

import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.toolbox.slproject.extensions.dependency.DependencyManager;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;

import java.util.Collection;

public class ModifiedFilesSelectionType implements SelectionType {

    private final DependencyManager fDependencyManager;
    private final CmStatusCache     fCMStatusCache;

    public ModifiedFilesSelectionType(final DependencyManager dependencyManager,
                                      final CmStatusCache statusCache) {
        fDependencyManager = dependencyManager;
        fCMStatusCache = statusCache;
    }

    public Collection<DependencyVertex> getSelected() {
        // The graph and the changeset are both read on each call, so the result tracks the latest
        // status instead of a snapshot taken at construction.
        return GraphUtils.getVertices(fDependencyManager.getDependencyGraph(), fCMStatusCache.getChangeset());
    }
}
