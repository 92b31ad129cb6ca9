/*
 * Keeps only those edges whose reference type the registry lists as a folder rename type, and
 * passes them to the base filter; edges of any other type are dropped.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyType;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;

import java.util.Collection;

public class FolderRenameFilter extends AbstractDependencyGraphFilter {

    /**
     * Read once from the registry at construction and then consulted for every edge.
     */
    private final Collection<DependencyType> fFolderRenameTypes;

    public FolderRenameFilter(DependencyRegistry registry) {
        fFolderRenameTypes = registry.getFolderRenameTypes();
    }

    @Override
    public void addEdge(DependencyGraphBuilder graphBuilder, DependencyGraph graph, DependencyEdge edge) {
        // Matching is by membership of the edge's reference type in the collection. An edge that
        // does not match is simply not forwarded, so it is absent from what this filter builds.
        if (fFolderRenameTypes.contains(edge.getReferenceType())) {
            super.addEdge(graphBuilder, graph, edge);
        }
    }
}
