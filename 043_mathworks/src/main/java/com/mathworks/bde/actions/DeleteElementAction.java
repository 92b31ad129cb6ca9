package com.mathworks.bde.actions;

import com.mathworks.bde.elements.DiagramElement;

import java.awt.event.ActionEvent;

/**
 * Action to remove a single element from the diagram
 */
public class DeleteElementAction extends BDEAbstractAction {
    private DiagramElement element = null;

    public DeleteElementAction(DiagramElement element) {
        // No application context; the element carries its own diagram, and context is never read.
        super("Delete",  null);
        this.element = element;
    }

    /**
     * Removes the element from its diagram
     *
     * @param e the event
     */
    public void actionPerformed(ActionEvent e) {
        if (element != null) {

            // The element's getDiagram() must be non-null when the action runs.
            element.getDiagram().remove(element);
        }
    }
}
