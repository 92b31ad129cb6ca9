/*
 * A read-only view of a directed graph in which each edge has one upstream and one downstream
 * vertex, with queries that move between vertices and edges in either direction.
 */
package com.mathworks.toolbox.slproject.project.util.graph.graph;

import java.util.Collection;

public interface Graph<V, E>
{
    Collection<E> getAllEdges();

    Collection<V> getAllVertices();

    Collection<E> getUpstreamEdges(final V vertex);

    Collection<E> getDownstreamEdges(final V vertex);

    V getUpstreamVertex(final E edge);

    V getDownstreamVertex(final E edge);

    Collection<V> getUpstreamVertices(final V vertex);

    Collection<V> getDownstreamVertices(final V vertex);

    Collection<E> findEdges(final V upstreamVertex, final V downstreamVertex);
}
