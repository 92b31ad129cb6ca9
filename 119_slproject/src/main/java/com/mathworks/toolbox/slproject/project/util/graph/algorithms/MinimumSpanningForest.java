package com.mathworks.toolbox.slproject.project.util.graph.algorithms;

import edu.uci.ics.jung.graph.DelegateForest;
import edu.uci.ics.jung.graph.Forest;
import edu.uci.ics.jung.graph.Graph;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.Queue;

import org.apache.commons.collections15.Transformer;

/**
 * An implementation of Prim's algorithm to form one spanning tree in each connected component.
 * <p/>
 * The vertex comparator chooses the root of each tree, which affects the resulting spanning forest.
 */
public class MinimumSpanningForest<V, E> implements Transformer<Graph<V, E>, Forest<V, E>> {

    /**
     * Vertex comparator. Constructor sets.
     */
    private final Comparator<V> fVertexComparator;

    /**
     * Edge comparator.
     */
    private final Comparator<E> fEdgeComparator;

    /**
     * Uses the provided vertex comparator to start the spanning tree. The edge
     * comparator is used to select the next edge to be added.
     *
     * @param vc is used to start the spanning tree.
     * @param ec is used to choose the next edge to be added in the tree.
     */
    public MinimumSpanningForest(Comparator<V> vc, Comparator<E> ec) {
        fVertexComparator = vc;
        fEdgeComparator = ec;
    }

    @Override
    public Forest<V, E> transform(Graph<V, E> base) {

        final Forest<V, E> forest = new DelegateForest<V, E>();
        // Capacity 1 is the minimum PriorityQueue accepts; it grows as vertices are added.
        final Queue<V> vertices = new PriorityQueue<V>(1, fVertexComparator);

        vertices.addAll(base.getVertices());

        V root;

        // Each root is the smallest vertex by the comparator that is not yet in any tree.
        while ((root = vertices.poll()) != null) {
            addTree(forest, base, root);

            // Dropping every vertex already placed ensures each vertex becomes a root at most
            // once.
            vertices.removeAll(forest.getVertices());

        }

        return forest;
    }

    /**
     * Grow a tree from root and populate the forest accordingly with edges
     * and vertices in the given parent base graph.
     *
     * @param forest the forest to which vertices and edges are added.
     * @param base   must be a valid JUNG Graph object.
     * @param root   must be a valid vertex from the graph.
     */
    private void addTree(Forest<V, E> forest, Graph<V, E> base, V root) {

        final Queue<E> nextEdges = new PriorityQueue<E>(1, fEdgeComparator);
        forest.addVertex(root);
        // In- and out-edges are both queued, so trees grow regardless of edge direction.
        nextEdges.addAll(base.getInEdges(root));
        nextEdges.addAll(base.getOutEdges(root));

        E edge;

        // An edge can be queued once from each endpoint; the later copy finds both endpoints
        // placed and is ignored.
        while ((edge = nextEdges.poll()) != null) {

            // Get the endpoints.
            V source = base.getSource(edge), dest = base.getDest(edge);
            V child = null, parent = null;

            // Every queued edge has an endpoint in the tree. If both are already there, child
            // stays null and the edge is skipped to avoid a cycle.
            if (!forest.containsVertex(source)) {
                // Source does not belong to forest, dest therefore does.

                child = source;
                parent = dest;

            } else if (!forest.containsVertex(dest)) {

                child = dest;
                parent = source;
            }

            if (child != null) {
                forest.addVertex(child);
                // The forest edge always runs parent to child, whatever the edge's direction in
                // the base graph.
                forest.addEdge(edge, parent, child);

                nextEdges.addAll(base.getInEdges(child));
                nextEdges.addAll(base.getOutEdges(child));
            }
        }
    }

}
