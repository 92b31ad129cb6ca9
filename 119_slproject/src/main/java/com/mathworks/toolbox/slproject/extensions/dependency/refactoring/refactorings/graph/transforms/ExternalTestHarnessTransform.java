/*
 * Rebuilds each edge of a dependency graph into a builder with its original endpoints, then adds
 * extra edges for test harness links. An external test harness edge also yields, for each test
 * harness info edge leaving its target, a new test harness info dependency back to the harness
 * edge's source. A test harness info edge also gets a reversed copy.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.edges.ReversedDependencyEdge;

public class ExternalTestHarnessTransform extends AbstractDependencyGraphFilter {

    @Override
    public void addEdge(DependencyGraphBuilder dependencyGraphBuilder, DependencyGraph graph, DependencyEdge edge) {
        // Endpoints are read from the source graph. The edge is re-added directly to the builder
        // rather than through the base filter, so every edge is kept whatever its type.
        DependencyVertex upstream = graph.getUpstreamVertex(edge);
        DependencyVertex downstream = graph.getDownstreamVertex(edge);
        dependencyGraphBuilder.addEdge(upstream, downstream, edge);

        if (edge.getReferenceType() == Types.EXTERNAL_TEST_HARNESS) {
            addDummyTestHarnessInfoEdge(dependencyGraphBuilder, graph, edge);
        } else  if (edge.getReferenceType() == Types.TEST_HARNESS_INFO) {
            // The reversed copy runs from the info edge's downstream vertex to its upstream
            // vertex, so the built graph holds the link in both directions.
            dependencyGraphBuilder.addEdge(downstream, upstream, new ReversedDependencyEdge(edge, true));
        }
    }

    private void addDummyTestHarnessInfoEdge(DependencyGraphBuilder dependencyGraphBuilder, DependencyGraph graph, DependencyEdge edge) {
        for (DependencyEdge e : graph.getDownstreamEdges(graph.getDownstreamVertex(edge))) {
            if (e.getReferenceType() == Types.TEST_HARNESS_INFO) {
                dependencyGraphBuilder.addDependency(graph.getDownstreamVertex(e), null, graph.getUpstreamVertex(edge), null,
                        Types.TEST_HARNESS_INFO.getUUID());
            }

        }
    }
}
