package com.mathworks.bde.actions;

import com.mathworks.bde.elements.DiagramElement;

import java.awt.event.ActionEvent;

/**
 * Action class to move single element toward the front
 */
public class MoveElementToFrontAction extends BDEAbstractAction {
    private DiagramElement element;

    public MoveElementToFrontAction(DiagramElement element) {
        // No application context; the element carries its own diagram, and context is never read.
        super("Move to Front",  null);
        this.element = element;
    }

    /**
     * Moves the element to the front (in bde.z ordering)
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        if (element != null) {
            // The element's getDiagram() must be non-null when the action runs.
            element.getDiagram().moveToFront(element);
        }
    }
}
