/*
 * Shows a Swing component over the vertex under the mouse, and removes it when the pointer is over
 * no vertex or the view transform changes. mouseMoved finds the vertex under the pointer and
 * stores it with a view-space anchor. updateViewer then sizes, prepares and places the renderer's
 * component, and showViewer adds it to the viewer. The component counts as showing exactly when it
 * has a parent, and the constructor's listeners use that check to hide it or refresh it.
 */
package com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentRenderContext;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.components.renderers.ComponentVertexRenderer;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.control.AbstractGraphMousePlugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <p>Uses a Swing component for displaying informative vertex labels as dictated
 * by a given ComponentVertexRenderer.</p>
 * The component is displayed only while the mouse is hovering over a vertex.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ComponentGraphMousePlugin<V, E, C> extends AbstractGraphMousePlugin implements MouseMotionListener {
    /**
     * Cap used when the render context's component reports no maximum size; it leaves the viewer
     * size as the real limit.
     */
    private static final Dimension DEFAULT_MAX_SIZE = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
    private final ComponentVisualizationViewer<V, E, C> fViewer;
    private final ComponentVertexRenderer<V, E, C> fRenderer;

    /**
     * Set together in mouseMoved and never cleared on hide, so an expansion change can re-prepare
     * the last vertex.
     */
    private V fVertex = null;
    private Point fLocation = null;
    
    public ComponentGraphMousePlugin(ComponentVisualizationViewer<V, E, C> viewer, ComponentVertexRenderer<V, E, C> renderer) {
        super(InputEvent.BUTTON1_MASK);
    
        fViewer = viewer;
        fRenderer = renderer;
        
        // Listen for changes in viewing transform -- hide viewer when user transforms view
        fViewer
            .getRenderContext()
            .getMultiLayerTransformer()
            .addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    hideViewer();
                }
            });

        // Listen for changes in vertex expansion state -- update viewer while it is showing
        fViewer
            .getRenderContext()
                .getVertexExpansionState()
                .addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        // Refreshes only while the component is visible; updateViewer repositions
                        // but never adds the component, so a hidden label stays hidden.
                        if (isViewerShowing()) {
                            updateViewer();
                        }
                    }
                });
    }

    //--- METHODS FROM MouseMotionListener ---
    
    @Override
    public void mouseDragged(MouseEvent e) {
        /* Do Nothing */
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Layout<V, E> graphLayout = fViewer.getGraphLayout();
        // Hit-tests the event's screen coordinates against the layout; null means the pointer is
        // over no vertex.
        Object vertex = fViewer.getPickSupport().getVertex(graphLayout, e.getX(), e.getY());
        if (vertex != null) {
            @SuppressWarnings("unchecked")
            V unecessaryCheck = (V) vertex;
            fVertex = unecessaryCheck;

            final ComponentRenderContext<V, E, C> rc = fViewer.getRenderContext();
            final Shape vertexShape = rc.getVertexShapeTransformer().transform(fVertex);

            Rectangle bounds = vertexShape.getBounds();
            // The top-left corner of the vertex shape's bounds, mapped to view coordinates, is
            // where the component's corner goes.
            Point2D anchor = rc.getMultiLayerTransformer().transform(Layer.VIEW, bounds.getLocation());
            
            // An anchor of (10.7, 20.2) becomes (11, 20) past the zoom crossover, and (9, 19)
            // before it.
            if (fViewer.getZoomControl().isPastCrossover()) {
                fLocation = new Point((int) Math.round(anchor.getX()), (int) Math.round(anchor.getY()));
            } else {
                fLocation = new Point((int) Math.floor(anchor.getX()) - 1, (int) Math.floor(anchor.getY()) - 1);
            }

            // The component is sized and placed before it is added and validated.
            updateViewer();
            showViewer();
        } else {
            hideViewer();
        }
    }
    
    //--- VIEWER MANAGEMENT METHODS ---
    
    private void updateViewer() {
        if (fVertex != null) {
            ComponentRenderContext<V, E, C> rc = fViewer.getRenderContext();
            Layout<V, E> graphLayout = fViewer.getGraphLayout();
            
            // Wrap maximum size to the size of the viewing component
            Dimension viewerSize = fViewer.getSize();
            // The cap comes from the render context's renderer and is clamped to the viewer; for
            // example, a 300x200 viewer and a 500x100 cap give 300x100.
            Dimension componentMaxSize = rc.getComponentVertexRenderer().getComponent().getMaximumSize();
            if (componentMaxSize == null) {
                componentMaxSize = DEFAULT_MAX_SIZE;
            }
            fRenderer.getComponent().setMaximumSize(
                new Dimension(Math.min(viewerSize.width, componentMaxSize.width), Math.min(viewerSize.height, componentMaxSize.height)));
            
            // Prepare the component
            fRenderer.prepare(rc, graphLayout, fVertex);
            
            // Reposition the component
            JComponent component = fRenderer.getComponent();
            // Placed after prepare, because the fit uses the component's current size.
            component.setLocation(getLocationToFitViewer(component));
        }
    }
    
    private void showViewer() {
        fViewer.add(fRenderer.getComponent());
        fViewer.validate();
        fViewer.repaint();
    }
    
    private void hideViewer() {
        // When nothing is showing, transform changes and moves over empty space skip validate and
        // repaint.
        if (isViewerShowing()) {
            fViewer.remove(fRenderer.getComponent());
            fViewer.validate();
            fViewer.repaint();
        }
    }

    /**
     * @return true iff the renderer's component is currently added to the viewer.
     */
    private boolean isViewerShowing() {
        return fRenderer.getComponent().getParent() != null;
    }
    
    //--- LAYOUT HELPERS ---
    
    private Point getLocationToFitViewer(Component component) {
        Point toFit = new Point(fLocation);
        
        Dimension viewSize = component.getSize();
        Dimension parentSize = fViewer.getSize();

        // Keeps the right edge inside the viewer, then applies the floor of 0 last, so a component
        // wider than the viewer is pinned left; x=450 with width 100 in a 500-wide viewer gives
        // 400.
        toFit.x = Math.min(toFit.x, parentSize.width - viewSize.width);
        toFit.x = Math.max(toFit.x, 0);
        
        toFit.y = Math.min(toFit.y, parentSize.height - viewSize.height);
        toFit.y = Math.max(toFit.y, 0);
        
        return toFit;
    }
}
