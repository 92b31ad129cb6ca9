package com.mathworks.toolbox.slproject.project.util.graph.graph;

import java.util.Collection;

/**
 * This is the class to use for graph construction.
 * The created graph must be instantiated by the implementing class.
 */
public interface GraphBuilder<G extends Graph<V, E>, V, E>
{
    void addAll(final G graph);

    void addSubGraph(final G graph, final GraphFilter<G> filter);

    V addVertex(final V vertex);

    void removeVertex(final V vertex);

    void removeVertices(final Collection<V> vertices);

    /**
     * In AbstractGraphBuilder, an equal edge already joining the same vertices is returned
     * instead, and the passed edge is not stored.
     */
    E addEdge(final V upstreamVertex, final V downstreamVertex, final E edge);

    E addEdge(final G graph, final E edge);

    void removeEdge(final E edge);

    void removeEdges(final Collection<E> edges);

    G build();
}
