package com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama;

import com.mathworks.toolbox.slproject.project.util.graph.util.ConstantTransformer;
import com.mathworks.util.Pair;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Transformer;

/**
 * <p>
 * Layout which implements the Sugiyama algorithm. The algorithm has the following phases:
 * <ul>
 * <li>Linear Ordering - The vertices are given a linear ordering which is used to decide which edges to reverse.</li>
 * <li>Cycle Breaking - In order to be able to do a topological ordering its necessary to have an acyclic graph. To
 * solve this, edges which form cycles are identified and reversed during the layout.</li>
 * <li>Layer Assignment - The layers are assigned within the constraints of the graph with the breaking edges
 * reversed. Because the cycles are removed it is possible to assign each node to a level in linear order.</li>
 * <li>Layer Ordering - The nodes on each layer are ordered so as to make the graph most planar as practical.</li>
 * <li>Coordinate Assignment - Each layer's ordered nodes are distributed in an exact display coordinates.</li>
 * </ul>
 * Self edges are removed during the layout and restored afterwards. Alternative implementations of each phase can be
 * configured by calling the appropriate method before calling a reset or initialize on the layout.
 * </p>
 */
public class SugiyamaLayout<V, E> implements Layout<V, E> {

	/**
	 * Creates a linear ordering of the vertices of a graph.
	 */
	public interface LinearOrdering<V, E> {
		/**
		 * The returned data must map every vertex, because the cycle breaker and layer assigner
		 * read its linear ordering.
		 */
		public LayerData<V> createOrdering(final Graph<V, E> graph);
	}

	/**
	 * Cycle breaker implementation which returns a collection of edges which will be reversed in order to remove cycles
	 * from the graph (what constitutes a breakable edge will depend on the properties of the graph).
	 */
	public interface CycleBreaker<V, E> {

		/**
		 * Returns a collection of edges which, when reversed, break the cycles in the graph.
		 */
		public Collection<E> breakCycles(final Graph<V, E> graph, final LayerData<V> layerData);
	}

	/**
	 * Layer assigner implementation which assigns a tree level to each node.
	 */
	public interface LayerAssigner<V, E> {

		/**
		 * Assigns each vertex to a level.
		 */
		public void assignLayers(Graph<V, E> graph, LayerData<V> layerData);
	}

	/**
	 * Orders the vertices within each layer.
	 */
	public interface LayerOrderer<V, E> {

		/**
		 * Implementor should order the layers within the layer data (in order to make the layout as planar as possible).
		 */
		public void assignOrder(final Graph<V, E> graph, final LayerData<V> layerData);
	}

	/**
	 * Implementor should provide coordinates for all the vertices in the graph.
	 */
	public interface CoordinateAssigner<V, E> {

		/**
		 * Returns coordinates for all of the vertices within the graph.
		 */
		public Map<V, Point2D> assignCoordinates(final Graph<V, E> graph, final LayerData<V> layerData);
	}

	/**
	 * Data structure which holds the persistent layer information for a select graph. This data structure holds a
	 * linear order for vertices which are used as a fall back for arranging the layers.
	 */
	public interface LayerData<V> {

		public Map<V, Integer> getLinearOrdering();

		public int getMinimumLayer();

		public int getMaximumLayer();

		/**
		 * Returns the layer number for the specified vertex.
		 */
		public int getLayer(final V vertex);

		/**
		 * Returns the order within the layer for the specified vertex.
		 */
		public int getOrder(final V vertex);

		/**
		 * Returns list of vertices for the specified layer in the order configured.
		 */
		public List<V> getVertices(final int layerNumber);
		
		/**
		 * Append the specified vertex to the end of the layer provided.
		 */
		public void setLayer(final V vertex, final int newLayer);
		
		/**
		 * Sets the specified layer (e.g. for layer assigners).
		 */
		public void setLayer(final Collection<V> vertices, final int layerNumber);
		
		/**
		 * Moves the vertex to the new order indicated.
		 */
		public void setOrder(final V vertex, final int newOrder);
	}
	

	/** Graph being laid out. */
	private Graph<V, E> fGraph;

	/**
	 * These are the defaults for each phase. The setters replace them, and a change takes effect
	 * on the next reset or initialize.
	 */
	private LinearOrdering<V, E> fLinearOrdering = new GreedyLinearOrdering<V, E>();
	private CycleBreaker<V, E> fCycleBreaker = new GreedyCycleBreaker<V, E>();
	private LayerAssigner<V, E> fLayerAssigner = new OrderedLayerAssigner<V, E>();
	private LayerOrderer<V, E> fLayerOrderer = new BarycenterLayerOrderer<V, E>();
	private CoordinateAssigner<V, E> fCoordinateAssigner;

	/** Locations of the vertices. */
	private Map<V, Point2D> fLocations = new HashMap<V, Point2D>();

	/**
	 * Creates a new instance with default settings.
	 */
	public SugiyamaLayout(final Graph<V, E> graph, final Dimension spacing) {
		// A zero-size Dimension for every vertex means only spacing separates vertices: layers are
		// spacing.width apart and vertices spacing.height apart.
		this(graph, spacing, new ConstantTransformer(new Dimension()));
	}

	/**
	 * Creates a new instance with default settings.
	 */
	public SugiyamaLayout(final Graph<V, E> graph, final Dimension spacing, final Transformer<V, Dimension> sizeTransformer) {
		fCoordinateAssigner = new SweepingCoordinateAssigner<V, E>(spacing, sizeTransformer);
		// No layout runs here, so transform returns null for every vertex until initialize or
		// reset.
		setGraph(graph);
	}

