/*
 * Draws a new line from a preset start connection to the mouse and keeps or discards it on
 * release. setStartConnectionPoint must be called before press, which adds a line ending at a free
 * point connection with a filled arrowhead. Drag moves that free end and shows a copy-drop or
 * no-drop cursor over blocks; release attaches the end to a port or connection point under the
 * mouse, or detaches and removes the line.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.ConnectionPoint;
import com.mathworks.bde.elements.DiagramElement;
import com.mathworks.bde.elements.PointConnectionPoint;
import com.mathworks.bde.elements.Port;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.blocks.PortBlock;
import com.mathworks.bde.elements.lines.Line;
import com.mathworks.bde.elements.lines.terminator.ArrowHead;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;

/**
 * This DragHandler implements the idea of having a drag line follow the drag
 * from starting to finishing blocks. This drag line connects these two blocks
 * during the drag process.
 */
public class LineAddHandler extends BaseDragHandler {
    private Line line = null;
    /**
     * The loose end that follows the mouse until release replaces it.
     */
    private PointConnectionPoint endConnection = null;
    private ConnectionPoint startConnection = null;

    public void setStartConnectionPoint(ConnectionPoint startConnection) {
        this.startConnection = startConnection;
    }

    /**
     * Called when the discreet press portion of a drag event occurs.
     */
    public void press(MouseEvent mousePressed, DiagramController controller) {
        endConnection = new PointConnectionPoint(mousePressed.getPoint());
        line = createLine(startConnection, endConnection);
        ArrowHead arrowHead = new ArrowHead();
        arrowHead.setFilled(true);
        line.setEndTerminator(arrowHead);
        controller.getDiagramView().getDiagram().add(line);
        controller.getDiagramView().getDiagram().moveToFront(line);
    }

    /**
     * Public so a subclass can build a different Line type for press.
     */
    public Line createLine(ConnectionPoint startPoint, ConnectionPoint endPoint)
    {
        return new Line(startPoint, endPoint);
    }

    /**
     * Called continuously during the drag portion of a drag event.
     */
    public void drag(MouseEvent mouseDragged, DiagramController controller) {
        // The controller's current point is already divided by the view scale, so it is in diagram
        // coordinates.
        endConnection.setPoint(controller.getMouseCurrentPoint());

        // Stays the default cursor unless the mouse is over a block.
        Cursor cursor = Cursor.getDefaultCursor();
        Point currentPoint = controller.getMouseCurrentPoint();
        Diagram diagram = controller.getDiagramView().getDiagram();
        DiagramElement currentElement =
            diagram.getElements().elementAt(currentPoint, line);
        if (currentElement != null && currentElement instanceof Block)
        {
            if (currentElement.canLineBeConnected(line))
            {
                cursor = DragSource.DefaultCopyDrop;
            }
            else
            {
                cursor = DragSource.DefaultCopyNoDrop;
            }
        }
        controller.getDiagramView().setCursor(cursor);
    }

    /**
     * Called when the mouse is released at the end of a drag event.
     */
    public void release(MouseEvent mouseReleased, DiagramController controller) {
        controller.getDiagramView().setCursor(Cursor.getDefaultCursor());

        Point currentPoint = controller.getMouseCurrentPoint();
        Diagram diagram = controller.getDiagramView().getDiagram();
        DiagramElement currentElement =
            diagram.getElements().elementAt(currentPoint, line);
        if (currentElement != null)
        {
            if (currentElement instanceof PortBlock) {
                PortBlock block = (PortBlock)currentElement;
                // The port lookup uses the release event's coordinates, already scaled by the
                // controller, not the stored current point.
                Port port = block.overPort(mouseReleased.getX(), mouseReleased.getY());
                if (port != null)
                {
                    line.setEndConnection(port);
                    return;
                }
            }
            // Reached when the element is not a PortBlock or no port is under the mouse.
            if (currentElement instanceof ConnectionPoint) {
                if (currentElement.canLineBeConnected(line))
                {
                    line.setEndConnection((ConnectionPoint)currentElement);
                    return;
                }
            }
        }
        // Any other drop, on empty space or an element that refuses the line, undoes press: the
        // start end is detached and the line leaves the diagram.
        line.getStartConnection().detach(line);
        diagram.remove(line);
    }
}
