package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.viewer;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyEdge;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.Types;
import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;
import com.mathworks.toolbox.slproject.project.util.graph.algorithms.JungGraphUtils;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.util.Pair;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.algorithms.layout.LayoutDecorator;
import edu.uci.ics.jung.graph.Graph;

import java.awt.Dimension;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * {@link LayoutFactory} implementation which decorates the underlying layout so
 * that 'derived' entities are displayed in conjunction with the files they are
 * derived from.
 *
 */
public class DependencyLayoutFactory implements LayoutFactory {

    private final LayoutFactory fDelegate;

    /**
     * Constructs a layout factory which can determine the original source of
     * derived vertices.
     *
     * @param delegate {@link LayoutFactory} to delegate to
     */
    public DependencyLayoutFactory(final LayoutFactory delegate) {
        fDelegate = delegate;
    }

    // ===================================================
    // Layout Factory API
    // ===================================================

    @Override
    public String getUUID() {
        return fDelegate.getUUID();
    }

    /**
     * Assumes the graph and size map hold DependencyVertex and DependencyEdge; the unchecked casts
     * only fail once elements are used.
     */
    @Override
    public <V, E> Layout<V, E> create(final Graph<V, E> original, final Map<V, Dimension> sizes) {

        // Cast up since everything is DependencyEntities - Avoids unnecessary
        // downcasting later
        final Graph<DependencyVertex, DependencyEdge> fullGraph = (Graph<DependencyVertex, DependencyEdge>) original;
        final Map<DependencyVertex, Dimension> vertexSizes = (Map<DependencyVertex, Dimension>) sizes;

        // Record the sources that we modified
        // Include the source so that we can compute the updated position
        // correctly
        // when the underlying layout moves
        final Collection<Pair<DependencyVertex, DependencyVertex>> sourceDerived = new HashSet<Pair<DependencyVertex, DependencyVertex>>();

        // Keep note of source heights so that we can compute the location on updates
        final Map<DependencyVertex, Integer> sourceHeights = new HashMap<DependencyVertex, Integer>();

        // Keep note of derived target heights so that we can compute the location on updates
        final Map<DependencyVertex, Integer> derivedHeights = new HashMap<DependencyVertex, Integer>();

        // Derived vertices are removed from graph only; iteration, sizes and the returned layout's
        // getGraph use fullGraph.
        final Graph<DependencyVertex, DependencyEdge> graph = JungGraphUtils.clone(fullGraph);
        for (final DependencyEdge edge : fullGraph.getEdges()) {

            // Ensure that derived entities are directly underneath the
            // entity they were derived from
            if (edge.getRelationshipType().equals(Types.DERIVED)) {
                // Only DERIVED edges are handled here; the edge direction is only a first guess at
                // which end is the source.
                DependencyVertex src = fullGraph.getSource(edge);
                DependencyVertex dest = fullGraph.getDest(edge);

                // Ensure correct source is found when bidirectional links
                // between model source and code (derived)
                if (!sourceMissingReferences(fullGraph, src, dest)) {
                    // Swap when the destination has more incoming edges than the source in the
                    // full graph.
                    final DependencyVertex tmp = src;
                    src = dest;
                    dest = tmp;
                }

                // Ignore self links
                // Deleting the node will remove the edge
                if (!src.equals(dest)) {
                    // A HashSet, so when one source has several derived targets their stacking
                    // order follows hash iteration order.
                    sourceDerived.add(new Pair<DependencyVertex, DependencyVertex>(src, dest));

                    /**
                     * Removing the derived source from the layout ensures that when
                     * the underlying layout runs the derived sources don't spread
                     * the original graph too far out - We will re-position the layout
                     * ourselves afterwards
                     */
                    graph.removeVertex(dest);

                    // Since the derived target is now inside the source vertex,
                    // we have to ensure that the source dimensions allow for
                    // that.
                    // This includes the height of the source, the height of the
                    // derived target, and the spacing in between entities
                    Dimension sourceSize = vertexSizes.get(src);
                    final Dimension derivedSize = vertexSizes.get(dest);
                    final int srcHeight = sourceSize.height;
                    final int derivedHeight = derivedSize.height;
                    // Enlarges the source so the delegate leaves room below it. For example, a
                    // source 40 high, a derived target 30 high and spacing s give 40 + s + 30. A
                    // second derived target grows it again from that value.
                    sourceSize = new Dimension(sourceSize.width,
                            srcHeight + GraphConstants.HORIZONTAL_SPACING.height + derivedHeight);
                    // Writes into the caller's map, which is the same object as sizes.
                    vertexSizes.put(src, sourceSize);

                    // We should take note of the height of the source BEFORE
                    // any derived targets are added below it
                    if (!sourceHeights.containsKey(src)) {
                        // Keeps only the first height seen, which is the source's own height
                        // before any enlargement.
                        sourceHeights.put(src,
                                srcHeight);
                    }

                    // We will need to keep track of the height of derived
                    // targets in order to
                    // compute the locations for subsequent derived targets for
                    // the same source.
                    derivedHeights.put(dest,
                            derivedHeight);
                }
            }
        }

        // Recreate the original layout
        final Layout<DependencyVertex, DependencyEdge> delegate = fDelegate.create(graph,
                vertexSizes);
        // The delegate lays out only the reduced graph; the wrapper puts the derived vertices back
        // relative to their sources.
        return (Layout<V, E>) new DependencyLayout(delegate,
                sourceDerived,
                sourceHeights,
                derivedHeights,
                fullGraph);
    }

