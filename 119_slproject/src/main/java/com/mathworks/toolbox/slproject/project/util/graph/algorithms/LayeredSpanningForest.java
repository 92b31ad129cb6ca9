package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.GreedyCycleBreaker;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.GreedyLinearOrdering;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.OrderedLayerAssigner;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.sugiyama.SugiyamaLayout;
import com.mathworks.util.Pair;

import edu.uci.ics.jung.graph.DelegateForest;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.commons.collections15.Transformer;

/**
 * Transforms a graph into a spanning forest. The graph is first made into a layered
 * acyclic graph, then Kruskal's algorithm is run over its edges. The TreePathUtilities
 * implementation provided via the constructor decides how the trees are rooted when
 * they are joined.
 */
public class LayeredSpanningForest<V, E> implements Transformer<Graph<V, E>, Forest<V, E>> {

    /**
     * Layer assignment of the vertices.
     */
    private SugiyamaLayout.LayerData<V> fLayers;

    /**
     * The union-find forest formed in join traversal.
     */
    private UnionFind<V> fUFForest;

    /**
     * Provides heuristic of minimal root and flip direction on next join.
     */
    private TreePathUtilities<V> fTreePathUtilities;

    /**
     * Comparator to choose edges.
     */
    private Comparator<E> fEdgeComparator;

    /**
     * Number of edges in the input graph.
     */
    private int fEdgeCount;

    public LayeredSpanningForest(Comparator<E> edgeComparator, TreePathUtilities<V> treePathUtils){
        fTreePathUtilities = treePathUtils;
        fEdgeComparator = edgeComparator;
    }

    /**
     * Defaults to layer-based edge comparison and parent-property flip over all the edges constituting the path to
     * root.
     */
    public LayeredSpanningForest(){
        fTreePathUtilities = new LayerBasedTreePathUtilities();
        // A null comparator makes getEdgeQueue fall back to the layer-based EdgeComparator.
        fEdgeComparator = null;
    }

    /**
     * Takes a graph and makes it into a forest.
     *
     * @param inputGraph the graph; self edges are removed from it and edges are reversed to break cycles.
     * @return the spanning forest of the given graph.
     */
    @Override
    public Forest<V, E> transform(Graph<V, E> inputGraph) {
        // Mutates the input graph. It must run first, because fLayers, the default comparator and
        // the default tree utilities all read the layers it builds.
        createLayeredGraph(inputGraph);

        // Counted after self edges are removed.
        fEdgeCount = inputGraph.getEdgeCount();

        // The resulting forest
        final Forest<V, E> forest = new DelegateForest<V, E>();

        // The parents defining the forest. Each vertex maps to its parent.
        final Map<V, V> parents = executeDirectedKruskal(inputGraph, getEdgeQueue(inputGraph));

        // Must follow Kruskal, which fills the parent map and the union-find used by the tree
        // utilities.
        fTreePathUtilities.chooseMinimumLayerRoot(parents);
        buildForest(inputGraph, parents, forest);

        return forest;
    }

    /**
     * Create the edge queue for forming the spanning search tree.
     *
     * @param graph the graph from which the queue is to be created.
     * @return the edge queue
     */
    private Queue<E> getEdgeQueue(Graph<V, E> graph) {
        final Queue<E> edges;
        // PriorityQueue rejects a capacity below 1, so an edgeless graph still gets 1.
        final int capacity = fEdgeCount < 1 ? 1 : fEdgeCount;
        if (fEdgeComparator == null) {
            edges = new PriorityQueue<E>(capacity, new EdgeComparator(graph));
        } else {
            edges = new PriorityQueue<E>(capacity, fEdgeComparator);
        }
        for (final E e : graph.getEdges()) {
            edges.add(e);
        }
        return edges;
    }

    /**
     * Implements polymorphic tree property interface based on the layer number.
     */
    private class LayerBasedTreePathUtilities implements TreePathUtilities<V> {

        /**
         * Re-roots the forest at the first vertex of the minimum layer if the last root found
         * lies in a higher layer.
         *
         * @param parents is the set of trees.
         */
        @Override
        public void chooseMinimumLayerRoot(Map<V, V> parents) {
            // Only the last root met in map iteration is checked, and the choice depends on that
            // order.
            V oldRoot = null;
            for (final V vertex : parents.keySet()) {
                if (parents.get(vertex) == vertex) {
                    oldRoot = vertex;
                }
            }
            if (fLayers.getLayer(oldRoot) > fLayers.getMinimumLayer()) {
                V newRoot = fLayers.getVertices(fLayers.getMinimumLayer()).get(0);

                // Makes newRoot the parent of its old parent, reversing the links up to the old
                // root; newRoot then points to itself.
                invertPath(parents, newRoot, parents.get(newRoot));
                parents.put(newRoot, newRoot);
            }
        }

