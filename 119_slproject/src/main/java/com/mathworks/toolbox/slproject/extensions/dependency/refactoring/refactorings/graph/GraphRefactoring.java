/*
 * Builds the top of a refactoring tree for a dependency graph. Its type is always GROUP and it has
 * one VertexRefactoring child per upstream vertex, and each of those holds the EdgeRefactorings
 * for that vertex's affected edges. Each factory first runs the source graph through a chain of
 * graph filters, starting with the shared base transforms, and then builds the children from the
 * transformed graph, which also becomes the object. Edges are grouped by upstream vertex in a
 * lazily filled map, and then vertices and edges are sorted. For moves, the vertices are also
 * checked against MATLAB's loaded-diagram state, and the renamed vertices are placed first.
 * refactor() itself does nothing; the work is in the children.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.vertices.FileVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Refactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.Utils;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.TypedRefactoring;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms.ExternalTestHarnessTransform;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms.FolderRenameFilter;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms.LibraryForwardingTableTransform;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms.MatlabCodeTransform;
import com.mathworks.toolbox.slproject.extensions.dependency.refactoring.refactorings.graph.transforms.RequirementLinkTransform;
import com.mathworks.toolbox.slproject.extensions.dependency.registry.DependencyRegistry;
import com.mathworks.toolbox.slproject.project.util.graph.graph.DelegatingGraphFilter;
import com.mathworks.toolbox.slproject.project.util.graph.graph.GraphFilter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Factory;
import org.apache.commons.collections15.map.LazyMap;

/**
 * Refactoring for a dependency graph.
 */
public class GraphRefactoring extends TypedRefactoring<DependencyGraph, VertexRefactoring> {

    /**
     * Static and shared by all three factories, always applied before any move-specific filter.
     */
    private static final GraphFilter<DependencyGraph> BASE_TRANSFORM = new DelegatingGraphFilter<DependencyGraph>()
        .add(new RequirementLinkTransform())
        .add(new ExternalTestHarnessTransform());

    /**
     * When includeSelf is false, edges whose upstream vertex is also in vertices are left out.
     */
    public static GraphRefactoring createInfoRefactoring(final DependencyGraph source,
                                                         final Collection<DependencyVertex> vertices,
                                                         final boolean includeSelf) {
        // The children are built against the transformed graph, which is also stored as the
        // object.
        final DependencyGraph graph = BASE_TRANSFORM.create(source);
        final Collection<VertexRefactoring> children = createRemoveChildren(graph, vertices, includeSelf);
        return new GraphRefactoring(graph, children);
    }

    public static GraphRefactoring createFileMoveRefactoring(final DependencyRegistry registry,
                                                             final DependencyGraph source,
                                                             final DependencyVertex vertex,
                                                             final String newPath) {
        // Filter order: base transforms, then the MATLAB code transform for the moved vertex, then
        // the library forwarding table transform.
        final DependencyGraph graph = new DelegatingGraphFilter<DependencyGraph>()
            .add(BASE_TRANSFORM)
            .add(new MatlabCodeTransform(vertex))
            .add(new LibraryForwardingTableTransform())
            .create(source);
        // One-entry map from the moved vertex to a new FileVertex at newPath;
        // createRefactorChildren reads the path back through getPath.
        final Collection<VertexRefactoring> children = createRefactorChildren(registry, graph, Collections.<DependencyVertex, DependencyVertex>singletonMap(vertex, new FileVertex(newPath)));
        return new GraphRefactoring(graph, children);
    }

    public static GraphRefactoring createFolderMoveRefactoring(final DependencyRegistry registry,
                                                               final DependencyGraph graph,
                                                               final Map<DependencyVertex, File> vertices,
                                                               final File directory) throws IOException {
        final DependencyGraph transformedGraph = new DelegatingGraphFilter<DependencyGraph>()
            .add(BASE_TRANSFORM)
            .add(new FolderRenameFilter(registry))
            .create(graph);
        // Utils.createVertexNewPathMap gives each moved vertex its new vertex under directory, in
        // the same old-to-new form as the file move.
        final Collection<VertexRefactoring> children = createRefactorChildren(registry,
                                                                              transformedGraph,
                                                                              Utils.createVertexNewPathMap(vertices, directory));
        return new GraphRefactoring(transformedGraph, children);
    }

    private GraphRefactoring(final DependencyGraph graph,
                             final Collection<VertexRefactoring> children) {
        // Always GROUP, whatever the children's types.
        super(graph, Refactoring.Type.GROUP, children);
    }

    @Override
    public void refactor() throws ProjectException {}

