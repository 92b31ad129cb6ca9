/*
 * Drags a new copy of the pressed element: the first drag event copies it into the diagram and
 * selects it, the inherited block dragging moves it, and release removes the drag list again.
 */
package com.mathworks.bde.controllers;

import com.mathworks.bde.diagram.Diagram;
import com.mathworks.bde.elements.DiagramElement;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * This DragHandler drags a copy of the pressed library element.
 */
public class LibraryDragHandler extends BlockDragHandler
{
    private boolean copyCreated = false;

    public void press(MouseEvent mousePressed, DiagramController controller)
    {
        controller.getDiagramView().getDiagram().getSelectionManager().clear();
        super.press(mousePressed, controller);
        // Reset after super.press so each gesture makes at most one copy.
        copyCreated = false;
    }

    public void drag(MouseEvent mouseDragged, DiagramController controller)
    {
        if (!copyCreated)
        {
            Diagram diagram = controller.getDiagramView().getDiagram();
            // Assumes the press landed on an element; the copy is added to the selection press
            // cleared.
            DiagramElement copy = controller.getCurrentElement().copy();
            diagram.add(copy);
            diagram.moveToFront(copy);
            diagram.getSelectionManager().add(copy);
            copyCreated = true;
        }
        super.drag(mouseDragged, controller);
    }
    
    public void release(MouseEvent mouseDragged, DiagramController controller)
    {
        removeDragList(controller.getDiagramView().getDiagram());
        super.release(mouseDragged, controller);
    }

    public void blocksDropped(Point pt, DiagramController controller)
    {
        controller.getDiagramView().repaint();
        dragSet.verifyLocations(sourceView);
    }
}
