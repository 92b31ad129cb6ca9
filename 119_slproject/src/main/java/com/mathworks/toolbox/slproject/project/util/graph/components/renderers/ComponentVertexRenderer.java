package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;

import edu.uci.ics.jung.algorithms.layout.Layout;

import java.awt.Shape;

import javax.swing.JComponent;

/**
 * One renderer can draw many vertices. prepare must be called for a vertex before its component,
 * shape or label locations are queried, because these reflect the last prepared vertex.
 */
public interface ComponentVertexRenderer<V, E, C> {
    /**
     * Prepare the renderer with the appropriate rendering information to draw
     * the specified vertex
     *
     * @param context Current render context
     * @param layout  Graph layout used
     * @param vertex  Vertex to render
     */
    void prepare(final ComponentRenderContext<V, E, C> context,
                 final Layout<V, E> layout,
                 final V vertex);

    /**
     * The JComponent that should be rendered
     *
     * @return component to render
     */
    JComponent getComponent();

    /**
     * Provides a transformable shape that represents the area under the vertex
     * up to the border.
     *
     * @return Shape that represents the area of the vertex
     */
    Shape getShape();

    /**
     * The location where the label ribbon for the vertex should be rendered
     *
     * @return location of the label ribbon
     */
    int getVertexLabelLocation();

    /**
     * The location where the label ribbon for a component of the vertex
     * (if there is one) should be rendered.
     *
     * @param vertexComponent Component whose label should be located
     * @return location of the label ribbon
     */
    int getComponentLabelLocation(final C vertexComponent);
}
