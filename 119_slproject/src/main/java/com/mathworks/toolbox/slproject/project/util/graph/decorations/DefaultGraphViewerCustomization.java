/*
 * Supplies the default paints and strokes for drawing graph vertices and edges, with each getter
 * returning one fixed GraphConstants value, so repeated calls yield the same object. The vertex
 * getters cover outline paint, fill paint and outline stroke in the default, selected and
 * highlighted states. The edge getters cover the default paint and the default and highlighted
 * strokes.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.toolbox.slproject.project.util.graph.GraphConstants;

import java.awt.Paint;
import java.awt.Stroke;

/**
 * Default graph drawing customizations
 */
public class DefaultGraphViewerCustomization implements BaseGraphViewerCustomization {

    @Override
    public Paint getDefaultVertexDrawPaint() {
        return GraphConstants.VERTEX_DRAW_PAINT_DEFAULT;
    }

    /**
     * Highlighting changes a vertex's fill paint and outline stroke here; there is no separate
     * highlighted outline paint.
     */
    @Override
    public Paint getDefaultHighlightedVertexFillPaint() {
        return GraphConstants.VERTEX_FILL_PAINT_HIGHLIGHTED_DEFAULT;
    }

    @Override
    public Paint getDefaultVertexFillPaint() {
        return GraphConstants.VERTEX_FILL_PAINT_DEFAULT;
    }

    @Override
    public Paint getSelectedVertexDrawPaint() {
        return GraphConstants.VERTEX_DRAW_PAINT_SELECTED;
    }

    @Override
    public Stroke getDefaultVertexDrawStroke() {
        return GraphConstants.VERTEX_DRAW_STROKE_DEFAULT;
    }

    @Override
    public Stroke getSelectedVertexDrawStroke() {
        return GraphConstants.VERTEX_DRAW_STROKE_SELECTED;
    }

    @Override
    public Stroke getHighlightedVertexDrawStroke() {
        return GraphConstants.VERTEX_DRAW_STROKE_HIGHLIGHTED;
    }

    @Override
    public Paint getDefaultEdgePaint() {
        return GraphConstants.EDGE_PAINT_DEFAULT;
    }

    @Override
    public Stroke getDefaultEdgeStroke() {
        return GraphConstants.EDGE_STROKE_DEFAULT;
    }

    @Override
    public Stroke getHighlightedEdgeStroke() {
        return GraphConstants.EDGE_STROKE_HIGHLIGHTED;
    }
}
