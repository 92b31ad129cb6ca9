/*
 * Passes every edge to the base filter, then gives each forwarding table edge an extra copy that
 * starts and ends at that edge's upstream vertex.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;

public class LibraryForwardingTableTransform extends AbstractDependencyGraphFilter {

    @Override
    public void addEdge(DependencyGraphBuilder dependencyGraphBuilder, DependencyGraph graph, DependencyEdge edge) {
        // The base handling runs first for all edges, so the self-loop is added alongside the
        // normal edge rather than in place of it.
        super.addEdge(dependencyGraphBuilder, graph, edge);

        if (edge.getReferenceType() == Types.FORWARDING_TABLE) {
            // Only the upstream end is used; the edge's downstream vertex plays no part in the
            // added copy.
            DependencyVertex vertex = graph.getUpstreamVertex(edge);
            dependencyGraphBuilder.addEdge(vertex, vertex, edge); // Add forwarding table as self-reference
        }
    }
}
