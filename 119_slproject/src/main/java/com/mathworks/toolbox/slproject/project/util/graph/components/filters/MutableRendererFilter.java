package com.mathworks.toolbox.slproject.project.util.graph.components.filters;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.Layer;

/**
 * Default renderer filter implementation that utilizes simple heuristics
 * to choose whether or not to render the vertices and edges in a graph.
 *
 */
public class MutableRendererFilter<V, E, C> implements RendererFilter<V, E, C> {

    /**
     * These thresholds are static, so every instance shares them. A setter call changes the
     * behaviour of all filters at once.
     */
    private static int sMaxEdgesToRender;
    private static double sMinVertexZoom;
    private static double sMinEdgeZoom;

    static {
        applyDefaults();
    }

    /**
     * Creates a renderer with default values
     */
    public MutableRendererFilter() {
        // We currently use the above static default values for all
        // instances of the filter
    }

    @Override
    public boolean isRenderingVertices(ComponentRenderContext<V, E, C> context,
                                       Layout<V, E> layout) {
        return isZoomedBeyond(context, sMinVertexZoom);
    }

    @Override
    public boolean isRenderingEdges(ComponentRenderContext<V, E, C> context,
                                    Layout<V, E> layout) {
        // Small graphs draw edges regardless of zoom. With the defaults, a graph of 999 edges
        // always shows them, while a graph of 1000 shows them only above a scale of 0.2.
        return (isAlwaysRendering(layout) || isZoomedBeyond(context, sMinEdgeZoom));
    }

    private boolean isAlwaysRendering(final Layout<V, E> layout) {
        final int edgeCount = layout.getGraph().getEdgeCount();
        return (edgeCount < sMaxEdgesToRender);
    }

    private boolean isZoomedBeyond(final ComponentRenderContext<V, E, C> context,
                                   final double minZoom) {
        // Only the horizontal scale of the view layer is compared, and strictly, so a scale equal
        // to the minimum does not render.
        return (context.getMultiLayerTransformer().getTransformer(Layer.VIEW).getScaleX() > minZoom);
    }

    /**
     * Apply the default thresholds for rendering and item
     */
    public static void applyDefaults() {
        setMaxEdgesToRender(1000);
        setMinVertexZoom(0.08);
        setMinEdgeZoom(0.2);
    }

    /**
     * Sets the maximum number of edges to render beyond which only vertices
     * will be rendered.
     *
     * @param numEdges Maximum number of edges to render
     */
    public static void setMaxEdgesToRender(final int numEdges) {
        sMaxEdgesToRender = numEdges;
    }

    /**
     * Sets the minimum zoom level beyond which the vertices will be rendered.
     *
     * @param minVertexZoom Minimum zoom level to render vertices
     */
    public static void setMinVertexZoom(final double minVertexZoom) {
        sMinVertexZoom = minVertexZoom;
    }

    /**
     * Sets the minimum zoom level beyond which the edges will be rendered.
     *
     * @param minEdgeZoom Minimum zoom level to render edges
     */
    public static void setMinEdgeZoom(final double minEdgeZoom) {
        sMinEdgeZoom = minEdgeZoom;
    }
}
