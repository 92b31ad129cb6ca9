package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * BaseGraphViewer reads each value once in its constructor. Later changes to the returned objects'
 * source do not reach an existing viewer. getDefaultVertexDrawPaint also serves as the draw paint
 * for vertices a draw decoration leaves unpainted. getHighlightedEdgeStroke is also drawn in the
 * edge legend.
 */
public interface BaseGraphViewerCustomization
{

    /**
     * Returns the Paint for vertices with no Decorations applied and nothing selected.
     *
     * @return Paint for non-selected, non-decorated nodes.
     */
    Paint getDefaultVertexFillPaint();

    /**
     * Returns the Paint for vertices that an active fill Decoration gives no Paint.
     *
     * @return Paint for vertices without a Paint from the active Decoration.
     */
    Paint getDefaultHighlightedVertexFillPaint();

    /**
     * Returns the draw Paint for vertices with no Decorations applied and nothing selected.
     *
     * @return Paint for non-decorated vertices.
     */
    Paint getDefaultVertexDrawPaint();

    /**
     * Returns the Paint for the selected vertex.
     *
     * @return Paint for a vertex that has been selected.
     */
    Paint getSelectedVertexDrawPaint();

    /**
     * Returns the Stroke for vertices with no Decorations applied and nothing selected.
     *
     * @return Stroke for non-decorated vertices.
     */
    Stroke getDefaultVertexDrawStroke();

    /**
     * Returns the Stroke for a vertex that's selected.
     *
     * @return Stroke for a vertex that's selected.
     */
    Stroke getSelectedVertexDrawStroke();

    /**
     * Returns the Stroke for vertices with a draw Decoration and nothing selected.
     *
     * @return Stroke for decorated vertices.
     */
    Stroke getHighlightedVertexDrawStroke();


    /**
     * Returns the Paint for edges with no Decorations applied.
     *
     * @return Paint for non-decorated edges.
     */
    Paint getDefaultEdgePaint();


    /**
     * Returns the Stroke for edges with no Decorations applied.
     *
     * @return Stroke for non-decorated edges.
     */
    Stroke getDefaultEdgeStroke();

    /**
     * Returns the Stroke for edges with a decoration.
     *
     * @return Stroke for decorated edges.
     */
    Stroke getHighlightedEdgeStroke();

}