    /**
     * {@link Layout} implementation that decorates the base dependency layout so
     * that it can handle derived vertices.
     *
     * Decoration changes vertex locations so that derived vertices are
     * positioned directly under the entities from which they were derived.
     *
     */
    private static class DependencyLayout extends LayoutDecorator<DependencyVertex, DependencyEdge> {

        private final Collection<Pair<DependencyVertex, DependencyVertex>> fSourceDerived;
        private final Map<DependencyVertex, Integer> fSourceHeights = new HashMap<DependencyVertex, Integer>();
        private final Map<DependencyVertex, Integer> fDerivedHeights;
        private final Graph<DependencyVertex, DependencyEdge> fFullGraph;

        /**
         * Constructor.
         *
         * @param delegate {@link Layout} to delegate to, must not return null
         * @param sourceDerived {@link Collection} of {@link Pair} of DependencyEntity's,
         *                      first is the source which derived the second
         * @param sourceHeights {@link Map} of {@link DependencyVertex} keys to
         *                      {@link Integer} values, representing the height of each
         *                      source vertex before any derived targets were added
         * @param derivedHeights {@link Map} of {@link DependencyVertex} keys to
         *                       {@link Integer} values representing the height of each
         *                       derived target. This excludes any spacing around the
         *                       derived target vertex.
         * @param fullGraph {@link Graph} the unmodified graph containing all
         *                  vertices and edges
         */
        private DependencyLayout(
                final Layout<DependencyVertex, DependencyEdge> delegate,
                final Collection<Pair<DependencyVertex, DependencyVertex>> sourceDerived,
                final Map<DependencyVertex, Integer> sourceHeights,
                final Map<DependencyVertex, Integer> derivedHeights,
                final Graph<DependencyVertex, DependencyEdge> fullGraph) {
            super(delegate);
            fSourceDerived = sourceDerived;
            // Copied into this layout's own map, which keeps each source's height before any
            // derived targets are added.
            fSourceHeights.putAll(sourceHeights);
            fDerivedHeights = derivedHeights;
            fFullGraph = fullGraph;
        }

        @Override
        public void initialize() {
            // The delegate positions only the vertices it was given; derived ones are placed
            // afterwards so they follow their source.
            super.initialize();
            updateDerivedCoordinates();
        }

        @Override
        public void step() {
            // Repositioned after every step so derived vertices move with their source while
            // iterative layouts run.
            super.step();
            updateDerivedCoordinates();
        }

        @Override
        public Graph<DependencyVertex, DependencyEdge> getGraph() {
            // Returns the full graph so derived vertices and their edges are still drawn and
            // picked.
            return fFullGraph;
        }

        // ==================================================
        // Helper
        // ==================================================

        /**
         * Sets the location of derived vertices according to the original source vertices.
         *
         */
        private void updateDerivedCoordinates() {
            final Map<DependencyVertex, Integer> heights = new HashMap<DependencyVertex, Integer>(fSourceHeights);
            for (final Pair<DependencyVertex, DependencyVertex> fPair : fSourceDerived) {
                final DependencyVertex source = fPair.getFirst();
                final DependencyVertex derived = fPair.getSecond();

                final Point2D srcPoint = transform(source);
                final int srcHeight = heights.get(source);
                // For example, a source at y=100 with stored height 40 and spacing s puts the
                // derived target at y=140 + s.
                final Point2D newPoint = new Point2D.Double(srcPoint.getX(),
                        srcPoint.getY() + srcHeight + GraphConstants.HORIZONTAL_SPACING.height);

                setLocation(derived,
                        newPoint);

                // Increase the source height for subsequent derived targets
                // relative to this vertex
                final int derivedHeight = fDerivedHeights.get(derived);
                // The next target for the same source stacks below this one. With derived height
                // 30 the stored height becomes 70 + s, so the next target lands at y=170 + 2s.
                heights.put(source,
                        srcHeight + derivedHeight + GraphConstants.HORIZONTAL_SPACING.height);
            }
        }
    }

    /**
     * Checks whether the first vertex should be treated as the source, i.e.
     * whether the other vertex is missing references.
     *
     * @param graph {@link Graph}, must not return null
     * @param source {@link DependencyVertex} at the source end of the edge
     * @param derived {@link DependencyVertex} at the destination end of the edge
     *
     * @return true if the first vertex should be treated as the source
     */
    private static boolean sourceMissingReferences(final Graph<DependencyVertex, DependencyEdge> graph,
            final DependencyVertex source,
            final DependencyVertex derived) {

        // The test below keeps the given order when the source has at least as many incoming edges
        // as the other end. For example, 2 and 2 keeps the order, while 1 and 2 swaps.
        final Collection<DependencyEdge> sourceEdges = graph.getInEdges(source);
        final Collection<DependencyEdge> derivedEdges = graph.getInEdges(derived);

        // Treat the vertex with at least as many incoming edges as the source,
        // since the other is missing one or more inputs
        if (sourceEdges.size() > derivedEdges.size() - 1) {
            return true;
        } else {
            return false;
        }
    }
}
