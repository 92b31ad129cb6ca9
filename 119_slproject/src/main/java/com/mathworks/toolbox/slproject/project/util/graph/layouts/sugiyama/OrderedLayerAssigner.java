package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungGraphUtils;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerAssigner;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;

import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.graph.Graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Assigns each vertex to a layer. To do this, assign vertices a layer in reverse linear order (where topologically
 * smaller vertices are assigned later). So each vertex, once processed is assigned a smaller value than all of its
 * successor vertices. Any straggling vertices (i.e. vertices with edges which do not directly connect with higher
 * layers) are then pushed up by some number of layers to join more directly connected nodes.
 * </p>
 */
public class OrderedLayerAssigner<V, E> implements LayerAssigner<V, E> {

	@Override
	public void assignLayers(final Graph<V, E> graph, final LayerData<V> layerData) {
	
		// Work with a copy so we don't modify the original graph.
		final Graph<V, E> copy = JungGraphUtils.copy(graph, new DirectedSparseGraph<V, E>());
		
		// snap needs every vertex to have a layer from assign already.
		assign(copy, layerData);
		snap(copy, layerData);
	}

	/**
	 * Assigns layers.
	 */
	private void assign(final Graph<V, E> graph, final LayerData<V> layerData) {

		final Map<V, Integer> ordering = layerData.getLinearOrdering();

		// Create a list of the unique vertices and sort them by the linear order (in reverse, so that topologically
		// smaller vertices come later).
		final List<V> vertices = new ArrayList<V>(ordering.keySet());
		Collections.sort(vertices, new Comparator<V>() {
			@Override
			public int compare(V v1, V v2) {
				// Highest linear order comes first. After cycle breaking every edge points to a
				// higher index, so all successors have layers before their predecessor is reached.
				return Integer.compare(ordering.get(v2), ordering.get(v1));
			}
		});

		// Assign each vertex a layer which is smaller than the layers of all its successors (at most zero).
		for (V vertex : vertices) {
			// Layers never go above zero. A vertex with no successors sits on 0; one with
			// successors on 0 and -2 lands on -3.
			int layer = 0;
			for (V outward : graph.getSuccessors(vertex)) {
				layer = Math.min(layer, layerData.getLayer(outward) - 1);
			}
			layerData.setLayer(vertex, layer);
		}
	}

	/**
	 * Moves each vertex to the layer just after the latest of its predecessors on an earlier layer.
	 */
	private void snap(final Graph<V, E> graph, final LayerData<V> layerData) {

		// Snap each vertex to the layer following its closest earlier predecessor.
		for (int layer = layerData.getMinimumLayer() + 1; layer <= layerData.getMaximumLayer(); ++layer) {

			// With MapBackedLayerData this is a copy, so moving vertices with setLayer does not
			// disturb the loop. The minimum layer is skipped because nothing lies below it.
			for (V vertex : layerData.getVertices(layer)) {

				boolean changed = false;
				int maxPredecessor = Integer.MIN_VALUE;

				// Snap vertices on layers to just outside from predecessors on their inside.
				for (V predecessor : graph.getPredecessors(vertex)) {
					final int predecessorLayer = layerData.getLayer(predecessor);
					// After assign every predecessor is below its successor, so a vertex never
					// moves higher. Predecessors on -5 and -3 move a vertex on -1 to -2. Vertices
					// without predecessors stay put.
					if (predecessorLayer < layer) {
						maxPredecessor = Math.max(maxPredecessor, predecessorLayer);
						changed = true;
					}
				}

				if (changed) {
					layerData.setLayer(vertex, maxPredecessor + 1);
				}
			}
		}
	}
}
