package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

/**
 * Implementation which is backed by maps.
 */
public class MapBackedLayerData<V> implements LayerData<V> {

	/** Private form of linear ordering. */
	private final Map<V, Integer> fLinearOrder = new HashMap<V, Integer>();

	/** Map from vertex to layer. */
	private final Map<V, Integer> fVertexMap = new HashMap<V, Integer>();

	/** Map from vertex to order. */
	private final Map<V, Integer> fOrderMap = new HashMap<V, Integer>();

	/** Map from layer number to vertices (lazily creates lists as needed). */
	private final Map<Integer, List<V>> fLayerMap = LazyMap.decorate(new HashMap<Integer, List<V>>(), new Factory<List<V>>() {
		@Override
		public List<V> create() {
			// Any get of an absent layer stores an empty list under that key, which then counts
			// towards getMinimumLayer and getMaximumLayer.
			return new LinkedList<V>();
		}
	});

	/** Set to true if order needs to be recalculated (very lazy). */
	private boolean fUpdateOrder = false;

	/**
	 * Create new instance with a linear ordering and empty layer information.
	 */
	public MapBackedLayerData(final Map<V, Integer> linearOrdering) {
		// Copied, so later changes to the caller's map do not affect this instance.
		fLinearOrder.putAll(linearOrdering);
	}

	@Override
	public Map<V, Integer> getLinearOrdering() {
		return Collections.unmodifiableMap(fLinearOrder);
	}

	@Override
	public int getMinimumLayer() {
		// Throws NoSuchElementException while no layer has been assigned.
		return Collections.min(fLayerMap.keySet());
	}

	@Override
	public int getMaximumLayer() {
		return Collections.max(fLayerMap.keySet());
	}

	@Override
	public int getLayer(final V vertex) {
		// Throws NullPointerException for a vertex that has no layer.
		return fVertexMap.get(vertex);
	}

	@Override
	public int getOrder(final V vertex) {
		// Order is rebuilt at most once after any run of setLayer or setOrder calls.
		if (fUpdateOrder) {
			fUpdateOrder = false;
			updateOrder();
		}
		return fOrderMap.get(vertex);
	}

	@Override
	public List<V> getVertices(final int layerNumber) {
		// A copy, so callers may sort it or call setLayer while iterating it.
		return new ArrayList<V>(fLayerMap.get(layerNumber));
	}

	@Override
	public void setLayer(final V vertex, final int newLayer) {

		// Remove vertex from its current layer and vertex mappings.
		removeVertex(vertex);

		// Add the vertex mapping.
		fVertexMap.put(vertex, newLayer);

		// Add it at the end of the new layer list.
		fLayerMap.get(newLayer).add(vertex);

		// Need to rebuild order on next query.
		fUpdateOrder = true;
	}

	/**
	 * The collection replaces the layer's previous list wholesale rather than merging with it, and
	 * its iteration order becomes the order in the layer.
	 */
	@Override
	public void setLayer(final Collection<V> vertices, final int newLayer) {

		for (V vertex : vertices) {

			// Remove vertex from its current layer and the vertex mapping.
			removeVertex(vertex);

			// Create a new vertex mapping.
			fVertexMap.put(vertex, newLayer);
		}

		// Remember the ordering of the list when adding it.
		fLayerMap.put(newLayer, new ArrayList<V>(vertices));

		// Need to rebuild order on next query.
		fUpdateOrder = true;
	}

	@Override
	public void setOrder(final V vertex, int order) {

		// Find the current layer for the vertex.
		final int layer = fVertexMap.get(vertex);

		// Move the vertex in the correct layer list.
		final List<V> vertices = fLayerMap.get(layer);
		// When a vertex moves later, its removal shifts the following items down, so the target
		// drops by one. Moving a to 2 in [a, b, c] gives [b, a, c], just before the item that held
		// index 2.
		if (vertices.indexOf(vertex) < order) {
			--order;
		}

		vertices.remove(vertex);
		vertices.add(order, vertex);

		// Need to recalculate order map on next query.
		fUpdateOrder = true;
	}

	private void removeVertex(final V vertex) {
		if (fVertexMap.containsKey(vertex)) {

			// Remove vertex from its current layer and the vertex mapping.
			final int oldLayer = fVertexMap.remove(vertex);
			final Collection<V> vertices = fLayerMap.get(oldLayer);
			vertices.remove(vertex);

			// Remove the empty layer entry if no more vertices.
			if (vertices.isEmpty()) {
				// Dropping empty layers keeps the minimum and maximum to occupied layers.
				fLayerMap.remove(oldLayer);
			}
		}
	}

	/**
	 * Reconstructs the ordering.
	 */
	private void updateOrder() {

		fOrderMap.clear();

		// Add the individual items.
		for (Collection<V> layer : fLayerMap.values()) {
			// Offsets restart at zero for each layer. Order is a position within the layer, not
			// across the graph.
			int offset = 0;
			for (V v : layer) {
				fOrderMap.put(v, offset);
				++offset;
			}
		}
	}
}
