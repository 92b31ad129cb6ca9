package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.filters;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.project.util.graph.graph.AbstractGraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphBuilder;

/**
 * Copies every vertex but drops edges whose relationship type is DERIVED, so derived files stay in
 * the graph without the links that tie them to what they are derived from.
 */
public class DerivedFilesFilter extends AbstractGraphFilter<DependencyVertex, DependencyEdge>
{
    @Override
    public void addVertex(final GraphBuilder<DependencyVertex, DependencyEdge> builder,
                          final Graph<DependencyVertex, DependencyEdge> source, final DependencyVertex vertexToAdd)
    {
        builder.addVertex(vertexToAdd);
    }

    @Override
    public void addEdge(final GraphBuilder<DependencyVertex, DependencyEdge> builder,
                        final Graph<DependencyVertex, DependencyEdge> source, final DependencyEdge edgeToAdd)
    {
        // Only the relationship type is tested; every other edge is copied with its original
        // direction.
        if (!edgeToAdd.getRelationshipType().equals(Types.DERIVED))
        {
            builder.addEdge(source.getUpstreamVertex(edgeToAdd), source.getDownstreamVertex(edgeToAdd), edgeToAdd);
        }
    }
}
