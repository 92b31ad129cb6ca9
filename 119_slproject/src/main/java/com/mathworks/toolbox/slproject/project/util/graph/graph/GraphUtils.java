package com.mathworks.toolbox.slproject.project.util.graph.graph;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.SearchUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Utility methods for handling Graph objects
 */
public class GraphUtils
{
    private GraphUtils()
    {
    }

    /**
     * Gets the list of vertices in the given collection that are contained in the given graph
     * @param graph - the graph to filter
     * @param vertices - the list of vertices to filter
     * @param V - the vertex type
     * @return the list of vertices in the given collection that are contained in the given graph
     */
    public static <V> Collection<V> getVerticesInGraph(final Graph<V,?> graph, final Collection<V> vertices)
    {
        // Works on a copy so the graph's own collection is not touched. Given vertices absent from
        // the graph are dropped.
        Collection<V> result = new HashSet<>();
        result.addAll( graph.getAllVertices());
        result.retainAll(vertices);

        return result;
    }

    /**
     * Get the immediate upstream dependencies.
     * @param vertices vertices to  get upstream dependencies for.
     * @param V - the vertex type
     * @return the set of upstream dependencies.
     */
    public static <V> Collection<V> getUpstreamVertices(final Graph<V, ?> graph, final Collection<V> vertices)
    {
        // One step only, merged over all given vertices. The result can include members of
        // vertices themselves.
        return collect(vertices, graph::getUpstreamVertices);
    }

    /**
     * Get the immediate downstream dependencies.
     * @param vertices vertices to get downstream dependencies for.
     * @param V - the vertex type
     * @return the set of downstream dependencies.
     */
    public static <V> Collection<V> getDownstreamVertices(final Graph<V, ?> graph, final Collection<V> vertices)
    {
        return collect(vertices, graph::getDownstreamVertices);
    }

    /**
     * Get all the edges that connect/join/bridge groups of vertices.
     *
     * @param vertices The set of vertices to compute the edges for.
     * @param graph The graph to use for determining the edges. It should contain all of the vertices in <code>vertices</code>.
     * @param V the vertex type.
     * @param E the edge type.
     *
     * @return the set of edges that connected the given vertices.
     */
    public static <V, E> Collection<E> getAllEdgesConnecting(final Collection<V> vertices, final Graph<V, E> graph)
    {
        // Keeps edges that are both upstream of some given vertex and downstream of some given
        // vertex, that is, both ends in the set. For {a, b} with a→b and b→c, only a→b remains.
        final Collection<E> edges = getUpstreamEdges(graph, vertices);
        edges.retainAll(getDownstreamEdges(graph, vertices));
        return edges;
    }

    /**
     * Get the upstream edges for the given vertices.
     *
     * @param vertices the vertices to get the upstream edges for
     * @param graph the graph to use for determining the edges. It should contain all of the vertices in <code>vertices</code>.
     * @return the set of upstream edges for the given vertices.
     * @param V - the vertex type
     * @param E - the edge type
     */
    public static <V, E> Collection<E> getUpstreamEdges(final Graph<V, E> graph, final Collection<V> vertices)
    {
        // getAllEdgesConnecting calls retainAll on this result, so it must stay a modifiable set.
        return collect(vertices, graph::getUpstreamEdges);
    }

    /**
     * Get the downstream edges for the given vertices.
     * @param vertices the vertices to get the downstream edges for
     * @param graph the graph to use for determining the edges. It should contain all of the vertices in <code>vertices</code>.
     * @return the set of downstream edges for the given vertices.
     * @param V - the vertex type
     * @param E - the edge type
     */
    public static <V, E> Collection<E> getDownstreamEdges(final Graph<V, E> graph, final Collection<V> vertices)
    {
        return collect(vertices, graph::getDownstreamEdges);
    }

    /**
     * Get all of the upstream and downstream vertices required for the given vertices.
     *
     * @param vertices the set of vertices to find dependencies for.
     * @param V - the vertex type
     * @return the set of vertices that are required by the given set.
     */
    public static <V> Collection<V> getAllDependencies(final Graph<V, ?> graph, final Collection<V> vertices)
    {
        // The given vertices are always included, since both searches start from them.
        final Collection<V> accumulator = new HashSet<V>();
        accumulator.addAll(getAllUpstreamVertices(graph, vertices));
        accumulator.addAll(getAllDownstreamVertices(graph, vertices));
        return accumulator;
   }

    /**
     * Get all of the upstream vertices, recursively required for the given vertices.
     *
     * @param vertices the set of vertices to find dependencies for.
     * @param V - the vertex type
     * @return all of the unique vertices that are required by the given set.
     */
    public static <V> Collection<V> getAllUpstreamVertices(final Graph<V, ?> graph, final Collection<V> vertices)
    {
        // Transitive and cycle-safe. The result includes the start vertices.
        return SearchUtils.breadthFirstSearch(vertices, graph::getUpstreamVertices);
    }

    /**
     * Get all of the downstream vertices, recursively required for the given vertices.
     *
     * @param vertices the vertices to find dependencies for.
     * @param V - the vertex type
     * @return all of the unique vertices that are required by the given set.
     */
    public static <V> Collection<V> getAllDownstreamVertices(final Graph<V, ?> graph, final Collection<V> vertices)
    {
        return SearchUtils.breadthFirstSearch(vertices, graph::getDownstreamVertices);
    }

    /**
     * Get a Collection of vertices or edges based on the Collection of vertices and the
     * Function to use to find the edges or vertices.
     *
     * @param vertices The vertices to get edges or vertices for.
     * @param function The function used to find the edges or vertices.
     * @param T The resulting object (vertex or edge) to collect
     * @return the set of elements returned from calling the given function on all the given vertices.
     */
    private static <V, T> Collection<T> collect(final Collection<V> vertices, final Function<V, Collection<T>> function)
    {
        // Duplicates across vertices collapse into one set. An empty input gives an empty set.
        return vertices.stream()
                .map(function)
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
    }

}
