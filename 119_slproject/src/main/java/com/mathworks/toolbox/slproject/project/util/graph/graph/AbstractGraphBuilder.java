/*
 * Builds a mutable directed graph from vertex and edge calls, keeping two indexes in step: each
 * vertex's incoming (upstream) and outgoing (downstream) edge sets, and each edge's two endpoints.
 * Duplicate edges are caught by a hash pre-check followed by an equality scan, and subclasses can
 * override both steps. Subclasses supply build(). The nested ImmutableGraph copies the builder's
 * maps, so a built graph is not changed by later edits, which lets callers remove a vertex and
 * rebuild again and again.
 */
package com.mathworks.toolbox.slproject.project.util.graph.graph;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractGraphBuilder<G extends Graph<V, E>, V, E> implements GraphBuilder<G, V, E>
{
    /**
     * Upstream holds the edges entering the vertex and downstream the edges leaving it. Every edge
     * held here is also a key of fEdges.
     */
    private final Map<V, Pair<Set<E>>> fVertices = new HashMap<>();
    /**
     * Maps each edge to its endpoints, which removeEdge uses to find the two vertex sets it must
     * update.
     */
    private final Map<E, Pair<V>> fEdges = new HashMap<>();

    /**
     * Maps a vertex to the instance first registered for it, so adding an equal vertex later
     * returns that instance.
     */
    private final Map<V, V> fVertexMap = new HashMap<>();
    /**
     * Holds the combined edge-and-endpoint hashes from addEdge. Entries are never removed, so a
     * hit only means a matching edge may exist, and the scan decides.
     */
    private final Collection<Integer> fEdgeHashes = new HashSet<>();

    public void addAll(final G graph)
    {
        for (V vertex : graph.getAllVertices())
        {
            addVertex(vertex);
        }
        for (E edge : graph.getAllEdges())
        {
            addEdge(graph, edge);
        }
    }

    public void addSubGraph(final G graph, final GraphFilter<G> filter)
    {
        addAll(filter.create(graph));
    }

    public V addVertex(final V vertex)
    {
        // A duplicate vertex gets the stored instance back, and its existing edge sets are left
        // untouched.
        if (fVertexMap.containsKey(vertex))
        {
            return fVertexMap.get(vertex);
        }
        fVertices.put(vertex, new Pair<Set<E>>(new HashSet<E>(), new HashSet<E>()));
        fVertexMap.put(vertex, vertex);
        return vertex;
    }

    public void removeVertex(final V vertex)
    {
        final Pair<Set<E>> edges = fVertices.get(vertex);
        if (edges != null)
        {
            // The edges are copied into a separate set first because removeEdge removes from the
            // very sets being iterated. A vertex that is not present falls through as a no-op.
            final Collection<E> edgeList = new HashSet<E>(edges.getUpstream());
            edgeList.addAll(edges.getDownstream());
            for (final E edge : edgeList)
            {
                removeEdge(edge);
            }
        }

        fVertices.remove(vertex);
        fVertexMap.remove(vertex);
    }

    public void removeVertices(final Collection<V> vertices)
    {
        for (V vertex : vertices)
        {
            removeVertex(vertex);
        }
    }

    public E addEdge(final V upVertexIn, final V downVertexIn, final E edge)
    {
        final V upVertex = addVertex(upVertexIn);
        final V downVertex = addVertex(downVertexIn);
        // For example, an edge hash of 5, an upstream hash of 2 and a downstream hash of 3 give 5
        // + 31 * (2 + 31 * 3) = 2950; int overflow simply wraps.
        final int hash = getEdgeHash(edge) + 31 * (upVertex.hashCode() + 31 * downVertex.hashCode());

        if (fEdgeHashes.contains(hash))
        {
            // Potential identical edge -- verify
            for (final E potentialEdge : fVertices.get(upVertex).getDownstream())
            {
                // Only the upstream vertex's outgoing edges are scanned. A match must be equal and
                // end at the same downstream vertex, and then the stored edge is returned instead
                // of a parallel copy being added.
                if (areEdgesEqual(edge, potentialEdge) &&
                    fEdges.get(potentialEdge).getDownstream().equals(downVertex))
                {
                    return potentialEdge;
                }
            }
        }
        fVertices.get(upVertex).getDownstream().add(edge);
        fVertices.get(downVertex).getUpstream().add(edge);
        fEdges.put(edge, new Pair<V>(upVertex, downVertex));
        fEdgeHashes.add(hash);
        return edge;
    }

    public E addEdge(final G graph, final E edge)
    {
        return addEdge(graph.getUpstreamVertex(edge), graph.getDownstreamVertex(edge), edge);
    }

    public void removeEdge(final E edge)
    {
        // Because the edge is removed from fEdges first, a second call for the same edge does
        // nothing.
        final Pair<V> pair = fEdges.remove(edge);
        if (pair != null)
        {
            fVertices.get(pair.getUpstream()).getDownstream().remove(edge);
            fVertices.get(pair.getDownstream()).getUpstream().remove(edge);
        }
    }

    public void removeEdges(final Collection<E> edges)
    {
        for (E edge : edges)
        {
            removeEdge(edge);
        }
    }


    /**
     * Return the hash for the given edge.
     * @param edge edge to hash.
     * @return the hash code.
     */
    protected int getEdgeHash(final E edge)
    {
        // An override must agree with areEdgesEqual: edges that compare equal need equal hashes,
        // otherwise addEdge skips the scan and stores a duplicate.
        return Objects.hashCode(edge);
    }

    /**
     * Returns true if the given edges are equal.
     * @param left one edge.
     * @param right another edge.
     * @return true if the given edges are equal.
     */
    protected boolean areEdgesEqual(final E left, final E right)
    {
        return Objects.equals(left, right);
    }

    protected static class ImmutableGraph<V, E> implements Graph<V, E>
    {
        /**
         * The constructor copies each vertex's edge sets, while the endpoint pairs are shared
         * because their fields are final. ConcurrentHashMap rejects null keys, so a null vertex or
         * edge fails during construction.
         */
        private final Map<V, Pair<Set<E>>> fVertices = new ConcurrentHashMap<>();
        private final Map<E, Pair<V>> fEdges = new ConcurrentHashMap<>();

        public ImmutableGraph(final AbstractGraphBuilder<?, V, E> builder)
        {
            for (final Map.Entry<V, Pair<Set<E>>> entry : builder.fVertices.entrySet())
            {
                final Pair<Set<E>> edges = entry.getValue();
                fVertices.put(entry.getKey(), new Pair<Set<E>>(new HashSet<E>(edges.getUpstream()),
                                                               new HashSet<E>(edges.getDownstream())));
            }
            fEdges.putAll(builder.fEdges);
        }

        public Collection<V> getAllVertices()
        {
            return Collections.unmodifiableSet(fVertices.keySet());
        }

        public Collection<E> getAllEdges()
        {
            return Collections.unmodifiableSet(fEdges.keySet());
        }

        public Collection<E> getUpstreamEdges(final V vertex)
        {
            final Pair<Set<E>> pair = fVertices.get(vertex);
            // An unknown vertex gives an empty collection rather than null.
            return (pair == null) ? Collections.<E>emptySet() : Collections.unmodifiableSet(pair.getUpstream());
        }

        public Collection<E> getDownstreamEdges(final V vertex)
        {
            final Pair<Set<E>> pair = fVertices.get(vertex);
            return (pair == null) ? Collections.<E>emptySet() : Collections.unmodifiableSet(pair.getDownstream());
        }

        public V getUpstreamVertex(final E edge)
        {
            final Pair<V> pair = fEdges.get(edge);
            return (pair == null) ? null : pair.getUpstream();
        }

        public V getDownstreamVertex(final E edge)
        {
            final Pair<V> pair = fEdges.get(edge);
            return (pair == null) ? null : pair.getDownstream();
        }

        public Collection<V> getUpstreamVertices(final V vertex)
        {
            // The vertices are collected into a set, so parallel edges to the same neighbour count
            // once in the size.
            final Set<V> upstream = new HashSet<>();
            for (E edge : getUpstreamEdges(vertex))
            {
                upstream.add(getUpstreamVertex(edge));
            }
            return Collections.unmodifiableSet(upstream);
        }

        public Collection<V> getDownstreamVertices(final V vertex)
        {
            final Set<V> downstream = new HashSet<>();
            for (E edge : getDownstreamEdges(vertex))
            {
                downstream.add(getDownstreamVertex(edge));
            }
            return Collections.unmodifiableSet(downstream);
        }

        public Collection<E> findEdges(final V upstreamVertex, final V downstreamVertex)
        {
            final Set<E> edges = new HashSet<>();
            for (final E edge : getDownstreamEdges(upstreamVertex))
            {
                // Every parallel edge from the first vertex to the second is kept; if there are
                // none, the result is an empty set.
                if (getDownstreamVertex(edge).equals(downstreamVertex))
                {
                    edges.add(edge);
                }
            }
            return Collections.unmodifiableSet(edges);
        }

        @Override
        public String toString()
        {
            return String.format("Vertices: %d; Edges: %d", fVertices.size(), fEdges.size());
        }
    }

    /**
     * For a vertex it holds the incoming and outgoing edge sets; for an edge it holds the upstream
     * and downstream vertex.
     */
    private static class Pair<T>
    {
        private final T fUpstream;
        private final T fDownstream;

        public Pair(final T upstream, final T downstream)
        {
            fUpstream = upstream;
            fDownstream = downstream;
        }

        public T getUpstream()
        {
            return fUpstream;
        }

        public T getDownstream()
        {
            return fDownstream;
        }
    }
}
