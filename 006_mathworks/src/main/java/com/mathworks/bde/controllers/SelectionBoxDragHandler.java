/*
 * Drives rubber-band selection on a diagram view. A press records the anchor point and the current
 * selection. Each drag rebuilds one rectangle from the mouse-down point to the current point and
 * asks the selection manager to select what it encloses. A release repaints the old box and may
 * open a context menu. The rightClick and dragging flags carry state from press and drag through
 * to release. paint draws that same rectangle as a translucent fill with a solid edge.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.components.DiagramView;
import com.mathworks.bde.diagram.Diagram;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

public class SelectionBoxDragHandler extends BaseDragHandler {
    private static Stroke solidStroke = new BasicStroke(1.0f);
    /**
     * Same RGB as the edge colour but with alpha 0.2, so the diagram shows through the fill while
     * the edge stays opaque.
     */
    private final transient Color boxColor = new Color(0.6784f, 0.6980f, 0.8118f, 0.2f);
    private final transient Color boxEdgeColor = new Color(0.6784f, 0.6980f, 0.8118f);
    /**
     * One rectangle shared by press, drag, release and paint, built from the controller's mouse
     * points.
     */
    private final transient Rectangle selectionBox = new Rectangle();

    protected boolean rightClick = false;
	 protected boolean dragging = false;

    public void press(MouseEvent event, DiagramController controller) {
        // A double click goes to the view and skips the selection setup; the event source must be
        // a DiagramView or the cast fails.
        if (event.getClickCount() == 2) {
            ((DiagramView) event.getSource()).doubleClick(event);
        } else {
            rightClick = shouldContextMenuBeShown(event);
            // Called once per press, before any drag calls selectEnclosed.
            controller.getDiagramView().getDiagram().getSelectionManager().rememberInitialSelection();
            Point mouseDownPoint = controller.getMouseDownPoint();
            // Starts as a zero-size box at the anchor, so a repaint before any drag covers only
            // that point.
            selectionBox.setBounds(mouseDownPoint.x, mouseDownPoint.y, 0, 0);
        }
    }

    public void drag(MouseEvent event, DiagramController controller) {
		 dragging = true;
        Diagram diagram = controller.getDiagramView().getDiagram();
        // Repaints the previous box area first so the old outline is erased before the rectangle
        // changes.
        diagram.repaint(selectionBox);
        Point mouseDownPoint = controller.getMouseDownPoint();
        selectionBox.setBounds(mouseDownPoint.x, mouseDownPoint.y, 0, 0);
        // Rectangle.add grows the box to include the point, so any drag direction works: anchor
        // (50,50) and current (20,80) give x=20, y=50, width 30, height 30.
        selectionBox.add(controller.getMouseCurrentPoint());
        diagram.getSelectionManager().selectEnclosed(selectionBox);
        // Repaints the new box area so the updated outline is drawn.
        diagram.repaint(selectionBox);
    }

    public void release(MouseEvent event, DiagramController controller) {
        controller.getDiagramView().getDiagram().repaint(selectionBox);
        // The menu opens only when the press was a context-menu click and no drag happened between
        // press and release.
        if(!dragging && rightClick) {
            doPopupIf(event, controller);
        }
		  // Reset here so the next press-and-release without a drag can show the menu; rightClick
		  // is reassigned on every press that is not a double click.
		  dragging = false;
    }

    protected void doPopupIf(MouseEvent event, DiagramController controller) {
        Point location = new Point();
        // Converts the event location to unscaled diagram coordinates before the view places the
        // popup.
        controller.unscaleEventLocation(event, location);
        controller.getDiagramView().doPopup(event.getComponent(), location);
    }

    public void paint(Graphics2D g2) {
        Shape saveclip = g2.getClip();
        // Clipping to the box keeps the fill and edge inside it; the 1-pixel inset with width-2
        // and height-2 means a box of width or height 2 or less fills nothing.
        g2.setClip(selectionBox);
        g2.setStroke(solidStroke);
        g2.setColor(boxColor);
        g2.fillRect(selectionBox.x + 1, selectionBox.y + 1, selectionBox.width - 2, selectionBox.height - 2);
        g2.setColor(boxEdgeColor);
        g2.drawRect(selectionBox.x + 1, selectionBox.y + 1, selectionBox.width - 2, selectionBox.height - 2);
        // Restores the caller's clip so later painting is not limited to the box.
        g2.setClip(saveclip);
    }
}
