package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.CoordinateAssigner;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout.LayerData;

import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * Places layers along x in increasing layer number and stacks each layer's vertices along y in
 * layer order. Two sweeps then shift runs of vertices in y towards their neighbours without
 * changing their order.
 */
public class SweepingCoordinateAssigner<V, E> implements CoordinateAssigner<V, E> {

	private final Dimension fSpacing;
	private final Transformer<V, Dimension> fSizeTransformer;
	
	public SweepingCoordinateAssigner(final Dimension spacing, final Transformer<V, Dimension> sizeTransformer) {
		// spacing.width separates layers; spacing.height separates vertices within a layer.
		this.fSpacing = spacing;
		this.fSizeTransformer = sizeTransformer;
	}

	@Override
	public Map<V, Point2D> assignCoordinates(final Graph<V, E> graph, final LayerData<V> layerData) {
		
		final Map<V, Point2D> location = new HashMap<V, Point2D>();

		// Assign integer positions and calculate maximum width for each layer.
		final Map<Integer, Integer> layerWidths = getLayerWidths(layerData);
		int xCoord = 0;
		for (int layer = layerData.getMinimumLayer(); layer <= layerData.getMaximumLayer(); ++layer) {
			
			int yCoord = 0;
			for (V vertex : layerData.getVertices(layer)) {
				location.put(vertex, new Point2D.Double(xCoord, yCoord));
				// With spacing 10, a vertex 30 high puts the next vertex 40 below it.
				yCoord += getSpacing(vertex);
			}
			
			if (layer < layerData.getMaximumLayer()) {
				final int dx = layerWidths.get(layer) + layerWidths.get(layer + 1);
				// Centres are half the two layer widths plus the gap apart: widths 40 and 60 with
				// spacing 20 give 70. Integer division drops any half, so 41 and 60 also give 70.
				xCoord += this.fSpacing.width + (dx / 2);
			}
		}

		// "Sweep in", attempting to keep each node of the layer with its incoming neighbours. No ordering/swapping should
		// occur here.
		for (int layer = layerData.getMinimumLayer() + 1; layer <= layerData.getMaximumLayer(); ++layer) {
			
			// Coordinates are assigned while cycle edges are still reversed, so every in-edge
			// comes from an earlier layer that this sweep has already placed. The minimum layer is
			// the fixed start.
			optimizeLayer(layer, layerData, location, new Transformer<V, Collection<V>>() {
				@Override
				public Collection<V> transform(final V vertex) {
					final Collection<V> sources = new LinkedList<V>();
					for (E edge : graph.getInEdges(vertex)) {
						sources.add(graph.getSource(edge));
					}
					return sources;
				}
			});
		}

		// "Sweep out", attempting to keep each node with its outward neighbours. No order/swapping should occur here.
		for (int layer = layerData.getMaximumLayer() - 1; layer >= layerData.getMinimumLayer(); --layer) {
			
			// Runs from the maximum minus one downward, aligning each layer with successors that
			// this sweep may already have moved.
			optimizeLayer(layer, layerData, location, new Transformer<V, Collection<V>>() {
				@Override
				public Collection<V> transform(final V vertex) {
					final Collection<V> destinations = new LinkedList<V>();
					for (E edge : graph.getOutEdges(vertex)) {
						destinations.add(graph.getDest(edge));
					}
					return destinations;
				}
			});
		}

		return location;
	}
	
	/**
	 * Attempts to place one layers nodes.
	 */
	private void optimizeLayer(final int layerNumber, final LayerData<V> layerData, final Map<V, Point2D> location, final Transformer<V, Collection<V>> transformer) {
		
		final List<V> vertices = layerData.getVertices(layerNumber);
		
		// Order the vertices by their number of links, smallest first.
		final List<V> sorted = new ArrayList<V>(vertices);
		// Fewest links first. Each vertex handled becomes a fixed bound for later ones, so the
		// first ones move most freely.
		Collections.sort(sorted, new Comparator<V>() {
			@Override
			public int compare(final V v1, final V v2) {
				final int size1 = transformer.transform(v1).size();
				final int size2 = transformer.transform(v2).size();
				if (size1 == size2) {
					// Break ties using the name of the nodes.
					return v1.toString().compareTo(v2.toString());
				}
				else {
					return Integer.compare(size1, size2);
				}
			}
		});

		// Keep track of the vertices which have been optimised already (so that the group hierarchy can be understood).
		final Collection<V> optimized = new HashSet<V>();

		for (V vertex : sorted) {
			
			final Collection<V> links = transformer.transform(vertex);
			// A vertex without links is not moved on its own, but it is still marked below, so it
			// bounds later shifts.
			if (!links.isEmpty()) {
				optimizeVertex(vertex, vertices, layerData, optimized, links, location);
			}
			
			// Mark it as optimised.
			optimized.add(vertex);
		}
	}
	
