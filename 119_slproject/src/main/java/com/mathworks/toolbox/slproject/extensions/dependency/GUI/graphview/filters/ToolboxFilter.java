/*
 * Strips toolbox vertices from a dependency graph. A vertex is kept only when its type is not
 * listed in ToolboxVertex.TYPES, and an edge is kept only when both of its ends pass that same
 * test, so no kept edge points at a dropped vertex. The static accept method is the single test
 * shared by both paths and needs no instance.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.ToolboxVertex;

public class ToolboxFilter extends AbstractDependencyGraphFilter
{
    @Override
    public void addVertex(final DependencyGraphBuilder builder,
                          DependencyGraph source,
                          DependencyVertex vertex)
    {
        // Add the vertex only if it is accepted by the filter
        if (accept(vertex))
        {
            builder.addVertex(vertex);
        }
    }

    @Override
    public void addEdge(final DependencyGraphBuilder builder,
                        DependencyGraph source,
                        DependencyEdge e)
    {
        // Add the edge only if both end-vertices are accepted
        final DependencyVertex upstreamVertex = source.getUpstreamVertex(e);
        final DependencyVertex downstreamVertex = source.getDownstreamVertex(e);
        // Example: an edge from a kept file vertex to a toolbox vertex is dropped, while the file
        // vertex itself still gets added by addVertex.
        final boolean accept = accept(upstreamVertex) && accept(downstreamVertex);
        if (accept)
        {
            builder.addEdge(upstreamVertex, downstreamVertex, e);
        }
    }

    /////////////

    public static boolean accept(DependencyVertex vertex)
    {
        // The check is by the vertex's reported type, not by its Java class, so any vertex whose
        // type appears in TYPES is rejected.
        return !ToolboxVertex.TYPES.contains(vertex.getType());
    }
}
