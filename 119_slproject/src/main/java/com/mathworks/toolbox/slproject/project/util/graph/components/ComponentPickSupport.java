/*
 * Finds which graph vertices and edges sit under a given point or inside a given shape, for a
 * viewer's mouse picking. Each query reads the viewer's current render context on every call, so
 * vertex and edge shapes, transforms and include rules are never cached here. Vertex queries map
 * their input back through the viewer's transformers before testing. The edge query tests edge
 * shapes against a small square around the raw point and keeps the nearest hit.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.ResolutionUtils;

import edu.uci.ics.jung.algorithms.layout.GraphElementAccessor;
import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

/**
 * ComponentPickSupport provides methods that extracting the vertices and
 * edges from the graph at a given location.
 */
@ThreadCheck(access = OnlyEDT.class)
class ComponentPickSupport<V, E>
    implements GraphElementAccessor<V, E> {
    
    /** Size of the area to check for an edge. */
    private static final int PICK_SIZE = ResolutionUtils.scaleSize(5);

    /**
     * Source of the render context, which holds the shape transformers, transformers and vertex
     * include predicate read by each query.
     */
    private final VisualizationViewer<V, E> fViewer;

    ComponentPickSupport(final VisualizationViewer<V, E> viewer) {
        fViewer = viewer;
    }

    @SuppressWarnings("unchecked")
    public V getVertex(final Layout<V, E> layout, final double x, final double y) {
        final RenderContext<V, E> renderContext = fViewer.getRenderContext();
        final Graph<V, E> graph = layout.getGraph();
        final Transformer<V, Shape> shapes = renderContext.getVertexShapeTransformer();
        final Point2D viewPoint = renderContext.getMultiLayerTransformer().inverseTransform(Layer.VIEW, new Point2D.Double(x, y));
        for (final V vertex : graph.getVertices()) {
            final Shape shape = shapes.transform(vertex);
            if (shape != null && shape.contains(viewPoint)) {
                return vertex;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public Collection<V> getVertices(final Layout<V, E> layout, final Shape shape) {
        final RenderContext<V, E> renderContext = fViewer.getRenderContext();
        final Graph<V, E> graph = layout.getGraph();
        // Maps the selection shape back through every layer so it can be compared with raw layout
        // positions.
        final Shape viewShape = renderContext.getMultiLayerTransformer().inverseTransform(shape);

        final Predicate<Context<Graph<V, E>, V>> vertexIncludePredicate = renderContext.getVertexIncludePredicate();

        final Collection<V> vertices = new HashSet<V>();
        for (final V vertex : graph.getVertices()) {
            // Excluded vertices are skipped, and a vertex with no layout position is never
            // selected; the result is a new set, empty when nothing matches.
            if (vertexIncludePredicate.evaluate(Context.getInstance(graph, vertex))) {
                final Point2D p = layout.transform(vertex);
                if (p != null && viewShape.contains(p)) {
                    vertices.add(vertex);
                }
            }
        }
        return vertices;
    }

    @SuppressWarnings("unchecked")
    public E getEdge(final Layout<V, E> layout, final double x, final double y) {
        final RenderContext<V, E> renderContext = fViewer.getRenderContext();
        final Graph<V, E> graph = layout.getGraph();
        final Transformer<Context<Graph<V, E>, E>, Shape> shapes = renderContext.getEdgeShapeTransformer();
        double minDistance = Double.MAX_VALUE;
        E closestEdge = null;
        for (final E edge : graph.getEdges()) {
            final Shape shape = shapes.transform(Context.getInstance(graph, edge));
            if (shape != null && shape.intersects(x - PICK_SIZE, y - PICK_SIZE, 2*PICK_SIZE, 2*PICK_SIZE)) {
                final double distance = findDistance(shape, x, y);
                if (distance < minDistance) {
                    minDistance = distance;
                    closestEdge = edge;
                }
            }
        }
        return closestEdge;
    }

    /**
     * Gets the squared distance from (x, y) to the first coordinate pair of each path segment and
     * keeps the smallest. For example, (0, 0) against a segment at (3, 4) gives 25. Squared values
     * order the same way as true distances, so getEdge can compare them directly.
     */
    private static double findDistance(final Shape shape, final double x, final double y) {
        double minDistance = Double.MAX_VALUE;
        final double[] coords = new double[6];
        final PathIterator i = shape.getPathIterator(null);
        do {
            i.currentSegment(coords);
            final double distance = Point2D.distanceSq(x, y, coords[0], coords[1]);
            if (distance < minDistance) {
                minDistance = distance;
            }
            i.next();
        } while (!i.isDone());
        return minDistance;
    }
    
}