	/**
	 * Sets a custom cycle breaker.
	 */
	public SugiyamaLayout<V, E> setCycleBreaker(final CycleBreaker<V, E> cycleBreaker) {
		fCycleBreaker = cycleBreaker;
		// Returns this so that setters can be chained.
		return this;
	}

	/**
	 * Sets a custom layer assigner.
	 */
	public SugiyamaLayout<V, E> setLayerAssigner(final LayerAssigner<V, E> layerAssigner) {
		this.fLayerAssigner = layerAssigner;
		return this;
	}
	
	/**
	 * Sets a custom layer orderer.
	 */
	public SugiyamaLayout<V, E> setLayerOrderer(final LayerOrderer<V, E> layerOrderer) {
		this.fLayerOrderer = layerOrderer;
		return this;
	}

	/**
	 * Sets a custom coordinate assigner.
	 */
	public SugiyamaLayout<V, E> setCoordinateAssigner(final CoordinateAssigner<V, E> coordinateAssigner) {
		this.fCoordinateAssigner = coordinateAssigner;
		return this;
	}

	public void reset() {
		// Reruns the whole layout, overwriting locations set with setLocation for every laid-out
		// vertex.
		layoutGraph();
	}

	@Override
	public void initialize() {
		layoutGraph();
	}

	@Override
	public void setSize(final Dimension size) {
	}

	public void setInitializer(final Transformer<V, Point2D> initializer) {
	}

	/**
	 * Sets the graph. Note: this will not automatically initiate layout.
	 */
	public void setGraph(final Graph<V, E> graph) {
		this.fGraph = graph;
	}

	@Override
	public Graph<V, E> getGraph() {
		return fGraph;
	}

	@Override
	public Dimension getSize() {
		return null;
	}

	public void lock(final V v, final boolean state) {
	}

	public boolean isLocked(final V v) {
		return false;
	}

	@Override
	public void setLocation(final V v, final Point2D location) {
		// Kept only until the next layout, which overwrites this vertex's entry.
		fLocations.put(v, location);
	}

	@Override
	public Point2D transform(final V input) {
		return fLocations.get(input);
	}

	/**
	 * Layouts the graph from scratch.
	 */
	private void layoutGraph() {

		// Remove self edges (i.e. edge with same source to destination).
		final Collection<Pair<E, V>> selfEdges = getSelfEdges();
		// fGraph itself is changed during layout and restored at the end. Self loops are removed
		// first because a looped vertex is its own successor and predecessor, so
		// GreedyLinearOrdering could never treat it as a sink or source.
		removeEdges(selfEdges);
		
		// Apply the linear ordering, break cycles, assign layers, order layers and finally assign coordinates.
		final LayerData<V> layerData = fLinearOrdering.createOrdering(fGraph);
		// The cycle breaker must see the original directions, so it runs before any edge is
		// reversed.
		final Collection<E> reversedEdges = fCycleBreaker.breakCycles(fGraph, layerData);
		// From here on fGraph is acyclic, and layering, ordering and coordinates all use the
		// reversed directions.
		reverseEdgeDirections(reversedEdges);
		fLayerAssigner.assignLayers(fGraph, layerData);
		fLayerOrderer.assignOrder(fGraph, layerData);
		final Map<V, Point2D> coordinates = fCoordinateAssigner.assignCoordinates(fGraph, layerData);
		// Merged, not replaced: entries for vertices no longer in the graph stay in the map.
		fLocations.putAll(coordinates);

		// Restore conditions.
		reverseEdgeDirections(reversedEdges);
		// Reversing the same edges a second time, just above, restores their direction. Self edges
		// are then added back using their original edge objects.
		restoreSelfEdges(selfEdges);
	}
	
	/**
	 * Finds the self edges within the graph.
	 */
	private Collection<Pair<E, V>> getSelfEdges() {
		final Collection<Pair<E, V>> edges = new ArrayList<Pair<E, V>>();
		for (E edge : this.fGraph.getEdges()) {
			final V source = this.fGraph.getSource(edge);
			// The vertex is stored with the edge because a removed edge can no longer be asked for
			// its endpoints.
			if (this.fGraph.getDest(edge).equals(source)) {
				edges.add(new Pair<E, V>(edge, source));
			}
		}
		return edges;
	}

	/**
	 * Removes the given self edges from the graph.
	 */
	private void removeEdges(final Collection<Pair<E, V>> selfEdges) {
		for (Pair<E, V> pair : selfEdges) {
			fGraph.removeEdge(pair.getFirst());
		}
	}

	/**
	 * Restores self edges after an edge removal exercise.
	 */
	private void restoreSelfEdges(final Collection<Pair<E, V>> selfEdges) {
		for (Pair<E, V> pair : selfEdges) {
			final E edge = pair.getFirst();
			final V vertex = pair.getSecond();
			fGraph.addEdge(edge, vertex, vertex);
		}
	}

	private void reverseEdgeDirections(final Collection<E> reversedEdges) {
		for (E reversedEdge : reversedEdges) {
			final V source = fGraph.getSource(reversedEdge);
			final V dest = fGraph.getDest(reversedEdge);
			// Removing first lets the same edge object be added back with swapped endpoints.
			// Applying this twice to one collection restores the original directions.
			fGraph.removeEdge(reversedEdge);
			fGraph.addEdge(reversedEdge, dest, source);
		}
	}
}
