/*
 * Presents a read-only project Graph to JUNG algorithms by mapping JUNG's directed-graph queries
 * onto the delegate's upstream and downstream queries: in-edges and predecessors are upstream,
 * out-edges and successors are downstream, and an edge's source is its upstream vertex and its
 * destination its downstream vertex. Mutators do nothing and return false, so JUNG code sees a
 * fixed graph. Counts, membership and neighbour sets are computed on each call from the delegate's
 * collections, not cached, so they reflect the delegate at call time.
 */
package com.mathworks.toolbox.slproject.project.util.graph.management;

import com.mathworks.toolbox.slproject.project.util.graph.graph.Graph;

import edu.uci.ics.jung.graph.AbstractGraph;
import edu.uci.ics.jung.graph.util.EdgeType;
import edu.uci.ics.jung.graph.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Adapter to wrap a {@link Graph} as a JUNG implementation of {@link edu.uci.ics.jung.graph.Graph}
 * for handling by third-party algorithms.
 */
public class JUNGGraphAdapter<V,E> extends AbstractGraph<V,E> {
    /**
     * The wrapped graph; the adapter keeps no vertex or edge state of its own.
     */
    private final Graph<V,E> fDelegate;
    
    public JUNGGraphAdapter(Graph<V,E> delegate) {
        fDelegate = delegate;
    }
    
    /* All mutative operations are unsupported */
    
    @Override
    public boolean addVertex(V vertex) {
        // Add unsupported
        return false;
    }
    
    @Override
    public boolean removeVertex(V vertex) {
        // Remove unsupported
        return false;
    }
    
    @Override
    public boolean addEdge(E edge, Pair<? extends V> endpoints, EdgeType edgeType) {
        // Add unsupported
        return false;
    }
    
    @Override
    public boolean removeEdge(E edge) {
        // Remove unsupported
        return false;
    }
    
    /* Object relationship methods */
    
    @Override
    public Collection<E> getInEdges(V vertex) {
        return fDelegate.getUpstreamEdges(vertex);
    }
    
    @Override
    public Collection<E> getOutEdges(V vertex) {
        return fDelegate.getDownstreamEdges(vertex);
    }
    
    @Override
    public Collection<V> getPredecessors(V vertex) {
        return fDelegate.getUpstreamVertices(vertex);
    }
    
    @Override
    public Collection<V> getSuccessors(V vertex) {
        return fDelegate.getDownstreamVertices(vertex);
    }
    
    @Override
    public V getSource(E edge) {
        return fDelegate.getUpstreamVertex(edge);
    }
    
    @Override
    public V getDest(E edge) {
        return fDelegate.getDownstreamVertex(edge);
    }
    
    /**
     * Calls equals on the given vertex, so a null vertex throws NullPointerException, while a null
     * source returned by the delegate simply yields false.
     */
    @Override
    public boolean isSource(V vertex, E edge) {
        return vertex.equals(getSource(edge));
    }
    
    @Override
    public boolean isDest(V vertex, E edge) {
        return vertex.equals(getDest(edge));
    }
    
    /**
     * Source first and destination second, matching the directed edge type this adapter reports
     * for every edge.
     */
    @Override
    public Pair<V> getEndpoints(E edge) {
        return new Pair<V>(getSource(edge), getDest(edge));
    }
    
    /* Container methods */
    
    @Override
    public Collection<E> getEdges() {
        return fDelegate.getAllEdges();
    }
    
    @Override
    public Collection<V> getVertices() {
        return fDelegate.getAllVertices();
    }
    
    /**
     * Membership uses contains on the delegate's full vertex collection, fetched anew on each
     * call, so its cost is that collection's contains cost.
     */
    @Override
    public boolean containsVertex(V vertex) {
        return getVertices().contains(vertex);
    }
    
    @Override
    public boolean containsEdge(E edge) {
        return getEdges().contains(edge);
    }
    
    @Override
    public int getEdgeCount() {
        return getEdges().size();
    }
    
    @Override
    public int getVertexCount() {
        return getVertices().size();
    }
    
    /**
     * Union of predecessors and successors in a HashSet, so a vertex linked both ways appears
     * once; with edges A->B and B->A, the neighbours of A are just {B}.
     */
    @Override
    public Collection<V> getNeighbors(V vertex) {
        Collection<V> neighbors = new HashSet<V>();
        neighbors.addAll(getPredecessors(vertex));
        neighbors.addAll(getSuccessors(vertex));
        return neighbors;
    }
    
    @Override
    public Collection<E> getIncidentEdges(V vertex) {
        Collection<E> incidents = new HashSet<E>();
        incidents.addAll(getInEdges(vertex));
        incidents.addAll(getOutEdges(vertex));
        return incidents;
    }
    
    /**
     * AbstractGraph derives inDegree and outDegree from getInEdges and getOutEdges, so a self-loop
     * on a vertex counts twice here while getIncidentEdges lists it once.
     */
    @Override
    public int degree(V vertex) {
        return inDegree(vertex) + outDegree(vertex);
    }
    
    @Override
    public EdgeType getEdgeType(E edge) {
        return EdgeType.DIRECTED;
    }
    
    @Override
    public EdgeType getDefaultEdgeType() {
        return EdgeType.DIRECTED;
    }
    
    @Override
    public Collection<E> getEdges(EdgeType edgeType) {
        // Only DIRECTED yields edges; asking for UNDIRECTED returns an empty set, consistent with
        // getEdgeType.
        return (edgeType == EdgeType.DIRECTED) ? getEdges() : Collections.<E>emptySet();
    }
    
    @Override
    public int getEdgeCount(EdgeType edgeType) {
        return getEdges(edgeType).size();
    }
}
