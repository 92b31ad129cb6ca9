/*
 * Rebuilds a dependency graph with every vertex and every edge kept, deciding per edge whether to
 * flip its ends. Vertices pass straight to the builder. Edges whose reference type reduces to
 * requirement info are added downstream-to-upstream inside a wrapper, and all others are added
 * unchanged in their original direction.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.edges.ReversedDependencyEdge;

/**
 * Copies the graph, reversing the direction of edges whose reference type is based on requirement info.
 */
public class RequirementsFilter extends AbstractDependencyGraphFilter
{
    @Override
    public void addVertex(final DependencyGraphBuilder builder,
                          final DependencyGraph source, final DependencyVertex vertexToAdd)
    {
        builder.addVertex(vertexToAdd);
    }

    @Override
    public void addEdge(final DependencyGraphBuilder builder,
                        final DependencyGraph source, final DependencyEdge edgeToAdd)
    {
        // The base type is compared, not the reference type itself, so any reference type whose
        // base is requirement info is reversed too.
        if (edgeToAdd.getReferenceType().getBaseType().equals(Types.REQUIREMENT_INFO))
        {
            final DependencyEdge reversedEdge = new ReversedDependencyEdge(edgeToAdd);
            // The argument order is swapped here, and the builder receives the wrapper rather than
            // the original edge for this connection.
            builder.addEdge(source.getDownstreamVertex(edgeToAdd), source.getUpstreamVertex(edgeToAdd), reversedEdge);
        }
        else
        {
            builder.addEdge(source.getUpstreamVertex(edgeToAdd), source.getDownstreamVertex(edgeToAdd), edgeToAdd);
        }
    }
}
