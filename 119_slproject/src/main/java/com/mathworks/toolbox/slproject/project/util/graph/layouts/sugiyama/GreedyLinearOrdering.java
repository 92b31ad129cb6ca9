package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungGraphUtils;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LinearOrdering;

import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Graph;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Greedy linear ordering of the vertices of a graph.
 */
public class GreedyLinearOrdering<V, E> implements LinearOrdering<V, E> {

	@Override
	public LayerData<V> createOrdering(final Graph<V, E> graph) {

		// Work with a copy so we don't modify the original graph.
		final Graph<V, E> copy = JungGraphUtils.copy(graph, new DirectedSparseGraph<V, E>());

		int order = 0;

		final Map<V, Integer> linearOrder = new HashMap<V, Integer>();
		final List<V> sinks = new LinkedList<V>();

		// Every pass removes at least one vertex. When no source or sink is left, findMaxOrder
		// still returns one, so the loop ends.
		while (copy.getVertexCount() > 0) {

			// Remove sinks and place them at the end of the final ordering.
			V sink;
			while ((sink = findSink(copy)) != null) {
				// Inserted at the head, so the sink removed first ends up last in the final
				// ordering.
				sinks.add(0, sink);
				copy.removeVertex(sink);
			}

			// Remove sources and place them at the start of the final ordering.
			V source;
			while ((source = findSource(copy)) != null) {
				linearOrder.put(source, order++);
				copy.removeVertex(source);
			}

			// Otherwise, place the vertex with a maximal order value at the current point in the ordering.
			V max;
			if ((max = findMaxOrder(copy)) != null) {
				linearOrder.put(max, order++);
				copy.removeVertex(max);
			}

		}

		// Add the sinks in sequence to finish the ordering.
		for (V vertex : sinks) {
			// Sinks are numbered after all other vertices, so the values run from 0 to n - 1 with
			// no gaps or repeats.
			linearOrder.put(vertex, order++);
		}

		// The returned data has no layers yet; getMinimumLayer throws until a layer assigner has
		// run.
		return new MapBackedLayerData<V>(linearOrder);
	}

	/**
	 * Finds a sink node, i.e. a node with no out edges.
	 */
	private V findSink(final Graph<V, E> graph) {
		for (V vertex : graph.getVertices()) {
			if (graph.getSuccessorCount(vertex) == 0) {
				return vertex;
			}
		}
		return null;
	}

	/**
	 * Finds a source node, i.e. a node with no in edges.
	 */
	private V findSource(final Graph<V, E> graph) {
		for (V vertex : graph.getVertices()) {
			if (graph.getPredecessorCount(vertex) == 0) {
				return vertex;
			}
		}
		return null;
	}

	/**
	 * Finds the node with the largest number of successors minus predecessors.
	 */
	private V findMaxOrder(final Graph<V, E> graph) {
		
		V maximum = null;
		// Successor minus predecessor counts over all vertices sum to zero, so some vertex scores
		// at least 0 and a non-empty graph never yields null. Ties keep the first vertex found.
		int max = -1;
		
		for (V vertex : graph.getVertices()) {
			final int order = graph.getSuccessorCount(vertex) - graph.getPredecessorCount(vertex);
			if (order > max) {
				maximum = vertex;
				max = order;
			}
		}
		return maximum;
	}
}
