package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import com.mathworks.toolbox.slproject.project.util.graph.management.JUNGGraphAdapter;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Common operations on JUNG graphs.
 */
public class JungGraphUtils {

	private JungGraphUtils() {
		// Static utilities class only
	}

	/**
	 * Split a graph into the set of all constituent components.
	 * 
	 * @return A list of all components in graph, with smallest component first.
	 */
	public static <V, E> List<Graph<V, E>> split(Graph<V, E> graph) {
		// List to store components.
		List<Graph<V, E>> components = new LinkedList<Graph<V, E>>();

		// All vertices which haven't been assigned yet.
		Collection<V> unassignedVertices = new HashSet<V>(graph.getVertices());

		// Each pass removes at least the start vertex from the unassigned set, so the loop ends
		// after at most one pass per vertex.
		while (!unassignedVertices.isEmpty()) {
			// Choose a new vertex to start a new component
			V vertex = unassignedVertices.iterator().next();
			// New component is a new instance of the graph
			Graph<V, E> newComponent = newInstance(graph);
			// Start a new component traversal from chosen vertex
			newComponent.addVertex(vertex);
			Queue<V> traversalQueue = new LinkedList<V>();
			traversalQueue.add(vertex);
			while (!traversalQueue.isEmpty()) {
				V nextVertex = traversalQueue.remove();
				// A vertex is queued once per incident edge, so only its first dequeue expands it
				// and later ones are skipped.
				if (unassignedVertices.contains(nextVertex)) {
					// Store this vertex
					unassignedVertices.remove(nextVertex);
					// Store adjacent edges
					for (E edge : graph.getIncidentEdges(nextVertex)) {
						Pair<V> endpoints = graph.getEndpoints(edge);
						V v1 = endpoints.getFirst();
						V v2 = endpoints.getSecond();
						// Both endpoints are queued because incident edges include in- and
						// out-edges; the endpoint already processed is skipped when dequeued.
						traversalQueue.add(v1);
						traversalQueue.add(v2);
						newComponent.addVertex(v1);
						newComponent.addVertex(v2);
						newComponent.addEdge(edge, v1, v2, graph.getEdgeType(edge));
					}
				}
			}
			components.add(newComponent);
		}

		// Sort in order of increasing size of component.
		Collections.sort(components, new Comparator<Graph<V, E>>() {
			@Override
			public int compare(Graph<V, E> o1, Graph<V, E> o2) {
				int s1 = o1.getVertexCount();
				int s2 = o2.getVertexCount();
				return Integer.compare(s1, s2);
			}
		});
		return components;
	}

	/**
	 * Create a new graph from an existing one.
	 */
	public static <V, E> Graph<V, E> clone(Graph<V, E> graph) {
		return copy(graph, newInstance(graph));
	}

	/**
	 * Copy vertices and edges from graph to a newly instantiated graph.
	 */
	public static <V, E> Graph<V, E> copy(Graph<V, E> graph, Graph<V, E> copy) {
		// Vertices go in first so isolated vertices are kept and every edge finds its endpoints
		// present.
		for (V vertex : graph.getVertices()) {
			copy.addVertex(vertex);
		}

		for (E edge : graph.getEdges()) {
			copy.addEdge(edge, graph.getSource(edge), graph.getDest(edge), graph.getEdgeType(edge));
		}

		return copy;
	}

	@SuppressWarnings("unchecked")
	private static <V, E> Graph<V, E> newInstance(Graph<V, E> s) {
		try {
			// Create an appropriate backing graph
			if (s instanceof JUNGGraphAdapter<?, ?>) {
				// Adapter graphs get a DirectedSparseMultigraph; any other graph class needs an
				// accessible no-argument constructor, or a RuntimeException is thrown.
				return (Graph<V, E>) new DirectedSparseMultigraph<Object, Object>();
			} else {
				return s.getClass().newInstance();
			}
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
