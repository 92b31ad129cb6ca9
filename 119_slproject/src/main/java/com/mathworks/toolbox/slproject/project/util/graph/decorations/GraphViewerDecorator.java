/*
 * Forwards every DecoratingGraphViewer call unchanged to the delegate given at construction.
 * Subclasses override just the calls they want to change and inherit the rest. The getters return
 * whatever the delegate reports, so in a subclass that wraps decorations before forwarding them, a
 * getter returns the delegate's stored value rather than the argument given to the setter.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.JComponent;

/**
 * Graph viewer decorator.
 *
 * @param <V> the vertex type
 * @param <E> the edge type
 */
public class GraphViewerDecorator<V, E> implements DecoratingGraphViewer<V, E> {

    /**
     * Fixed for the decorator's lifetime; every method reads it and it is never checked for null.
     */
    private final DecoratingGraphViewer<V, E> fDelegate;

    /**
     * Protected, so outside the package it is created only through subclasses such as
     * FilteringGraphViewer.
     */
    protected GraphViewerDecorator(final DecoratingGraphViewer<V, E> delegate) {
        fDelegate = delegate;
    }

    @Override
    public VisualizationViewer<V, E> getComponent() {
        // Subclasses that inspect the graph reach it through this delegate's viewer and its
        // layout.
        return fDelegate.getComponent();
    }

    @Override
    public Decoration<V, Paint> getVertexFillPaintDecoration() {
        return fDelegate.getVertexFillPaintDecoration();
    }

    @Override
    public void setVertexFillPaintDecoration(final Decoration<V, Paint> decoration) {
        fDelegate.setVertexFillPaintDecoration(decoration);
    }

    @Override
    public Decoration<V, Paint> getVertexDrawPaintDecoration() {
        return fDelegate.getVertexDrawPaintDecoration();
    }

    @Override
    public void setVertexDrawPaintDecoration(final Decoration<V, Paint> decoration) {
        fDelegate.setVertexDrawPaintDecoration(decoration);
    }

    @Override
    public Decoration<E, Paint> getEdgePaintDecoration() {
        return fDelegate.getEdgePaintDecoration();
    }

    @Override
    public void setEdgePaintDecoration(final Decoration<E, Paint> decoration) {
        fDelegate.setEdgePaintDecoration(decoration);
    }

    @Override
    public void setBottomLeftComponent(final String title, final JComponent component) {
        fDelegate.setBottomLeftComponent(title, component);
    }

    @Override
    public void setBottomRightComponent(final String title, final JComponent component) {
        fDelegate.setBottomRightComponent(title, component);
    }

    @Override
    public boolean isExpanded(final Orientation orientation) {
        return fDelegate.isExpanded(orientation);
    }

    @Override
    public void setExpanded(final Orientation orientation, final boolean expanded) {
        fDelegate.setExpanded(orientation, expanded);
    }

    @Override
    public void setStatusMessage(final String statusMessage) {
        fDelegate.setStatusMessage(statusMessage);
    }

    @Override
    public void print(final Graphics2D g) {
        // Printing is also delegated, so whatever the delegate draws is what gets printed.
        fDelegate.print(g);
    }
}
