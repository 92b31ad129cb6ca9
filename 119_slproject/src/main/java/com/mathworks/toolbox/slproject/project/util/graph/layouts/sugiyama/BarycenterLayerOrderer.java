package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerOrderer;

import edu.uci.ics.jung.graph.Graph;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Transformer;
import org.apache.commons.collections15.map.LazyMap;

/**
 * Optimizes the position of nodes within each layer so that their position approximates the "centre of gravity" of
 * their neighbours.
 */
public class BarycenterLayerOrderer<V, E> implements LayerOrderer<V, E> {
	
	/** Number of iterations of the optimisation to run. */
	private static final int MAX_ITERATIONS = 2;

	@Override
	public void assignOrder(final Graph<V, E> graph, final LayerData<V> layerData) {
		// Each pass re-sorts every layer from the minimum upward, so the second pass sees the
		// orders the first pass produced on both neighbouring sides.
		for (int i = 0; i < MAX_ITERATIONS; ++i) {
			optimize(graph, layerData);
		}
	}

	/**
	 * Sort vertices on each layer according to their mean neighbour position.
	 */
	private void optimize(final Graph<V, E> graph, final LayerData<V> layerData) {
		for (int layerNumber = layerData.getMinimumLayer(); layerNumber <= layerData.getMaximumLayer(); ++layerNumber) {

			final List<V> vertices = layerData.getVertices(layerNumber);

			// Transformer which calculates the mean neighbour position (memoizing for performance).
			final Map<V, Double> meanNeighbourPositions = LazyMap.decorate(
					new HashMap<V, Double>(),
					new Transformer<V, Double>() {
						@Override
						public Double transform(V input) {
							// Memoized for one layer's sort only. The orders it reads do not
							// change during that sort, because setLayer runs after sorting.
							return calculateMeanNeighbourPosition(graph, layerData, input);
						}
					});

			final Comparator<V> comparator = new Comparator<V>() {
				@Override
				public int compare(V v1, V v2) {

					final Double order1 = meanNeighbourPositions.get(v1);
					final Double order2 = meanNeighbourPositions.get(v2);

					final int compare = order1.compareTo(order2);
					if (compare == 0) {
						// Equal means fall back to case-insensitive names, so ties sort the same
						// way on every run.
						return v1.toString().compareToIgnoreCase(v2.toString());
					}
					else {
						return compare;
					}
				}
			};

			Collections.sort(vertices, comparator);
			// Written back before the next layer is sorted, so the next layer's means use this
			// layer's new order.
			layerData.setLayer(vertices, layerNumber);
		}
	}

	/**
	 * Calculates the mean neighbour position.
	 */
	private double calculateMeanNeighbourPosition(final Graph<V, E> graph, final LayerData<V> layerData, V vertex) {

		// Sum up the neighbour offsets and count the non-self-edges.
		final Collection<E> incidentEdges = graph.getIncidentEdges(vertex);
		int total = 0;
		int count = 0;
		for (E edge : incidentEdges) {
			final V opposite = graph.getOpposite(vertex, edge);
			// Self loops are skipped by reference. A neighbour on any layer, including this one,
			// counts.
			if (opposite != vertex) {
				// This is the index within the neighbour's own layer. Neighbours at 0, 1 and 3
				// give 4 / 3 = 1.33.
				total += layerData.getOrder(opposite);
				++count;
			}
		}

		// Mean is zero if there are no neighbours.
		return count == 0 ? total : ((double) total) / count;
	}
}