        /**
         * @return {@code true} iff the root of u lies in a higher layer than the root of v.
         */
        @Override
        public boolean pathSwitchingCriterion(V u, V v) {
            // Valid only once executeDirectedKruskal has set fUFForest.
            return fLayers.getLayer(fUFForest.find(u)) > fLayers.getLayer(fUFForest.find(v));
        }
    }

    /**
     * Executes Kruskal's MST algorithm on a given layered graph.
     *
     * @param graph must be a layered graph.
     * @param edges must be sorted in increasing length.
     * @return a map of how the forest is defined based on parent relationships.
     */
    private Map<V, V> executeDirectedKruskal(Graph<V, E> graph, Queue<E> edges) {

        V u, v;

        // Initialise UF forest
        fUFForest = new UnionFind<V>(graph.getVertices());

        Map<V, V> nodeParent = new HashMap<V, V>();

        // Mapped to self i.e. root. This is also the encoding of our forest, as it is a tree diagram of "nested" roots.
        for (V vertex : graph.getVertices()) {
            nodeParent.put(vertex, vertex);
        }

        // Process edges until none are left.
        while (!edges.isEmpty() || fUFForest.fComponents > 1) {
            E edge = edges.poll();
            if (edge == null) {
                break;

            } else {
                u = graph.getSource(edge);
                v = graph.getDest(edge);
                // Edges joining vertices already in one component are skipped, so no cycle forms.
                if (isEligible(u, v)) {
                    // Re-roots u's tree at u and hangs it under v. Otherwise v's tree is re-rooted
                    // at v under u. The union-find tracks only connectivity, not these parent
                    // links.
                    if (fTreePathUtilities.pathSwitchingCriterion(u, v)) {
                        invertPath(nodeParent, v, u);
                        fUFForest.union(v, u);
                    } else {
                        invertPath(nodeParent, u, v);
                        fUFForest.union(u, v);
                    }
                }
            }
        }
        return nodeParent;
    }

    /**
     * Reverses the parent links on the path from newParent to its root and makes
     * newRoot the parent of newParent. Has undefined behaviour if not along an acyclic
     * path to the root.
     *
     * @param newRoot is the node that becomes the parent of newParent.
     */
    private void invertPath(Map<V, V> parents, V newRoot, V newParent) {
        // Recurses to the root first so each link is reversed before it is overwritten. Example:
        // a→b→r, invertPath(p, x, a) gives r→b, b→a, a→x.
        if (parents.get(newParent) != newParent) {
            invertPath(parents, newParent, parents.get(newParent));
        }
        parents.put(newParent, newRoot);
    }

    /**
     * Take the nested forest representation and convert it into the forest form.
     * Only adds graph edges.
     */
    private void buildForest(Graph<V, E> base, Map<V, V> nodeParent, Forest<V, E> forest) {
        for (final V vertex : nodeParent.keySet()) {
            //  Roots must be added on their own, so vertices without tree edges are kept.
            if (fEdgeCount == 0 || vertex == nodeParent.get(vertex)) {
                forest.addVertex(vertex);
            }
            if (vertex != nodeParent.get(vertex)) {
                // The parent link may run against the graph edge after cycle breaking or path
                // inversion, so the edge is looked up in both directions. The forest edge always
                // runs parent to child.
                forest.addEdge(base.findEdge(nodeParent.get(vertex), vertex) != null ?
                        base.findEdge(nodeParent.get(vertex), vertex) : base.findEdge(vertex, nodeParent.get(vertex)),
                        nodeParent.get(vertex),
                        vertex);
            }

        }
    }

    /**
     * @return {@code true} iff u and v are in different components.
     */
    private boolean isEligible(V u, V v) {
        return !fUFForest.find(u).equals(fUFForest.find(v));
    }

    /**
     * Ensures that all edges flow from low layers to higher layers.
     */
    private void createLayeredGraph(Graph<V, E> workGraph) {

        // Self edges are removed before ordering and cycle breaking run.
        removeEdges(workGraph, getSelfEdges(workGraph));

        fLayers = new GreedyLinearOrdering<V, E>().createOrdering(workGraph);
        reverseEdgeDirections(workGraph, new GreedyCycleBreaker<V, E>().breakCycles(workGraph, fLayers));
        new OrderedLayerAssigner<V, E>().assignLayers(workGraph, fLayers);

    }

