/*
 * Implements rubber-band selection with button 1. mousePressed records the press point, copies the
 * picked vertices if Control is held, and starts a zero-size region. Each mouseDragged stretches
 * the region from the press point to the pointer and re-picks the vertices inside it plus that
 * copy. RegionPaintable draws the region after the graph while registered, and mouseReleased
 * unregisters it and clears the drag state. The picked set is replaced on each update, so vertices
 * drop out again when the region shrinks away from them.
 */
package com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.visualization.VisualizationServer;
import edu.uci.ics.jung.visualization.control.GraphMousePlugin;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A plugin which will allow the user to select/deselect picked vertices using a
 * drag-select operation.
 */
@ThreadCheck(access = OnlyEDT.class)
public class VertexSelectionGraphMousePlugin<V, E, C> implements GraphMousePlugin, MouseListener, MouseMotionListener {
    private final ComponentVisualizationViewer<V, E, C> fViewer;
    private final RegionPaintable fRegionPaintable;
    
    /**
     * Vertices picked before a Control-press; cleared on every press, so a plain press starts from
     * the region alone.
     */
    private final Collection<V> fInitialSelection = new ArrayList<V>();
    
    private Point fMouseDown = null;
    /**
     * Drag rectangle in screen coordinates, non-null only from a qualifying press until release;
     * mouseDragged and the paintable both read it.
     */
    private Rectangle fSelectionRegion = null;

    
    public VertexSelectionGraphMousePlugin(ComponentVisualizationViewer<V, E, C> viewer) {
        fViewer = viewer;
        fRegionPaintable = new RegionPaintable();
    }
    
    public void setSelectionColor(Color color) {
        fRegionPaintable.setColor(color);
    }
    
    private void selectVerticesInRegion() {
        Layout<V, E> graphLayout = fViewer.getGraphLayout();
        // The vertices pick support finds in the region replace the picked state, with the
        // Control-press copy merged in so that mode adds to the earlier selection.
        @SuppressWarnings("unchecked")
        Collection<V> selected = fViewer.getPickSupport().getVertices(graphLayout, fSelectionRegion);
        
        // Add (push back) any vertex in the selection which was already selected initially
        selected.addAll(fInitialSelection);
       
        fViewer.getRenderContext().getPickedVertexState().setPicked(selected);
    }
    
    //--- METHODS FROM MouseListener ---
    
    @Override
    public void mousePressed(MouseEvent e) {
        if (checkModifiers(e)) {
            fMouseDown = e.getPoint();
            
            fInitialSelection.clear();
            if (e.isControlDown()) {
                // If we're adding to the selection set, make sure we remember the pre-selected vertices
                final PickedState<V> pickedVertexState = fViewer.getPickedVertexState();
                fInitialSelection.addAll(pickedVertexState.getPicked());
            }
            
            // A zero-size rectangle at the press point, selected at once, so a bare press already
            // replaces the selection with the copy plus whatever pick support finds there.
            fSelectionRegion = new Rectangle(e.getX(), e.getY(), 0, 0);

            fViewer.addPostRenderPaintable(fRegionPaintable);
            
            selectVerticesInRegion();
        }
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        // Release does not check the button; any release ends the drag, and the paintable is
        // removed only if a drag had started.
        if (fSelectionRegion != null) {
            fViewer.removePostRenderPaintable(fRegionPaintable);
            fViewer.repaint();
        }
        
        fMouseDown = null;
        fSelectionRegion = null;
    }
    
    //--- UNUSED METHODS FROM MouseListener ---

    @Override
    public void mouseClicked(MouseEvent e) { /* Do Nothing */ }

    @Override
    public void mouseEntered(MouseEvent e) { /* Do Nothing */ }

    @Override
    public void mouseExited(MouseEvent e) { /* Do Nothing */ }
    
    //--- METHODS FROM MouseMotionListener ---
    
    @Override
    public void mouseDragged(MouseEvent e) {
        if (fSelectionRegion != null && fMouseDown != null) {
            // The corners are normalized, so dragging up or left of the press point still yields a
            // positive width and height.
            fSelectionRegion.setFrameFromDiagonal(fMouseDown, e.getPoint());

            selectVerticesInRegion();
            
            fViewer.repaint();
        }
    }
    
    //--- UNUSED METHODS FROM MouseMotionListener ---
    
    @Override
    public void mouseMoved(MouseEvent e) { /* Do Nothing */ }
    
    //--- UTILITIES ---
    
    @Override
    public void setModifiers(int modifiers) {
        return; // Do Nothing - Button 1 is reserved for selection
    }

    @Override
    public int getModifiers() {
        return InputEvent.BUTTON1_MASK;
    }

    @Override
    public boolean checkModifiers(MouseEvent e) {
        // Presses without button 1 in the modifiers start no selection.
        return (e.getModifiers() & getModifiers()) != 0;
    }
    
    /**
     * Reads the outer fSelectionRegion, so it must be registered only while that field is
     * non-null.
     */
    private class RegionPaintable implements VisualizationServer.Paintable {
        private static final float SELECTION_TRANSPARENCY = 0.1f;
        
        private Color fSelectionDrawColor;
        private Color fSelectionFillColor;
        
        RegionPaintable() {
            final Color defaultColor = new Color(0.4f, 0.4f, 1.0f);
            setColor(defaultColor);
        }
        
        /**
         * Sets both the opaque outline and the derived translucent fill; the change shows on the
         * next repaint.
         */
        public void setColor(Color selectionDrawColor) {
            fSelectionDrawColor = selectionDrawColor;

            final float[] rgbArray = new float[3];
            // The fill keeps the draw colour's RGB components with alpha 0.1, a light tint behind
            // the opaque outline.
            fSelectionFillColor = new Color(
                selectionDrawColor.getColorSpace(),
                selectionDrawColor.getRGBColorComponents(rgbArray),
                SELECTION_TRANSPARENCY);
        }
        
        @Override
        public void paint(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            
            g2d.setPaint(fSelectionFillColor);
            g2d.fill(fSelectionRegion);
            
            g2d.setPaint(fSelectionDrawColor);
            g2d.setStroke(new BasicStroke());
            g2d.draw(fSelectionRegion);
        }

        @Override
        public boolean useTransform() {
            // The region is already in screen coordinates, so it must not pass through the view
            // transform.
            return false;
        }
    }
}
