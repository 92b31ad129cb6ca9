package com.mathworks.toolbox.slproject.project.util.graph.graph;

/**
 * Only edges with both ends accepted are kept. Otherwise builder.addEdge would add the rejected
 * endpoints back.
 */
public abstract class AbstractVertexFilter<B extends GraphBuilder<G, V, E>, G extends Graph<V, E>, V, E> extends AbstractGraphFilter<B, G, V, E>
{
    @Override
    public void addVertex(final B builder, final G source, final V vertex)
    {
        if (accept(vertex))
        {
            builder.addVertex(vertex);
        }
    }

    @Override
    public void addEdge(final B builder, final G source, final E edge)
    {

        final V upstreamVertex = source.getUpstreamVertex(edge);
        final V downstreamVertex = source.getDownstreamVertex(edge);
        // accept is called again for each endpoint, so it must give the same answer for a vertex
        // every time.
        if (accept(upstreamVertex) && accept(downstreamVertex))
        {
            builder.addEdge(upstreamVertex, downstreamVertex, edge);
        }
    }

    /**
     * Returns true if and only if the vertex passed to this method is to be added
     * to the newly built graph.
     * @param vertex vertex to be filtered.
     * @return true if and only if the vertex passed to this method is to be added to the newly built graph.
     */
    protected abstract boolean accept(V vertex);

}
