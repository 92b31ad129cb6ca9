/*
 * Pans the view while the middle button is dragged. mousePressed stores the press point and sets a
 * move cursor. Each mouseDragged maps the stored point and the current point through the inverse
 * of the VIEW-layer transformer, translates by their difference, and advances the stored point.
 * mouseReleased clears it and restores the cursor. The button mask is fixed, and setModifiers
 * ignores its argument.
 */
package com.mathworks.toolbox.slproject.project.util.graph.mouse.plugins;

import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;

import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.control.GraphMousePlugin;
import edu.uci.ics.jung.visualization.transform.MutableTransformer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;

/**
 * A plugin which will allow the user to translate the view by dragging the mouse.
 */
public class TranslatingGraphMousePlugin<V, E, C> implements GraphMousePlugin, MouseListener, MouseMotionListener {
    private final ComponentVisualizationViewer<V, E, C> fViewer;
    /**
     * Last pointer position in screen coordinates; null outside a drag, which makes mouseDragged
     * do nothing.
     */
    private Point2D fMouseDown = null;
    
    public TranslatingGraphMousePlugin(ComponentVisualizationViewer<V, E, C> viewer) {
        fViewer = viewer;
    }

    //--- MOUSE LISTENER METHODS ---
    @Override
    public void mousePressed(MouseEvent e) {
        if (checkModifiers(e)) {
            fMouseDown = e.getPoint();
            fViewer.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (checkModifiers(e)) {
            fMouseDown = null;
            fViewer.setCursor(Cursor.getDefaultCursor());
        }
    }
    
    //--- UNUSED MOUSE LISTENER METHODS ---

    @Override
    public void mouseClicked(MouseEvent e) { /* Do Nothing */ }

    @Override
    public void mouseEntered(MouseEvent e) { /* Do Nothing */ }

    @Override
    public void mouseExited(MouseEvent e) { /* Do Nothing */ }
    
    //--- MOUSE MOTION LISTENER METHODS ---
    
    @Override
    public void mouseDragged(MouseEvent e) {
        if (checkModifiers(e) && fMouseDown != null) {
            Point loc = e.getPoint();
            
            MutableTransformer tx = fViewer.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.VIEW);
            // The difference is taken in untransformed coordinates, because that is the space the
            // translate call works in.
            Point2D untranslatedMouseDown = tx.inverseTransform(fMouseDown);
            Point2D untranslatedLoc = tx.inverseTransform(loc);
            
            tx.translate(untranslatedLoc.getX() - untranslatedMouseDown.getX(), untranslatedLoc.getY() - untranslatedMouseDown.getY());
            
            // Advancing the stored point makes each event apply only the movement since the
            // previous event, not the total since the press.
            fMouseDown.setLocation(loc);
            fViewer.repaint();
        }
    }
    
    @Override
    public void mouseMoved(MouseEvent e) { /* Do nothing */ }
    
    //--- UTILITIES ---
    
    @SuppressWarnings("unused")
    @Override
    public void setModifiers(int modifiers) { /* Do Nothing - Button 2 is reserved for translating view */ }
    
    @Override
    public int getModifiers() { 
        return InputEvent.BUTTON2_MASK;
    }

    @Override
    public boolean checkModifiers(MouseEvent e) {
        // Presses, drags and releases without button 2 in the modifiers are ignored.
        return (e.getModifiers() & getModifiers()) != 0;
    }
}
