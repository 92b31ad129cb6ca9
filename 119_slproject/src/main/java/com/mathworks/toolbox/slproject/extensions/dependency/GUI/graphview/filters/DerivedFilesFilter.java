/*
 * Copies a dependency graph into a builder, keeping every vertex but dropping each edge whose
 * relationship type is DERIVED; every other edge is re-added between its original upstream and
 * downstream vertices. GraphViewTypes uses it as the SOURCE view's filter.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.filtering.AbstractDependencyGraphFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;

public class DerivedFilesFilter extends AbstractDependencyGraphFilter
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
        // Only the relationship type is tested, so the end vertices of a dropped edge still
        // appear, possibly left unconnected.
        if (!edgeToAdd.getRelationshipType().equals(Types.DERIVED))
        {
            builder.addEdge(source.getUpstreamVertex(edgeToAdd), source.getDownstreamVertex(edgeToAdd), edgeToAdd);
        }
    }
}
