package com.mathworks.bde.controllers;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Handles low level actions over an area of the Diagram.
 */
public interface DragHandler
{
    /**
     * Called when the discreet press portion of a drag event occurs.
     * @param mousePressed
     * @param controller
     */
    void press(MouseEvent mousePressed, DiagramController controller);
    
    /**
     * Called continuously during the drag portion of a drag event.
     * @param mouseDragged
     * @param controller
     */
    void drag(MouseEvent mouseDragged, DiagramController controller);
    
    /**
     * Called when the mouse is released at the end of a drag event.
     * @param mouseReleased
     * @param controller
     */
    void release(MouseEvent mouseReleased, DiagramController controller);
    
    /**
     * Called when blocks that have been dragged outside of the current
     * DiagramView are dropped over the view.
     */
    void blocksDropped(Point pt, DiagramController controller);
    
    /**
     * Called when the double click part of a drag event occurs.
     * @param mouseDoubleClicked
     * @param controller
     */
    void doubleClick(MouseEvent mouseDoubleClicked, DiagramController controller);
    
    /**
     * Called to allow painting of drag related graphics.
     * @param g2D
     */
    void paint(Graphics2D g2D);
}
