/*
 * Draws a whole graph by passing each edge and each vertex to its own edge and vertex painter. The
 * context's renderer filter decides whether edges are drawn at all. Edges go first so vertices
 * paint over them. Labels are never drawn, the setters ignore their arguments so the built-in
 * painters cannot be replaced, and the label getters return null.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;
import com.mathworks.toolbox.slproject.project.util.graph.components.filters.RendererFilter;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.Renderer;

public class ComponentRenderer<V, E, C> implements Renderer<V, E> {
    /**
     * Both painters are created once in the constructor and kept for the renderer's lifetime. The
     * getters return these same instances, typed as the concrete classes.
     */
    private VertexRenderer<V, E, C> fVertexRenderer;
    private EdgeRenderer<V, E, C> fEdgeRenderer;

    public ComponentRenderer() {
        fVertexRenderer = new VertexRenderer<V, E, C>();
        fEdgeRenderer = new EdgeRenderer<V, E, C>();
    }

    @Override
    public void render(final RenderContext<V, E> renderContext,
                       final Layout<V, E> layout) {
        final Graph<V, E> graph = layout.getGraph();
        // The render context must really be a ComponentRenderContext; any other RenderContext
        // fails here with a ClassCastException.
        final ComponentRenderContext<V, E, C> context = (ComponentRenderContext<V, E, C>) renderContext;
        final RendererFilter<V, E, C> filter = context.getRendererFilter();
        // When the filter refuses edges, for example in a large graph viewed at low zoom, the
        // whole edge loop is skipped and only vertices are painted.
        if (filter.isRenderingEdges(context, layout)) {
            for (final E edge : graph.getEdges()) {
                renderEdge(renderContext, layout, edge);
            }
        }
        // The filter's vertex decision is not checked in this loop; every vertex is handed to the
        // vertex painter.
        for (final V vertex : graph.getVertices()) {
            renderVertex(renderContext, layout, vertex);
        }
    }

    @Override
    public void renderVertex(final RenderContext<V, E> renderContext,
                             final Layout<V, E> layout,
                             final V vertex) {
        fVertexRenderer.paintVertex(renderContext, layout, vertex);
    }

    @Override
    public void renderEdge(final RenderContext<V, E> renderContext,
                           final Layout<V, E> layout,
                           final E edge) {
        fEdgeRenderer.paintEdge(renderContext, layout, edge);
    }

    @Override
    public void renderVertexLabel(final RenderContext<V, E> renderContext,
                                  final Layout<V, E> layout,
                                  final V vertex) {
        // Do nothing
    }

    @Override
    public void renderEdgeLabel(final RenderContext<V, E> renderContext,
                                final Layout<V, E> layout,
                                final E edge) {
        // Do nothing
    }

    @Override
    public void setVertexRenderer(final Vertex<V, E> vertexRenderer) {
        // Do nothing
    }

    @Override
    public void setEdgeRenderer(final Edge<V, E> edgeRenderer) {
        // Do nothing
    }

    @Override
    public void setVertexLabelRenderer(final VertexLabel<V, E> vertexLabelRenderer) {
        // Do nothing
    }

    @Override
    public void setEdgeLabelRenderer(final EdgeLabel<V, E> edgeLabelRenderer) {
        // Do nothing
    }

    @Override
    public VertexRenderer<V, E, C> getVertexRenderer() {
        return fVertexRenderer;
    }

    @Override
    public EdgeRenderer<V, E, C> getEdgeRenderer() {
        return fEdgeRenderer;
    }

    @Override
    public VertexLabel<V, E> getVertexLabelRenderer() {
        // Do nothing
        return null;
    }

    @Override
    public EdgeLabel<V, E> getEdgeLabelRenderer() {
        // Do nothing
        return null;
    }
}
