package com.mathworks.toolbox.slproject.project.util.graph.components.filters;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;

/**
 * An interface that indicates if an item should be rendered by the graph
 * rendering layers.
 *
 */
public interface RendererFilter<V, E, C> {
    /**
     * Returns true if the vertices should be rendered, false otherwise
     *
     * @param context The current rendering context
     * @param layout  The graph layout
     * @return true if the vertices should be rendered, false otherwise
     */
    boolean isRenderingVertices(final ComponentRenderContext<V, E, C> context,
                                final Layout<V, E> layout);

    /**
     * Returns true if the edges should be rendered, false otherwise
     *
     * @param context The current rendering context
     * @param layout  The graph layout
     * @return true if the edges should be rendered, false otherwise
     */
    boolean isRenderingEdges(final ComponentRenderContext<V, E, C> context,
                             final Layout<V, E> layout);
}