    private static Collection<VertexRefactoring> createRemoveChildren(final DependencyGraph graph,
                                                                      final Collection<DependencyVertex> vertices,
                                                                      final boolean includeSelf) {
        // LazyMap creates an empty set on the first get for a key, so it.get(upstream).add needs
        // no presence check; each key therefore has at least one edge.
        final Map<DependencyVertex, Collection<EdgeRefactoring>> it = createMap();
        for (final DependencyVertex vertex : vertices) {
            for (final DependencyEdge edge : graph.getUpstreamEdges(vertex)) {
                final DependencyVertex upstream = graph.getUpstreamVertex(edge);
                // For example, when removing A and B where A refers to B, the edge from A to B is
                // skipped unless includeSelf is set.
                if (!includeSelf && vertices.contains(upstream)) {
                    continue;
                }
                it.get(upstream).add(EdgeRefactoring.createInfoRefactoring(upstream, vertex, edge));
            }
        }

        // Build the children.
        final Collection<VertexRefactoring> children = new LinkedList<VertexRefactoring>();
        // All edges here are INFORMATION and attributes are empty, so each VertexRefactoring built
        // here ends up INFORMATION.
        for (final DependencyVertex vertex : GraphUtils.sortVertices(it.keySet())) {
            final List<EdgeRefactoring> refactorings = Utils.sortEdges(it.get(vertex));
            // The vertex is passed as both old and new vertex, because nothing is renamed.
            children.add(new VertexRefactoring(vertex, Collections.<VertexAttribute>emptySet(), refactorings));
        }
        return children;
    }

    private static Collection<VertexRefactoring> createRefactorChildren(final DependencyRegistry registry,
                                                                        final DependencyGraph graph,
                                                                        final Map<DependencyVertex, DependencyVertex> vertices) {
        final Map<DependencyVertex, Collection<EdgeRefactoring>> it = createMap();
        for (final Map.Entry<DependencyVertex, DependencyVertex> entry : vertices.entrySet()) {
            final String newPath = entry.getValue().getPath();
            final DependencyVertex vertex = entry.getKey();
            for (final DependencyEdge edge : graph.getUpstreamEdges(vertex)) {
                final DependencyVertex upstream = graph.getUpstreamVertex(edge);
                // Both ends are being moved, so the edge becomes a self refactoring whose upstream
                // is the upstream's new vertex; it is still grouped under the old upstream key.
                if (vertices.containsKey(upstream)) {
                    final DependencyVertex newUpstream = vertices.get(upstream);
                    it.get(upstream).add(EdgeRefactoring.createSelfRefactoring(registry, newUpstream, vertex, edge, newPath));
                } else {
                    it.get(upstream).add(EdgeRefactoring.createRefactoring(registry, upstream, vertex, edge, newPath));
                }
            }
        }

        // Keys are only upstream vertices with at least one edge into a moved vertex, so a moved
        // vertex that refers to no moved vertex gets no child at all.
        final Collection<DependencyVertex> sorted = GraphUtils.sortVertices(it.keySet());
        // Sorted once and reused both for the MATLAB analysis and for the order of the children.
        final AttributeSet attributes = AttributeSet.analyze(sorted);

        final List<VertexRefactoring> renamed = new LinkedList<VertexRefactoring>();
        final List<VertexRefactoring> unchanged = new LinkedList<VertexRefactoring>();
        for (final DependencyVertex vertex : sorted) {
            final List<EdgeRefactoring> refactorings = Utils.sortEdges(it.get(vertex));
            final Set<VertexAttribute> attributeSet = attributes.getAttributes(vertex);
            // Renamed vertices keep their new vertex; each group keeps the sorted order, and the
            // renamed group comes before the unchanged one.
            if (vertices.containsKey(vertex)) {
                renamed.add(new VertexRefactoring(vertex, vertices.get(vertex), attributeSet, refactorings));
            } else {
                unchanged.add(new VertexRefactoring(vertex, attributeSet, refactorings));
            }
        }
        renamed.addAll(unchanged);
        return renamed;
    }

    /**
     * Sets are unordered, which is why Utils.sortEdges is applied before the children are built.
     */
    private static Map<DependencyVertex, Collection<EdgeRefactoring>> createMap() {
        return LazyMap.decorate(new HashMap<DependencyVertex, Collection<EdgeRefactoring>>(),
                                new Factory<Collection<EdgeRefactoring>>() {
                                    @Override
                                    public Collection<EdgeRefactoring> create() {
                                        return new HashSet<EdgeRefactoring>();
                                    }
                                });
    }
}
