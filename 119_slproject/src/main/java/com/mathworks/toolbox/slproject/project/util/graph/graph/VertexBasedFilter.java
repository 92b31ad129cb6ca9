package com.mathworks.toolbox.slproject.project.util.graph.graph;

import java.util.Collection;
import java.util.HashSet;

/**
 * Utility class to give a subgraph of vertices and the edges connecting them.
 *
 * @param <G> the type of graph this generates
 * @param <V> the vertex type of the graph
 * @param <E> the edge type of the graph
 */
public class VertexBasedFilter<B extends GraphBuilder<G, V, E>, G extends Graph<V, E>, V, E>
    extends AbstractVertexFilter<B, G, V, E>
{
    private final Class<B> fBuilder;
    private final Collection<V> fVertices;

    public VertexBasedFilter(final Class<B> builder, final Collection<V> vertices)
    {
        fBuilder = builder;
        // Copied so later changes to the caller's collection have no effect, and contains is a
        // hash lookup.
        fVertices = new HashSet<V>(vertices);
    }

    @Override
    protected B createBuilder()
    {
        try
        {
            // Needs a no-argument constructor that is accessible. Any reflection failure is
            // rethrown unchecked.
            return fBuilder.newInstance();
        }
        catch (final Exception e)
        {
            throw new RuntimeException(e);
        }
    }


    @Override
    protected boolean accept(final V vertex)
    {
        return fVertices.contains(vertex);
    }
}
