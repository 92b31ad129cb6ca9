package com.mathworks.bde.controllers;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Default implementation of the drag handler.
 *
 */
public class BaseDragHandler
        implements DragHandler {
    /**
     * This method is to handle a mouse press event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    public void press(MouseEvent e, DiagramController controller) {}

    /**
     * This method is to handle a mouse drag event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    public void drag(MouseEvent e, DiagramController controller) {}

    /**
     * This method is to handle a mouse release event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    public void release(MouseEvent e, DiagramController controller) {}

    /**
     * This method is to handle blocks dropped on the diagram.
     *
     * @param diagramRelativeDropLoc Point of the drop location relative to the diagram.
     * @param controller             DiagramController for handling subsequent work.
     */
    public void blocksDropped(Point diagramRelativeDropLoc, DiagramController controller) {}

    /**
     * This method is to handle a mouse doubleClick event.
     *
     * @param e          MouseEvent needed to determine mouse location.
     * @param controller DiagramController for handling subsequent work.
     */
    public void doubleClick(MouseEvent e, DiagramController controller) {}

    /**
     * Draw paint on the Graphics2D for an event.
     *
     * @param g The Graphics2D to paint on
     */
    public void paint(Graphics2D g) {}

    /**
     * This method is to return a boolean value to indicate whether a context menu should be shown for a mouse event.
     *
     * @param e MouseEvent needed to determine mouse button.
     * @return true if the context menu should be shown.
     */
    public boolean shouldContextMenuBeShown(MouseEvent e) {
        // The right button always counts, even where the platform does not flag it as a popup
        // trigger.
        if (e.getButton() == MouseEvent.BUTTON3) {
            return true;
        }
        // Otherwise defers to the platform popup gesture. Some platforms report it on press and
        // others on release.
        return e.isPopupTrigger();
    }
}