    /**
     * @return self edges that must be removed from an input graph.
     */
    private Collection<Pair<E, V>> getSelfEdges(Graph<V, E> graph) {

        Collection<Pair<E, V>> selfEdges = new ArrayList<Pair<E, V>>();

        for (E edge : graph.getEdges()) {
            V u = graph.getSource(edge);
            if (graph.getDest(edge).equals(u)) {
                selfEdges.add(new Pair<E, V>(edge, u));
            }
        }
        return selfEdges;
    }

    /**
     * Remove edges on the list.
     */
    private void removeEdges(Graph<V, E> graph, Collection<Pair<E, V>> selfEdges) {
        for (Pair<E, V> e : selfEdges) {
            graph.removeEdge(e.getFirst());
        }
    }

    /**
     * Reverse the endpoints.
     *
     * @param edges must be a collection of directed edges.
     */
    private void reverseEdgeDirections(Graph<V, E> graph, Collection<E> edges) {

        V u, v;

        for (E edge : edges) {
            u = graph.getSource(edge);
            v = graph.getDest(edge);

            // Remove and re-add the same edge object with swapped endpoints; this is only
            // meaningful on a directed graph.
            graph.removeEdge(edge);
            graph.addEdge(edge, v, u);
        }
    }

    /**
     * Union-find structure over the vertices.
     */
    private static class UnionFind<V> {

        /**
         * Maps each vertex to its parent; roots map to themselves.
         */
        private Map<V, V> fForest;

        /**
         * Number of components.
         */
        private int fComponents;

        /**
         * Constructor.
         *
         * @param c must be the collection of vertices from which the forest nodes are copied.
         */
        private UnionFind(Collection<V> c) {
            fForest = new HashMap<V, V>();

            for (V v : c) {
                fForest.put(v, v);
            }
            fComponents = c.size();
        }

        private V find(V u) {
            V v = u;
            // No path compression; each find walks the whole path to the root.
            while (!v.equals(fForest.get(v))) {
                v = fForest.get(v);
            }
            return v;
        }

        /**
         * Take the second vertex tree and attach as a new child to the
         * first vertex tree's root.
         *
         * @param u must be a vertex in the forest.
         * @param v must be a vertex in the forest.
         * @return true iff u and v were in different components.
         */
        private boolean union(V u, V v) {
            V fu = find(u), fv = find(v);
            if (fu.equals(fv)) {
                return false;
            }
            // The root of v's set goes under the root of u's set, and each successful union lowers
            // the count by one.
            fForest.put(fv, fu);
            fComponents--;
            return true;
        }
    }

    /**
     * Compare edges by the number of layers they span, then by the layer of their source.
     */
    private class EdgeComparator implements Comparator<E> {

        /**
         * Stores the reference to the parent graph so that endpoints can be
         * retrieved.
         */
        private Graph<V, E> fGraph;

        /**
         * Constructor.
         *
         * @param graph must be the parent graph.
         */
        private EdgeComparator(Graph<V, E> graph) {
            fGraph = graph;
        }

        /**
         * @param a must be a directed edge from parent graph
         * @param b must be a directed edge from parent graph
         * @return the difference of the layer spans, or of the source layers if the spans are equal.
         */
        @Override
        public int compare(E a, E b) {

            V aSource = fGraph.getSource(a), bSource = fGraph.getSource(b);

            V aDest = fGraph.getDest(a), bDest = fGraph.getDest(b);

            int aDelta = fLayers.getLayer(aDest) - fLayers.getLayer(aSource),
                    bDelta = fLayers.getLayer(bDest) - fLayers.getLayer(bSource);

            // Shorter spans first, ties broken by lower source layer. Example: an edge from layer
            // 1 to 3 (span 2) comes after one from 0 to 1 (span 1).
            return aDelta != bDelta ? aDelta - bDelta : fLayers.getLayer(aSource) - fLayers.getLayer(bSource);
        }

    }

    /**
     * Heuristics for choosing the root and the orientation of joined trees.
     */
    public interface TreePathUtilities<V> {

        /**
         * Re-roots the parent map in place.
         */
        public void chooseMinimumLayerRoot(Map<V, V> parents);

        /**
         * @param u must be the first vertex.
         * @param v must be the second vertex.
         * @return true iff the tree has to be re-rooted.
         */
        public boolean pathSwitchingCriterion(V u, V v);

    }

}
