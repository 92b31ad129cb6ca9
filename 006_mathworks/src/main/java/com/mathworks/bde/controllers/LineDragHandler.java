package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.mwswing.MJFrame;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Shows a line's context menu on right click.
 */
public class LineDragHandler extends BaseDragHandler
{
    private boolean rightClick = false;

    /**
     * Called when the discreet press portion of a drag event occurs.
     */
    public void press(MouseEvent mousePressed, DiagramController controller)
    {
        // The decision is made at press time and acted on at release.
        rightClick = shouldContextMenuBeShown(mousePressed);
    }

    /**
     * Called when the mouse is released at the end of a drag event.
     */
    public void release(MouseEvent mouseReleased, DiagramController controller)
    {
        if (rightClick)
        {
            DiagramElement element = controller.getCurrentElement();
            DiagramView view = controller.getDiagramView();
            // This assumes the element under the press is a Line.
            Line line = (Line)element;
            Point point = new Point();
            // The event was scaled to diagram units, so it is turned back into view pixels to
            // place the popup.
            controller.unscaleEventLocation(mouseReleased, point);
            line.doPopup(mouseReleased.getComponent(), point, (MJFrame)view.getRootPane().getParent());
        }
    }
}
