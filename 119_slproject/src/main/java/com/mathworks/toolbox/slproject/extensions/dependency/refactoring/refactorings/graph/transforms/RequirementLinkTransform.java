/*
 * Passes every edge to the base filter. For requirement links on their source side, it also adds a
 * reversed copy from the downstream vertex back to the upstream vertex.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.edges.ReversedDependencyEdge;

public class RequirementLinkTransform extends AbstractDependencyGraphFilter {

    @Override
    public void addEdge(DependencyGraphBuilder dependencyGraphBuilder, DependencyGraph graph, DependencyEdge edge) {
        super.addEdge(dependencyGraphBuilder, graph, edge);

        // Both tests must hold. The base type of the reference type, not the type itself, must be
        // requirement info, so any type built on it matches. The relationship type must be source.
        // Other edges get only the base handling.
        if ((edge.getReferenceType().getBaseType() == Types.REQUIREMENT_INFO) && (edge.getRelationshipType() == Types.SOURCE)) {
            dependencyGraphBuilder.addEdge(graph.getDownstreamVertex(edge), graph.getUpstreamVertex(edge), new ReversedDependencyEdge(edge, true));
        }
    }
}
