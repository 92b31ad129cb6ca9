package com.mathworks.toolbox.slproject.project.util.graph;

import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.EdgeIndexFunction;
import edu.uci.ics.jung.graph.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * A <code>EdgeIndexFunction</code> implementation that supports parallel edges in the graph.
 * <p/>
 * This sets a unique index for each of a collection of edges which have both the same
 * endpoints. This class does not record information when edges are removed from its
 * view and so indices that were previously occupied are not reused.
 */
public class SimpleParallelEdgeIndexFunction<V, E> implements EdgeIndexFunction<V, E>
{
    /** Map from vertex Pair to the index order of the next edge for it. */
    private final Map<Pair<V>, Integer> fCount = new HashMap<Pair<V>, Integer>();
    /** Track the indices of allocated edges so we can return the correct allocation. */
    private final Map<E, Integer> fIndex = new HashMap<E, Integer>();

    public SimpleParallelEdgeIndexFunction()
    {
    }

    /**
     * An edge's index is fixed on its first lookup. Later lookups return it even if the edge was
     * moved. Three edges sharing one endpoint Pair get 0, 1 and 2 in lookup order. The HashMaps
     * are unsynchronized, so calls must not overlap.
     */
    public int getIndex(Graph<V, E> graph, E edge)
    {
        Integer index = fIndex.get(edge);
        if (index == null) {
            Pair<V> endpoints = graph.getEndpoints(edge);

            index = fCount.get(endpoints);
            if (null == index) {
                index = 0;
            }
            fIndex.put(edge, index);
            fCount.put(endpoints, index + 1);
        }

        return index;
    }

    /**
     * Clear all records of edges and index counts.
     */
    public void reset()
    {
        fCount.clear();
        fIndex.clear();
    }

    /**
     * Clear all records of edges and index counts.
     */
    public void reset(Graph<V, E> graph, E edge)
    {
        reset();
    }
}
