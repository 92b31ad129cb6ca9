/*
 * Collects every vertex reachable from a starting collection by breadth-first traversal, with the
 * caller's function supplying each vertex's neighbours.
 */
package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;

public class SearchUtils
{
    private SearchUtils()
    {
    }

    public static <V> Collection<V> breadthFirstSearch(final Collection<V> vertices,
                                                       final SafeTransformer<V, Collection<V>> edgeTypeFunction)
    {
        // Serves as both the result and the visited set, so the starting vertices are included and
        // cycles end.
        final Collection<V> accumulator = new HashSet<V>();
        final Queue<V> toVisit = new LinkedList<V>(vertices);

        while (!toVisit.isEmpty())
        {
            final V vertex = toVisit.remove();
            // A vertex can be queued several times but is expanded only once.
            if (!accumulator.contains(vertex))
            {
                accumulator.add(vertex);
                toVisit.addAll(edgeTypeFunction.transform(vertex));
            }
        }

        return accumulator;
    }
}
