/*
 * Implements the renderer filter so that vertices and edges are always drawn, whatever the zoom
 * level or edge count. Neither the context nor the layout argument is read.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.filters;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;

/**
 * Default implementation of a renderer filter that simply renders
 * everything in the graph.
 *
 */
public class EverythingRendererFilter<V, E, C> implements RendererFilter<V, E, C> {
    @Override
    public boolean isRenderingVertices(ComponentRenderContext<V, E, C> context,
                                       Layout<V, E> layout) {
        return true;
    }

    @Override
    public boolean isRenderingEdges(ComponentRenderContext<V, E, C> context,
                                    Layout<V, E> layout) {
        return true;
    }
}
