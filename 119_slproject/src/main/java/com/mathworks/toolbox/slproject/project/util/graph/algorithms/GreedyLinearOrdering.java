package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraphBuilder;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import java.util.ArrayList;
import java.util.List;

public class GreedyLinearOrdering
{
    private GreedyLinearOrdering()
    {
    }

    /**
     * Returns every vertex of graph exactly once. Sources and picked vertices come first, in
     * removal order. Sinks follow, in reverse removal order. The caller's graph is only read; all
     * removals happen on a builder copy.
     */
    public static List<DependencyVertex> getOrdering(final DependencyGraph graph)
    {
        final DependencyGraphBuilder dgb = new DependencyGraphBuilder();
        dgb.addAll(graph);
        // The find methods read the built graph, not the builder, so it is rebuilt after every
        // removal.
        DependencyGraph workingGraph = dgb.build();

        final List<DependencyVertex> saved = new ArrayList<>();
        final List<DependencyVertex> left = new ArrayList<>();
        DependencyVertex vertex;

        // While there are still vertices
        while (!workingGraph.getAllVertices().isEmpty())
        {
            // While there are still vertices with no downstream edges, remove them and add them to the beginning of left
            while ((vertex = findSink(workingGraph)) != null)
            {
                // Inserting at the front means the last sink removed ends up first among the
                // trailing sinks.
                left.add(0, vertex);
                dgb.removeVertex(vertex);
                // Removing a sink can turn its upstream vertices into sinks, so the search repeats
                // on the rebuilt graph.
                workingGraph = dgb.build();
            }

            // While there are still vertices with no upstream edges, remove them add them to the end of saved
            while ((vertex = findSource(workingGraph)) != null)
            {
                saved.add(vertex);
                dgb.removeVertex(vertex);
                workingGraph = dgb.build();
            }

            // Move the vertex with the largest downstream/upstream difference to the end of saved
            if ((vertex = findMaxOrder(workingGraph)) != null)
            {
                // This breaks a cycle that has no sinks or sources left, so the outer loop keeps
                // making progress.
                saved.add(vertex);
                dgb.removeVertex(vertex);
                workingGraph = dgb.build();
            }
        }

        // Append left after saved
        saved.addAll(left);

        return saved;
    }

    /**
     * Search for the first vertex with no downstream edges.
     *
     * @param graph the graph to search.
     * @param <V> the vertex type.
     * @param <E> the edge type.
     *
     * @return a vertex with no downstream edges.
     */
    private static <V, E> V findSink(final Graph<V, E> graph)
    {
        for (V vertex : graph.getAllVertices())
        {
            if (graph.getDownstreamEdges(vertex).isEmpty())
            {
                return vertex;
            }
        }
        return null;
    }

    /**
     * Search for the first vertex with no upstream edges.
     *
     * @param graph the graph to search.
     * @param <V> the vertex type.
     * @param <E> the edge type.
     *
     * @return a vertex with no upstream edges.
     */
    private static <V, E> V findSource(final Graph<V, E> graph)
    {
        for (V vertex : graph.getAllVertices())
        {
            if (graph.getUpstreamEdges(vertex).isEmpty())
            {
                return vertex;
            }
        }
        return null;
    }

    /**
     * Search for the vertex with the largest number of downstream vertices minus upstream vertices
     *
     * @param graph the graph to search.
     * @param <V> the vertex type.
     * @param <E> the edge type.
     *
     * @return the vertex with the largest downstream/upstream difference
     */
    private static <V, E> V findMaxOrder(final Graph<V, E> graph)
    {
        // On a non-empty graph this never stays null. Each distinct up-down pair adds one to one
        // vertex's difference and subtracts one from another's, so the differences sum to 0. The
        // largest is therefore at least 0, above the starting -1.
        int maxDiff = -1;
        V maxVertex = null;
        for (V vertex : graph.getAllVertices())
        {
            // These are distinct vertices, so parallel edges to the same neighbour count once.
            final int diff = graph.getDownstreamVertices(vertex).size() - graph.getUpstreamVertices(vertex).size();
            if (diff > maxDiff)
            {
                maxDiff = diff;
                maxVertex = vertex;
            }
        }
        return maxVertex;
    }

}