	private void optimizeVertex(final V vertex, final List<V> vertices, final LayerData<V> layerData, final Collection<V> optimized, final Collection<V> links, final Map<V, Point2D> location) {
		
		// Calculate a desired location as the mean location of the connecting nodes.
		final double desiredY = calculateDesiredLocation(links, location);
		
		// The desired shift should be equal to the desired location (on the current axis, and the current location).
		final double intendedShift = desiredY - location.get(vertex).getY();
		
		// Snap the node into its new place.
		shiftGroup(vertex, vertices, layerData, optimized, location, intendedShift);
	}
	
	private double calculateDesiredLocation(final Collection<V> links, Map<V, Point2D> location) {

		// Calculate the mean link location.
		double total = 0;
		for (V linked : links) {
			total += location.get(linked).getY();
		}

		// links is never empty here because optimizeLayer checks it first. Links at y 0 and 50
		// give 25.
		return total / links.size();
	}
	
	/**
	 * Moves the run of unoptimised vertices between the nearest optimised ones on each side,
	 * including vertex, all by one amount, so their order and gaps are kept. Orders equal indices
	 * in vertices because both come from the same layer list.
	 */
	private void shiftGroup(final V vertex, final List<V> vertices, final LayerData<V> layerData, final Collection<V> optimized, final Map<V, Point2D> location, double shiftAmount) {
		
		// Find the vertex's order in the layer, and the first item above and below which is above and below it (which
		// has been optimised).
		final int order = layerData.getOrder(vertex);
		// size and -1 mean there is no optimised vertex on that side, so no limit applies there.
		int upperIndex = vertices.size();
		int lowerIndex = -1;
		
		for (V other : vertices) {
			if (optimized.contains(other)) {
				
				final int otherOrder = layerData.getOrder(other);
				if (otherOrder < order) {
					lowerIndex = Math.max(lowerIndex, otherOrder);
				}
				else {
					upperIndex = Math.min(upperIndex, otherOrder);
				}
			}
		}
		
		if (shiftAmount > 0 && upperIndex < vertices.size()) {
			
			final V upperVertex = vertices.get(upperIndex - 1);
			final V oldVertex = vertices.get(upperIndex);
			
			// Keeps the run's last vertex at least its spacing before the optimised one. A bound
			// at 100 with spacing 30 gives 70, so a vertex at 50 shifting 40 is cut to 20.
			final double minValue = location.get(oldVertex).getY() - getSpacing(upperVertex);
			final double intendedLocation = location.get(upperVertex).getY() + shiftAmount;
			if (intendedLocation > minValue) {
			
				// Limit the shift so the group stays clear of the next optimised vertex.
				shiftAmount -= (intendedLocation - minValue);
			}
		}
		else {

			// For a negative shift, the run's first vertex stays at least the lower bound's
			// spacing past it. With the bound at 0, spacing 30 and the first vertex at 40, a shift
			// of -25 becomes -10.
			if (lowerIndex >= 0) {

				final V upperVertex = vertices.get(lowerIndex);
				final V oldVertex = vertices.get(lowerIndex + 1);

				final double maxValue = location.get(upperVertex).getY() + getSpacing(upperVertex);
				final double intendedLocation = location.get(oldVertex).getY() + shiftAmount;
				if (intendedLocation < maxValue) {

					// Limit the shift so the group stays clear of the previous optimised vertex.
					shiftAmount -= (intendedLocation - maxValue);
				}
			}
		}

		// Both bounds are inclusive, and the Point2D objects in location are changed in place.
		shift(vertices, lowerIndex + 1, upperIndex - 1, shiftAmount, location);
	}
	
	private void shift(final List<V> vertices, int startIndex, int endIndex, double shiftAmount, Map<V, Point2D> location) {
		
		for (int index = startIndex; index <= endIndex; ++index) {
			
			final Point2D point = location.get(vertices.get(index));
			point.setLocation(point.getX(), point.getY() + shiftAmount);
		}
	}
	
	private int getSpacing(V vertex) {
		
		final Dimension size = this.fSizeTransformer.transform(vertex);
		// A null size counts as zero height.
		return (size == null) ? this.fSpacing.height : this.fSpacing.height + size.height;
	}
	
	private Map<Integer, Integer> getLayerWidths(final LayerData<V> layerData) {

		final Map<Integer, Integer> layerWidths = new HashMap<Integer, Integer>();
		
		// Get layer widths.
		for (int layer = layerData.getMinimumLayer(); layer <= layerData.getMaximumLayer(); ++layer) {
			// An empty layer has width 0.
			int max = 0;
			for (V vertex : layerData.getVertices(layer)) {
				final Dimension size = this.fSizeTransformer.transform(vertex);
				// A null size counts as twice the width spacing, e.g. 40 for a spacing of 20.
				max = Math.max(max, size == null ? 2 * this.fSpacing.width : size.width);
			}
			
			layerWidths.put(layer, max);
		}
		
		return layerWidths;
	}
}
