package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.CycleBreaker;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;

import edu.uci.ics.jung.graph.Graph;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Map;

/**
 * Edges are considered breakable given some other linear ordering of the nodes. Generally this ordering should try and
 * minimise the number of breakable edges. We assume that breakable edges have the opposite direction within the linear
 * ordering to the proposed level numbering (e.g. edge from <code>v1</code> to <code>v2</code> has increasing level
 * numbers along the path formed by the edge going from 1 to 2).
 */
public class GreedyCycleBreaker<V, E> implements CycleBreaker<V, E> {

	@Override
	public Collection<E> breakCycles(final Graph<V, E> graph, final LayerData<V> layerData) {

		final Collection<E> breakableEdges = new LinkedList<E>();
		final Map<V, Integer> linearOrdering = layerData.getLinearOrdering();

		// Every vertex must have an entry in the ordering, since unboxing a missing entry throws
		// NullPointerException.
		for (V from : graph.getVertices()) {

			// Check all outward facing links from vertex.
			final int fromIndex = linearOrdering.get(from);
			// Successors are distinct vertices, so findEdgeSet gathers every parallel edge from
			// this vertex to that one in one step.
			for (V to : graph.getSuccessors(from)) {
				final int toIndex = linearOrdering.get(to);
				// Only edges running backwards in the ordering are returned. Once they are
				// reversed, every edge points to a higher index, so no cycle is left. Self loops
				// have equal indices and are never returned.
				if (toIndex < fromIndex) {
					breakableEdges.addAll(graph.findEdgeSet(from, to));
				}
			}
		}

		return breakableEdges;
	}
}
