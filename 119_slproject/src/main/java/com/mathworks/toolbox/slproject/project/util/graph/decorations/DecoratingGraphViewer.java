/*
 * The contract for a graph viewer whose vertex fill, vertex outline and edge paint each come from
 * a replaceable Decoration. It also offers corner panels that can be expanded or collapsed, a
 * status message and printing to a Graphics2D. getComponent returns a JUNG VisualizationViewer.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import com.mathworks.widgets.ComponentBuilder;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;

/**
 * Provides a VisualizationViewer that supports {@link Decoration}s.
 */
public interface DecoratingGraphViewer<V, E> extends ComponentBuilder
{
    VisualizationViewer<V, E> getComponent();

    Decoration<V, Paint> getVertexFillPaintDecoration();

    void setVertexFillPaintDecoration(Decoration<V, Paint> decoration);

    Decoration<V, Paint> getVertexDrawPaintDecoration();

    void setVertexDrawPaintDecoration(Decoration<V, Paint> decoration);

    Decoration<E, Paint> getEdgePaintDecoration();

    void setEdgePaintDecoration(Decoration<E, Paint> decoration);

    void setBottomLeftComponent(String title, final JComponent component);

    void setBottomRightComponent(String title, final JComponent component);

    boolean isExpanded(Orientation location);

    void setExpanded(Orientation location, boolean expand);

    void setStatusMessage(String status);

    void print(Graphics2D g);
}
